/*
 * MVP contract for invoice payment: the View shows progress, error messages and navigation, and
 * the Presenter answers lookups, due-date and tolerance checks, payment, and printing.
 */
package br.com.selrino.gestor.invoice.payment;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;

import java.util.List;

public interface InvoicePaymentContract {

    interface View extends BaseView<Presenter> {
        void showProgress(boolean show);
        /**
         * Takes a string resource id rather than message text.
         */
        void showErrorMessage(int resourceId);
        /**
         * Navigation out of payment, carrying the client's id and name.
         */
        void goToInitialActivity(String clientId, String clientName);
    }

    interface Presenter extends BasePresenter {
        List<String> fetchPaymentMethodsNames();
        /**
         * Despite its name, this returns the PaymentMethod matched by the given name, not a name.
         */
        PaymentMethod fetchPaymentMethodName(String paymentMethodName);

        Client fetchClientByInvoice(Invoice invoice);
        Invoice fetchInvoiceById(String invoiceId);
        /**
         * Looks up by client id. It may throw, so callers must handle failure.
         */
        Invoice fetchLastPaidInvoice(String clientId) throws Exception;

        boolean checkInvoiceDueDate(Invoice invoice);
        /**
         * The tolerance is an int passed in by the caller, unlike checkClientInvoiceTolerance,
         * which takes only the invoice.
         */
        boolean checkInvoiceDueDateWithTolerance(Invoice invoice, int tolerance);
        boolean checkClientInvoiceTolerance(Invoice invoice);
        boolean checkClientInvoiceContract(Invoice invoice);

        /**
         * Payment may throw, and callers must handle that; the paid amount is passed separately
         * from the invoice, together with the RPS generation settings, printer type and a flag for
         * printing.
         */
        void payClientInvoice(Client client, Invoice invoice, PaymentMethod paymentMethod, double amount,
                              User user, RpsAutomaticGenerate rpsAutomaticGenerate, int rpsConfigurationType, String printerType, boolean printAllow) throws Exception;

        void printData(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod);

        void printText(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod);
    }
}
