/*
 * Two document kinds, each mapped to a fixed integer code, 1 or 2.
 */
package br.com.selrino.gestor.enums;

public enum EnumDocumentType {
    PHYSICAL(1),
    LEGAL(2);

    private final Integer value;

    EnumDocumentType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
