/*
 * Top-level envelope Gson fills for a sync reply: a SyncData payload under data plus a response
 * string.
 */
package br.com.selrino.gestor.model.dto.sync;

import com.google.gson.annotations.Expose;

public class SyncResponse {

    @Expose
    private SyncData data;

    @Expose
    private String response;

    public SyncData getData() {
        return data;
    }


    public String getResponse() {
        return response;
    }
}
