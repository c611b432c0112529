/*
 * Saves a reservation through its DAO, inserting or updating it by id, and passes any error
 * straight to the caller along with the create-or-update status.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.model.Reservation;

import com.j256.ormlite.dao.Dao;

public class ReservationHelper {

    private DatabaseHelper mDatabaseHelper;

    public ReservationHelper(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    public Dao.CreateOrUpdateStatus createReservation(Reservation reservation) throws Exception {
        return mDatabaseHelper.getReservationDao().createOrUpdate(reservation);
    }

}
