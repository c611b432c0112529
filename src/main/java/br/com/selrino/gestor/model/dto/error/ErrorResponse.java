/*
 * Sets up the default error reply, whose response is "error" and whose data has a fixed message
 * and code, and deserialization replaces either field only when the JSON carries it.
 */
package br.com.selrino.gestor.model.dto.error;

import com.google.gson.annotations.Expose;

public class ErrorResponse {
    @Expose
    private String response = "error";

    @Expose
    private ErrorData data = new ErrorData("Erro inesperado.", "666");

    public String getResponse() {
        return response;
    }

    public ErrorData getData() {
        return data;
    }
}
