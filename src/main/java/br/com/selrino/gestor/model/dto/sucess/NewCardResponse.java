/*
 * Reads the single response status string returned when a new card is registered.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

public class NewCardResponse {
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }
}
