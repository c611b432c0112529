/*
 * Pairs the vehicles-off-establishment screen with its presenter. The View side lets the presenter
 * toggle progress and empty states, hand over loaded service orders, and set or hide the record
 * total. The Presenter side offers lookups of client, transaction and payment method, plus two
 * print paths that take the same receipt data. Only fetchTransactionById declares a checked
 * exception, so callers must handle that lookup failing.
 */
package br.com.selrino.gestor.vehicle;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.Rps;

import java.util.List;

public interface VehiclesOffEstablishmentContract {

    interface View extends BaseView<Presenter> {

        void showProgress(boolean show);

        void showEmptyView(boolean show);

        void addItems(List<ServiceOrder> items);

        void setRecords(String message);

        void hideRecordsCard();
    }

    interface Presenter extends BasePresenter {

        Client searchClientById(String clientId);

        Transaction fetchTransactionById(String transactionId) throws Exception;

        PaymentMethod fetchPaymentMethodById(int id);

        Client searchClientByPlate(String plate);

        void print(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj);

        void printData(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj);
    }
}
