/*
 * Printing policies for entry and exit, each pairing an integer code from 1 to 3 with a Portuguese
 * description that tells when a ticket must be printed.
 */
package br.com.selrino.gestor.enums;

public enum EnumPrinter {
    FREE(1, "Impressão opcional (uso de cartão QR Code)"),
    MANDATORY(2, "Impressão obrigatória na entrada e na saída"),
    ONLY_ENTRY(3, "Impressão obrigatória na entrada e opcional na saída");

    private final Integer value;
    private final String description;

    EnumPrinter(Integer value, String description) {
        this.value = value;
        this.description = description;
    }

    public Integer getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
