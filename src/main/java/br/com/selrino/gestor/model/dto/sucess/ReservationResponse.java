/*
 * Wraps a response status and its ReservationData payload from JSON, with a toString that uses the
 * payload's own toString.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

public class ReservationResponse {

    @Expose
    private String response;
    @Expose
    private ReservationData data;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ReservationData getData() {
        return data;
    }

    public void setData(ReservationData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, so logging an incomplete reply does not throw.
        return "ReservationResponse{" +
                "response='" + response + '\'' +
                ", data=" + data +
                '}';
    }
}
