/*
 * Wraps a response status string and its InvoiceData payload from JSON. toString builds a readable
 * summary and relies on InvoiceData's own toString for the payload.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

public class InvoiceResponse {

    @Expose
    private String response;
    @Expose
    private InvoiceData data;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public InvoiceData getData() {
        return data;
    }

    public void setData(InvoiceData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Concatenation turns a null response or data into the text null rather than throwing.
        return "InvoiceResponse{" +
                "response='" + response + '\'' +
                ", data=" + data +
                '}';
    }
}
