/*
 * Declares the model-view-presenter pair for this screen. The view only shows progress and success
 * or error messages. The presenter handles lookups of clients, service orders, transactions,
 * payment methods and covenants, changes to payment type, printing, sending a receipt and client
 * updates. Methods declared with throws Exception leave failures to their callers.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.Rps;

import java.util.List;

public interface VehicleOffEstablishmentContract {
    interface View extends BaseView<Presenter> {
        void showProgress(boolean show);

        void showErrorMessage(String message);

        void showSuccessMessage(String message);
    }

    interface Presenter extends BasePresenter {
        /**
         * The activity turns a stored client id into a Client with this method and treats a null
         * return as "not found".
         */
        Client fetchClientById(String clientId);

        ServiceOrder fetchServiceOrderById(String serviceOrderId) throws Exception;

        List<PaymentMethod> fetchPaymentMethods();

        List<String> fetchCovenants();

        Transaction fetchTransactionById(String transactionId) throws Exception;

        int fetchPaymentMethodId(ServiceOrder serviceOrder);

        void updateServiceOrder(ServiceOrder serviceOrder);

        int changePaymentType(ServiceOrder serviceOrder, PaymentMethod paymentMethod) throws Exception;

        void print(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj);

        void printData(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj);

        void sendReceipt(ServiceOrder serviceOrder, Client client, String personalEmailAddress, int userId, int establishmentId);

        int updateClient(Client client);

        void clearSubscriptions();
    }
}
