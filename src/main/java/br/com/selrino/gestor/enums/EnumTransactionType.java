/*
 * Gives each of the two directions a fixed integer code and a label, both set by the constructor
 * and read back through the getters.
 */
package br.com.selrino.gestor.enums;

/**
 * Direction of a category (transactionTypeId). The EXPENSE description equals
 * EnumCreateTransactionType.EXPENSE's.
 */
public enum EnumTransactionType {
    /**
     * Codes start at 1, so they differ from ordinal().
     */
    RECEIPT(1, "Receita"),
    EXPENSE(2, "Despesa");

    private final Integer value;
    private final String description;

    EnumTransactionType(Integer value, String description) {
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
