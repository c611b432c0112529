/*
 * Holds one automatic sync payload as Gson reads it: a last-sync string, a permission level, the
 * app version, the cashier and one list of change records per entity kind. Each list element
 * carries its own create/update, remove and sync flags.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.AppVersion;
import br.com.selrino.gestor.model.Cashier;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AutomaticSyncData {

    @Expose
    private String lastSync = null;

    /**
     * Starts at 1, and because Gson builds the object through the implicit no-arg constructor,
     * this initializer runs, so a reply with no appPermission key still yields 1.
     */
    @Expose
    private int appPermission = 1;

    @Expose
    private AppVersion appVersion = null;

    /**
     * Every list starts null and stays null when its key is absent, so check for null before
     * iterating.
     */
    @Expose
    private List<ServiceOrderSyncData> serviceOrders = null;

    @Expose
    private List<TransactionSyncData> transactions = null;

    @Expose
    private List<InvoiceSyncData> invoices = null;

    @Expose
    private List<ClientSyncData> clients = null;

    @Expose
    private List<ReservationSyncData> reservations = null;

    @Expose
    private Cashier cashier = null;

    public String getLastSync() {
        return lastSync;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public int getAppPermission() {
        return appPermission;
    }

    public List<ClientSyncData> getClients() {
        return clients;
    }

    public List<TransactionSyncData> getTransactions() {
        return transactions;
    }

    public List<ServiceOrderSyncData> getServiceOrders() {
        return serviceOrders;
    }

    public List<InvoiceSyncData> getInvoices() {
        return invoices;
    }

    public Cashier getCashier() {
        return cashier;
    }

    public List<ReservationSyncData> getReservations() {
        return reservations;
    }
}
