/*
 * Declares the view and presenter pair for vehicles whose service orders are still pending. The
 * presenter loads data and prints entry receipts, while the view only toggles progress, the empty
 * state and list contents.
 */
package br.com.selrino.gestor.vehicle;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;

import java.util.List;

public interface VehiclesOnEstablishmentContract {

    interface View extends BaseView<Presenter> {

        void showProgress(boolean active);

        void showEmptyView(boolean active);

        void addItems(List<ServiceOrder> vehicles);
    }

    interface Presenter extends BasePresenter {

        Client searchClientById(String id);

        /**
         * An empty paymentMethodName means no prepaid payment; the implementation then uses the
         * entry layout without a payment method.
         */
        void print(ServiceOrder serviceOrder, String clientName, String paymentMethodName);

        void printData(ServiceOrder serviceOrder, String clientName, String paymentMethodName);

        /**
         * Callers must handle the checked exception from the transaction lookup.
         */
        Transaction fetchTransactionById(String transactionId) throws Exception;

        PaymentMethod fetchPaymentMethodById(int paymentMethodId);
    }
}
