/*
 * Wraps a response status and a service order from JSON. Unlike the invoice and reservation
 * replies, data here is the ServiceOrder model itself, with no separate data wrapper.
 */
package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.ServiceOrder;

import com.google.gson.annotations.Expose;

public class ServiceOrderResponse {

    @Expose
    private String response;
    @Expose
    private ServiceOrder data;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ServiceOrder getData() {
        return data;
    }

    public void setData(ServiceOrder data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data with ServiceOrder's toString, or null when absent.
        return "ServiceOrderResponse{" +
                "response='" + response + '\'' +
                ", data=" + data +
                '}';
    }
}
