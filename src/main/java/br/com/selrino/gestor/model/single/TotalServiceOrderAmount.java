/*
 * Holds a total together with its parking and service parts.
 */
package br.com.selrino.gestor.model.single;

public class TotalServiceOrderAmount {

    private Double total;
    private Double parking;
    private Double service;

    /**
     * All three stay null here, and total is never derived from parking and service; it keeps
     * whatever the caller passed.
     */
    public TotalServiceOrderAmount() {
    }

    public TotalServiceOrderAmount(Double total, Double parking, Double service) {
        this.total = total;
        this.parking = parking;
        this.service = service;
    }

    public Double getParking() {
        return parking;
    }

    public Double getTotal() {
        return total;
    }

    public Double getService() {
        return service;
    }
}
