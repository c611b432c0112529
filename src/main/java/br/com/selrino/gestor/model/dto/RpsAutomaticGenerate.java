/*
 * Carries the switches that decide which sources are picked up for automatic RPS generation, read
 * from JSON through Gson. The four sources are sent as integers and turned into booleans by the
 * is* methods, and isActivated combines them with the payment method list.
 */
package br.com.selrino.gestor.model.dto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RpsAutomaticGenerate {

    /**
     * Stored as an int rather than a boolean because the payload sends 0 or 1.
     */
    @Expose
    private int serviceOrders;
    @Expose
    private int invoices;
    @Expose
    private int manualTransactions;
    @Expose
    private int selectedTransactions;
    @Expose
    private List<Integer> paymentMethods = new ArrayList<>();

    public List<Integer> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Only exactly 1 counts as on, so a value of 2 or -1 reads as off.
     */
    public boolean isServiceOrders() { return serviceOrders == 1; }
    public boolean isInvoices() { return invoices == 1; }
    public boolean isManualTransactions() { return manualTransactions == 1; }
    public boolean isSelectedTransactions() { return selectedTransactions == 1; }
    /**
     * Guards against null because JSON can replace the empty default list with null.
     */
    public boolean isPaymentMethods() { return paymentMethods != null && paymentMethods.size() > 0; }

    /**
     * True as soon as any one source is on, for example invoices = 1 with every other switch 0.
     */
    public boolean isActivated () {
        return isServiceOrders() || isInvoices() || isManualTransactions() || isSelectedTransactions() || isPaymentMethods();
    }

}
