package br.com.selrino.gestor.enums;

/**
 * Type of an account (accountTypeId). Any other value is a financial account, such as a bank.
 */
public enum EnumAccountType {
    CASHIER(1);

    private final Integer value;

    EnumAccountType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
