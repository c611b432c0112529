/*
 * Receives the login payload: user, session, cashier, the cash reserve, a code and message, and
 * the establishments the user can access. It is read-only, with getters and no setters, so all
 * values come from deserialization.
 */
package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.User;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class LoginData {

    /**
     * A primitive double, so it reads 0.0 when the payload omits it.
     */
    @Expose
    private double cashReserve;
    @Expose
    private Cashier cashier;
    @Expose
    private String code;
    @Expose
    private String msg;
    @Expose
    private User user;
    @Expose
    private Session session;

    /**
     * The empty default stays only when the JSON has no establishments key, and an explicit JSON
     * null replaces it with null.
     */
    @Expose
    private List<Establishment> establishments = new ArrayList<>();

    public User getUser() {
        return user;
    }

    public List<Establishment> getEstablishments() {
        return establishments;
    }

    public Session getSession() {
        return session;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public Cashier getCashier() {
        return cashier;
    }

    public double getCashReserve() {
        return cashReserve;
    }
}
