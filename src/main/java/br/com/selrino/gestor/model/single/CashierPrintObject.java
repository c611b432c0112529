package br.com.selrino.gestor.model.single;

import com.google.gson.annotations.Expose;

/**
 * One line of the cashier closing print-out. The amount is a plain decimal string such as
 * "12.5" and the count an integer string, because the printer parses both back.
 */
public class CashierPrintObject {

    @Expose
    private String description;
    @Expose
    private String amount;
    @Expose
    private String transactionCount;

    public CashierPrintObject(String description, String amount, String transactionCount) {
        this.description = description;
        this.amount = amount;
        this.transactionCount = transactionCount;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionCount() {
        return transactionCount;
    }
}
