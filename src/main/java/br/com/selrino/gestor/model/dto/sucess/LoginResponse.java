package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a status string and the login payload.
 */
public class LoginResponse {

    @Expose
    private String response;
    @Expose
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
