/*
 * Two ways a penalty can be expressed, absolute or percentage, coded as 1 and 2.
 */
package br.com.selrino.gestor.enums;

public enum EnumPenaltyType {
    ABSOLUTE_VALUE(1),
    PERCENTAGE_VALUE(2);

    private final Integer value;

    EnumPenaltyType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
