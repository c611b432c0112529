package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a status string and the session payload. toString prints "null" for a missing
 * payload.
 */
public class SessionResponse {

    @Expose
    private String response;
    @Expose
    private SessionData data;

    public SessionData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SessionResponse{" +
                "response='" + response + '\'' +
                ", data=" + data +
                '}';
    }
}
