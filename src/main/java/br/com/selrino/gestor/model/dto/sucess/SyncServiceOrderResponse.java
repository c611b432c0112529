package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a status string and the sync result of one service order.
 */
public class SyncServiceOrderResponse {

    @Expose
    private String response;
    @Expose
    private SyncServiceOrderData data;

    public SyncServiceOrderData getData() {
        return data;
    }
}
