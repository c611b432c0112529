/*
 * Top-level envelope Gson fills for an automatic sync reply: the payload under data plus a
 * response string.
 */
package br.com.selrino.gestor.model.dto.sync;

import com.google.gson.annotations.Expose;

public class AutomaticSyncResponse {

    @Expose
    private AutomaticSyncData data;

    @Expose
    private String response;

    public AutomaticSyncData getData() {
        return data;
    }


    public String getResponse() {
        return response;
    }
}
