package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a status string and the closed cashier with the new last sync.
 */
public class CloseCashierResponse {

    @Expose
    private String response;
    @Expose
    private CashierData data;

    public CashierData getData() {
        return data;
    }
}
