package br.com.selrino.gestor.enums;

/**
 * Situation of a service order or invoice (situationId). IN_OUT_PAID only selects the paid
 * orders in listings and is never stored.
 */
public enum EnumOperationSituation {
    IN(1, "No pátio"),
    OUT(2, "Finalizado"),
    CANCELED(3, "Cancelado"),
    IN_OUT_PAID(4, "Pago");

    private final Integer value;
    private final String description;

    EnumOperationSituation(Integer value, String description) {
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
