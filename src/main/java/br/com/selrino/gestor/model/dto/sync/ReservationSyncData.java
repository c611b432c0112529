/*
 * One reservation change record from a sync payload: the reservation, its id and create/update,
 * remove and sync flags stored as ints.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.Reservation;

import com.google.gson.annotations.Expose;

public class ReservationSyncData {

    @Expose
    private int createUpdate;

    @Expose
    private int remove;

    @Expose
    private Reservation reservation;

    @Expose
    private String reservationId;

    @Expose
    private int sync;

    public boolean isSync() {
        return sync == 1;
    }

    public boolean isRemove() {
        return remove == 1;
    }

    /**
     * Each flag getter compares with 1, so any other stored number, including the default 0, means
     * false.
     */
    public boolean isCreateUpdate() {
        return createUpdate == 1;
    }

    public String getId() {
        return reservationId;
    }

    public Reservation getReservation() {
        return reservation;
    }
}
