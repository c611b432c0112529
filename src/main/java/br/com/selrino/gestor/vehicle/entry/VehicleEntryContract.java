/*
 * Declares the two sides of the vehicle entry screen: Presenter holds the queries and actions on
 * clients, vehicles, plates, service orders, services, prices, cards and payments, and View holds
 * the messages the presenter can show back. VehicleEntryActivity builds a VehicleEntryPresenter
 * with the car fragment as its view and hands it the helpers, and calls fetchClientById and
 * searchClientByCode on it directly.
 */
package br.com.selrino.gestor.vehicle.entry;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.vehicle.CalculateServiceOrderPrice;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface VehicleEntryContract {

    interface Presenter extends BasePresenter {

        boolean checkCodeToNewServiceOrder(String cardCode);

        ServiceOrder connectCodeToNewServiceOrderAndPersist(ServiceOrder serviceOrder, String cardCode,
                                                            CurrentUserSharedPreferences userPreferences, String printerType);

        Client fetchClientById(String clientId);

        Invoice fetchPendingInvoice(Client client);

        ServiceOrder createServiceOrder(String plate, String typePrice, String observations, String vehicleModel,
                                        String vehicleColor, Client client, Integer onlyService, String serviceOrderCode, int userId);

        void createAdvancePaymentServiceOrder(ServiceOrder serviceOrder, CurrentUserSharedPreferences userPreferences,
                                              String selectedPaymentMethodName, String cardCode);

        List<String> fetchPaymentMethodsNames();

        List<ServiceOrder> searchPendingOSByPlate(String plate);

        ServiceOrder fetchServiceOrderByCode(String serviceOrderCode);

        List<Service> getServiceOrderServices();

        /**
         * Declared to throw, so a caller must handle a failure as well as a false result.
         */
        boolean checkClientSlots(Client foundClient) throws Exception;

        /**
         * The price is reported through the callback rather than returned; killPriceCalculation is
         * the matching call to stop a calculation still running.
         */
        void calculateServiceOrderPrice(ServiceOrder serviceOrderToBind, CalculateServiceOrderPrice.TaskCompleteCallback taskCompleteCallback);

        List<String> getPriceList();

        void updateServicesList(List<Service> selectedServices);

        void killPriceCalculation();

        List<String> getAllPlates();

        /**
         * Both updateUser and searchClientsByPlate declare a checked exception, so callers wrap
         * them in try blocks.
         */
        int updateUser(User user) throws Exception;

        /**
         * Returns ORMLite's create-or-update status, which tells whether the client row was
         * created or updated and how many rows changed.
         */
        Dao.CreateOrUpdateStatus updateClient(Client client);

        List<Client> searchClientsByPlate(String searchPlate) throws Exception;

        boolean isCardCodeCorrect(String code);

        Vehicle fetchVehicleByPlate(String licensePlate);

        /**
         * The activity calls this with the scanned card stored in user preferences, only when that
         * value is not 0.
         */
        Client searchClientByCode(int cardCode);

        Client searchClientByPlate(String plate);

        List<Service> getEstablishmentServices();

        List<Service> fetchClientServices(String serviceIdsJson);

        void clearSubscriptions();
    }

    interface View extends BaseView<Presenter> {
        void showWarningMessageToNewServiceOrder(int warningMessageResId);

        void showQrCodeWarningMessage(int messageResId);

        void showPaymentCancelMessage();

        void showPaymentErrorMessage(String errorMessage);

        /**
         * Lets the presenter close the screen once an entry is done without holding the activity
         * itself.
         */
        void finish();
    }
}
