package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.Cashier;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a status string and the cashier the server opened.
 */
public class OpenCashierResponse {

    @Expose
    private String response;
    @Expose
    private Cashier data;

    public Cashier getData() {
        return data;
    }
}
