/*
 * Three frequencies whose integer codes do not follow declaration order: MONTHLY is 1.
 */
package br.com.selrino.gestor.enums;

public enum EnumFrequency {
    DAILY(2),
    WEEKLY(3),
    MONTHLY(1);

    private final Integer value;

    EnumFrequency(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

}
