package br.com.selrino.gestor.enums;

/**
 * Kinds of transaction the user can create. The declaration order is the order offered on screen.
 */
public enum EnumCreateTransactionType {
    RECEIPT(1, "Receita"),
    EXPENSE(2, "Despesa"),
    CASH_DRAIN(3, "Sangria");

    private final Integer value;
    private final String description;

    EnumCreateTransactionType(Integer value, String description) {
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
