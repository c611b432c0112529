package br.com.selrino.gestor.enums;

/**
 * Contract of a service order (contractId). ROTARY and ROTARY_CLIENTS share their values with
 * EnumClientType.
 */
public enum EnumContract {
    ROTARY(1, "Avulso"),
    ROTARY_CLIENTS(2, "Mensalista"),
    ROTARY_RESERVATION(3, "Reserva");

    private final Integer value;
    private final String description;

    EnumContract(Integer value, String description) {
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
