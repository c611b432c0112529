/*
 * Pairs a client with one invoice so both travel together; the constructor is the only place
 * either field is set.
 */
package br.com.selrino.gestor.model.single;

import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;

public class ClientInvoice {

    private Client client;
    private Invoice invoice;

    public ClientInvoice(Client client, Invoice invoice) {
        this.client = client;
        this.invoice = invoice;
    }

    public Client getClient() {
        return client;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
