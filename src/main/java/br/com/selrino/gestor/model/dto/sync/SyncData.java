/*
 * Mirrors one sync reply body: an establishment setting, eleven lists and a last-sync string,
 * filled by Gson and read only through getters. The class has no setters. The field defaults hold
 * only because Gson builds the object through its implicit no-argument constructor. A constructor
 * that takes parameters, with no no-argument constructor beside it, would let Gson skip the
 * initialisers and leave absent lists null.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Card;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.CostCenter;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.dto.sucess.E_Price;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Payload of an initial or manual sync. The lists the callers iterate start empty, so an absent
 * key gives an empty list; serviceOrders stays null when absent.
 */
public class SyncData {

    /**
     * Has no default, so it is null when the reply carries no establishmentSetting key.
     */
    @Expose
    private EstablishmentSetting establishmentSetting;
    /**
     * The getters return these list objects themselves, so a caller that changes one changes this
     * object's data.
     */
    @Expose
    private List<Account> accounts = new ArrayList<>();
    @Expose
    private List<PaymentMethod> paymentMethods = new ArrayList<>();
    @Expose
    private List<E_Price> prices = new ArrayList<>();
    @Expose
    private List<Category> categories = new ArrayList<>();
    @Expose
    private List<CostCenter> costCenters = new ArrayList<>();
    @Expose
    private List<Card> cards = new ArrayList<>();
    @Expose
    private List<Service> services = new ArrayList<>();
    @Expose
    private List<Invoice> invoices = new ArrayList<>();
    @Expose
    private List<Client> clients = new ArrayList<>();
    @Expose
    private List<Transaction> transactions = new ArrayList<>();
    /**
     * The only list without a default, so callers must check it for null before iterating.
     */
    @Expose
    private List<ServiceOrder> serviceOrders;
    /**
     * Kept as the raw string from the reply with no parsing here; it is null when the key is
     * absent.
     */
    @Expose
    private String lastSync;

    public EstablishmentSetting getEstablishmentSetting() {
        return establishmentSetting;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public List<E_Price> getPrices() {
        return prices;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<CostCenter> getCostCenters() {
        return costCenters;
    }

    public List<Card> getCards() {
        return cards;
    }

    public List<Service> getServices() {
        return services;
    }

    public List<Invoice> getInvoices() {
        return invoices;
    }

    public List<Client> getClients() {
        return clients;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public List<ServiceOrder> getServiceOrders() {
        return serviceOrders;
    }

    public String getLastSync() {
        return lastSync;
    }
}
