/*
 * Pairs the presenter and view interfaces of the reservation screen. ReservationFragment is the
 * View and calls every Presenter method: it saves the client, looks up pending orders by plate and
 * reserves a free service order code. It then creates the order, connects a card code to it and
 * saves the reservation.
 */
package br.com.selrino.gestor.reservation;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface ReservationContract {

    interface Presenter extends BasePresenter {

        // Basic Operations.
        Dao.CreateOrUpdateStatus createClient(Client client);
        List<ServiceOrder> searchServiceOrderByPlate(String plate);
        Client fetchClientById(String id);
        ServiceOrder fetchServiceOrderByCode(String serviceOrderCode);
        /**
         * The fragment treats a result above 0 as a successful update and only prints an exception
         * thrown from here.
         */
        int updateUser(User user) throws Exception;
        Dao.CreateOrUpdateStatus createReservation(Reservation reservation) throws Exception;

        // Service Order.
        ServiceOrder createServiceOrder(String plate, String typePrice, String vehicleModel, String vehicleColor, Client client, String serviceOrderCode, int userId);
        /**
         * On a null return the fragment stops without touching the reservation or closing the
         * screen.
         */
        ServiceOrder connectCodeToNewServiceOrderAndPersist(ServiceOrder serviceOrder, String cardCode, CurrentUserSharedPreferences userPreferences, String printerType);
        boolean checkCodeToNewServiceOrder(String cardCode);
    }

    interface View extends BaseView<Presenter> {

        /**
         * The fragment's implementation also clears the stored scanner result, so a rejected code
         * is not retried on the next start.
         */
        void showWarningMessageToNewServiceOrder(int message);
        void showQrCodeWarningMessage(int message);
    }
}
