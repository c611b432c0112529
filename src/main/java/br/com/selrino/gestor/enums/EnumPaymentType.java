package br.com.selrino.gestor.enums;

/**
 * Primitive payment type of a payment method (primitivePaymentMethodId).
 */
public enum EnumPaymentType {
    MONEY(1),
    CREDIT(2),
    DEBIT(3);

    private final Integer value;

    EnumPaymentType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
