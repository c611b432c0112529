/*
 * Defines the two sides of the screen for a vehicle whose service order is still open at the
 * establishment. The view shows progress, messages and order data, and can leave the screen. The
 * presenter reads and writes orders, services, clients, vehicles and transactions, and runs price
 * calculation, payment, printing and server sync. The presenter reports asynchronous outcomes only
 * through View methods, so a new asynchronous outcome needs a matching View method here.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.vehicle.CalculateServiceOrderPrice;

import java.util.List;

public interface VehicleOnEstablishmentContract {

    interface View extends  BaseView<Presenter> {

        /**
         * The presenter turns this on before a server sync starts and off again on both the
         * success and error paths.
         */
        void showProgress(boolean show);

        void updateAndBindData(ServiceOrder serviceOrder);

        void goToInitialActivity();

        void showPaymentErrorMessage(String message);

        void showPaymentCancelMessage();

        void calculateServiceOrderPrice(ServiceOrder serviceOrder);

        /**
         * The presenter passes null here when a sync fails with a non-HTTP error, so
         * implementations must handle a null message.
         */
        void showErrorMessage(String errorMessage);

        /**
         * Called after a sync whose processed order comes back null; syncServiceOrderPaid is
         * called instead when the processed order is marked out.
         */
        void syncServiceOrderRemoved();

        void syncServiceOrderPaid();
    }

    interface Presenter extends BasePresenter {

        List<String> getPriceList();

        /**
         * Must run before fetchServiceOrderServices, updateServicesList and
         * getEstablishmentServices, which all read the helper this creates.
         */
        void initServiceHelper(ServiceOrder serviceOrder, EstablishmentSetting establishmentSetting);

        List<Service> fetchServiceOrderServices();

        void updateServicesList(List<Service> services);

        /**
         * Credit and debit payments on the "bitech" flavors finish later through View callbacks;
         * every other payment finishes before returning and may throw.
         */
        void payServiceOrder(final ServiceOrder serviceOrder, final PaymentMethod paymentMethod, final String clientName,
                             final String clientDocument, final CurrentUserSharedPreferences currentUserSharedPreferences,
                             int rpsGenerate, boolean printingRps) throws Exception;

        List<String> fetchCovenants();

        List<Service> getEstablishmentServices();

        int updateServiceOrder(ServiceOrder serviceOrder);

        List<PaymentMethod> fetchPaymentMethods();

        void cancel(ServiceOrder serviceOrder, String printerType, String clientName, int userId) throws Exception;

        void calculateServiceOrderPrice(ServiceOrder serviceOrder, CalculateServiceOrderPrice.TaskCompleteCallback callback);

        ServiceOrder fetchServiceOrderById(String serviceOrderId) throws Exception;

        void clearSubscriptions();

        void print(ServiceOrder serviceOrder, Rps rps, String clientName, String clientDocument, String paymentType, boolean printingRps);

        void printData(ServiceOrder serviceOrder, Rps rps, String clientName, String clientDocument, String paymentType, boolean printingRps);

        Client fetchClientById(String clientId);

        void syncServiceOrder(int userId, int establishmentId, String lastSync, ServiceOrder serviceOrder);

        void killPriceCalculation();

        int updateClient(Client client) throws Exception;

        List<Service> fetchClientServices(String serviceIdsJson);

        int changePaymentType(ServiceOrder serviceOrder, PaymentMethod paymentMethod) throws Exception;

        /**
         * The presenter returns -1 when the order's transaction cannot be read.
         */
        int fetchPaymentMethodId(ServiceOrder serviceOrder);

        void updateVehicle(Vehicle vehicle);

        Transaction fetchTransactionById(String transactionId) throws Exception;

        int updateTransaction(Transaction transaction) throws Exception;

    }
}
