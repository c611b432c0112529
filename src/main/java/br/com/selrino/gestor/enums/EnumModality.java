/*
 * Two payment modalities mapped to primitive int codes, starting at 0 for POST_PAID.
 */
package br.com.selrino.gestor.enums;

public enum EnumModality {
    POST_PAID(0),
    PRE_PAID(1);

    private final int value;

    EnumModality(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
