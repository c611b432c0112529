/*
 * Pairs each transaction situation with the integer id stored for it and a display label; ids run
 * from 1 to 3 in declaration order, so ordinal() plus one equals getValue().
 */
package br.com.selrino.gestor.enums;

/**
 * Situation of a transaction (situationId).
 */
public enum EnumFinancialSituation {
    PENDING(1, "Pendente"),
    CONFIRMED(2, "Confirmado"),
    PAID(3, "Pago");

    private final Integer value;
    private final String description;

    EnumFinancialSituation(Integer value, String description) {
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
