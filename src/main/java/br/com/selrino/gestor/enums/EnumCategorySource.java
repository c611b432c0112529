/*
 * Lists the origins a financial category can come from, each carrying a string key, an integer
 * code and a Portuguese label, all exposed through read-only getters.
 */
package br.com.selrino.gestor.enums;

public enum EnumCategorySource {
    SERVICE_ORDER("ServiceOrder", 1, "Ordem de serviço"),
    INVOICE("Invoice", 2, "Fatura de cliente"),
    MANUAL("Manual", 3, "Manual"),
    CASH_DRAIN("CashDrain", 4, "Sangria"),
    CASH_CLOSING("CashClosing", 5, "Fechamento de caixa"),
    CASH_OPENING("CashOpening", 6, "Abertura de caixa"),
    FEE("Fee", 7, "Taxa de método de pagamento");

    private final Integer value;
    private final String source;
    private final String description;

    /**
     * Arguments arrive as key, code, label, so the code is the middle literal of each constant
     * above, for example 1 for SERVICE_ORDER and 7 for FEE.
     */
    EnumCategorySource(String source, Integer value, String description) {
        this.value = value;
        this.source = source;
        this.description = description;
    }

    public Integer getValue() {
        return value;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

}
