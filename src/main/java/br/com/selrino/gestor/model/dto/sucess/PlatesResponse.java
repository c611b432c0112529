package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.Vehicle;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Envelope of a status string and the establishment's known vehicles.
 */
public class PlatesResponse {

    @Expose
    private String response;
    @Expose
    private List<Vehicle> data;

    public List<Vehicle> getData() {
        return data;
    }
}
