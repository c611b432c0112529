/*
 * One invoice change record from a sync payload, identified by client id and invoice date-time
 * instead of an invoice id, with int flags read as booleans.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.Invoice;

import com.google.gson.annotations.Expose;

public class InvoiceSyncData {

    @Expose
    private String clientId;

    @Expose
    private int createUpdate;

    @Expose
    private Invoice invoice;

    @Expose
    private String invoiceDateTime;

    @Expose
    private int remove;

    @Expose
    private int sync;

    /**
     * True only when sync is exactly 1; a key absent from the JSON leaves 0 and reads as false.
     */
    public boolean isSync() {
        return sync == 1;
    }

    public boolean isRemove() {
        return remove == 1;
    }

    public boolean isCreateUpdate() {
        return createUpdate == 1;
    }

    public String getClientId() {
        return clientId;
    }

    public String getInvoiceDateTime() {
        return invoiceDateTime;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
