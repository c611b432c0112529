package br.com.selrino.gestor.enums;

/**
 * Client type (clientTypeId). The values match EnumContract.ROTARY and ROTARY_CLIENTS.
 */
public enum EnumClientType {
    ROTARY(1),
    RECURRENT(2);

    private final Integer value;

    EnumClientType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
