package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Reservation;

import com.google.gson.annotations.Expose;

/**
 * Payload of a reservation lookup: the reservation and the client it belongs to.
 */
public class ReservationData {

    @Expose
    private Reservation reservation;
    @Expose
    private Client client;

    public Reservation getReservation() {
        return reservation;
    }

    public Client getClient() {
        return client;
    }
}
