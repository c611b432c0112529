/*
 * Defines the screen's view and presenter pair. The fragment implements View and calls the
 * synchronous fetch methods while binding, changePaymentType from its confirmation dialog, and the
 * print and send methods from its menu. The presenter reports back through showProgress, addItems
 * and the two message methods.
 */
package br.com.selrino.gestor.invoice.lastpaid;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Transaction;

import java.util.List;

public interface LastPaidInvoiceContract {

    interface View extends BaseView<Presenter> {

        void showProgress(boolean show);

        void addItems(List<PaymentMethod> paymentMethodList);

        void showSuccessMessage(String message);

        void showErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void clearSubscriptions();

        Client fetchClientByInvoice(Invoice invoice);

        /**
         * The fragment matches the returned id against getEstablishmentPaymentMethodId of each
         * spinner item.
         */
        int fetchPaymentMethodId(String transactionId);

        /**
         * The fragment catches a throw here and continues with a null transaction.
         */
        Transaction fetchTransactionById(String transactionId) throws Exception;

        /**
         * The fragment treats a throw as failure and moves the spinner back to the previous
         * method. A positive result is only logged.
         */
        int changePaymentType(Invoice invoice, PaymentMethod paymentMethod) throws Exception;

        /**
         * The fragment passes the invoice date-time as invoiceDateTime, which the request sends as
         * the invoice id.
         */
        void sendReceipt(int userId, int establishmentId, String clientId, String invoiceDateTime, String email);

        void printText(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod);

        void printData(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod);
    }
}
