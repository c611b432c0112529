/*
 * Receives the session, cashier and cash reserve for a session from JSON, read-only with no
 * setters.
 */
package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Session;

import com.google.gson.annotations.Expose;

public class SessionData {
    @Expose
    private Session session;
    @Expose
    private Cashier cashier;
    @Expose
    private double cashReserve;

    public Session getSession() {
        return session;
    }

    public Cashier getCashier() {
        return cashier;
    }

    public double getCashReserve() {
        return cashReserve;
    }
}
