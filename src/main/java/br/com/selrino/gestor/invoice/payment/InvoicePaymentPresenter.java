/*
 * Drives invoice payment for a client: the view asks this presenter to look up invoices, clients,
 * payment methods and due-date checks, each passed straight to a helper. The main work is
 * payClientInvoice, which records a paid-invoice transaction, marks the invoice paid, prints a
 * receipt when allowed, and then sends the view to its initial screen. For card payments under the
 * "bitech" flavor it first runs the payment through PaymentHelper and finishes in a callback;
 * otherwise it finishes at once. The order-manager helper is not a constructor argument, so
 * setOrderManagerHelper has to be called before a card payment on that path.
 */
package br.com.selrino.gestor.invoice.payment;

import android.util.Log;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PaymentHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrintOutInvoice;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;

import cielo.orders.domain.Order;
import cielo.sdk.order.payment.PaymentError;

import java.util.List;

public class InvoicePaymentPresenter implements InvoicePaymentContract.Presenter {

    private InvoicePaymentContract.View mView;
    private ClientHelper mClientHelper;
    private InvoiceHelper mInvoiceHelper;
    private TransactionHelper mTransactionHelper;
    private FinancialHelper mFinancialHelper;
    private PrinterHelper mPrinterHelper;
    /**
     * Only set through setOrderManagerHelper; the order-manager payment path hands this value to
     * PaymentHelper as it stands.
     */
    private OrderManagerHelper mOrderManagerHelper;

    public InvoicePaymentPresenter(InvoicePaymentContract.View mView, ClientHelper mClientHelper,
                                   InvoiceHelper mInvoiceHelper, TransactionHelper mTransactionHelper, FinancialHelper mFinancialHelper,
                                   PrinterHelper mPrinterHelper) {
        this.mView = mView;
        this.mClientHelper = mClientHelper;
        this.mInvoiceHelper = mInvoiceHelper;
        this.mTransactionHelper = mTransactionHelper;
        this.mFinancialHelper = mFinancialHelper;
        this.mPrinterHelper = mPrinterHelper;

        // Registers this presenter with the view, so building the presenter is enough to wire the
        // two together.
        mView.setPresenter(this);
    }

    @Override
    public Invoice fetchInvoiceById(String invoiceId) {
        return mInvoiceHelper.getInvoice(invoiceId);
    }

    @Override
    public Client fetchClientByInvoice(Invoice invoice) {
        return mClientHelper.getClientByInvoice(invoice);
    }

    @Override
    public boolean checkClientInvoiceContract(Invoice invoice) {
        return mClientHelper.checkClientInvoiceContract(invoice);
    }

    @Override
    public boolean checkClientInvoiceTolerance(Invoice invoice) {
        return mClientHelper.checkClientInvoiceTolerance(invoice);
    }

    @Override
    public void payClientInvoice(Client client, Invoice invoice, PaymentMethod paymentMethod, double amount, User user,
                                 RpsAutomaticGenerate rpsAutomaticGenerate, int rpsConfigurationType, String printerType, boolean printAllow) throws Exception {

        int paymentCredit = EnumPaymentType.CREDIT.getValue();
        int paymentDebit = EnumPaymentType.DEBIT.getValue();
        // The path is chosen when either flavor value equals "bitech", so a Lio build with the
        // bitech sub-flavor also takes the order-manager route.
        boolean isBitech = "bitech".equals(App.getLioFlavor());
        boolean isBitechFlavor = isBitech || "bitech".equals(App.getLioBitechFlavor());

        // Only credit and debit go through the order manager; any other method, or any other
        // flavor, takes the direct path below.
        if (isBitechFlavor &&
                (paymentMethod.getPrimitivePaymentMethodId() == paymentCredit ||
                        paymentMethod.getPrimitivePaymentMethodId() == paymentDebit)) {
            // ORDER MANAGER VERSION
            PaymentHelper paymentHelper = new PaymentHelper(mOrderManagerHelper, new PaymentHelper.PaymentCallback() {
                @Override
                public void onStart() {
                    Log.d("TAG", "onStart() payment lio");
                }

                @Override
                public void onTransactionPayment(Order order, Transaction transaction) {

                }

                @Override
                public void onServiceOrderPayment(Order order, ServiceOrder serviceOrderPaid) {

                }



                // Runs after the card payment finishes, so the RPS code and transaction are built
                // here and not before; the order id becomes the transaction's payment code,
                // linking the local record to the card order.
                @Override
                public void onInvoicePayment(Order order, Invoice paidInvoice) {
                    Rps rps = mTransactionHelper.generateInvoiceRpsCode(rpsAutomaticGenerate, paymentMethod, amount, user, rpsConfigurationType);
                    final Transaction transaction = mTransactionHelper.createPaidInvoiceTransaction(paidInvoice.getInvoiceId(), paymentMethod, amount, client.getName(),
                            user.getUserId(), rps, order.getId());
                    if (transaction != null) {
                        transaction.setPaymentCode(order.getId());
                        boolean isSuccess = false;
                        try {
                            // A positive count from the helper means the invoice was marked paid;
                            // zero or less counts as failure.
                            isSuccess = mInvoiceHelper.payClientInvoice(client, paidInvoice, transaction, user.getUserId()) > 0;
                            if (isSuccess) {
                                // Printer "3" receives formatted text, and any other printer
                                // receives the structured invoice. Because of short-circuiting,
                                // printerType is only read when printing is allowed.
                                if (printAllow && printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                                    printText(paidInvoice, client, transaction, paymentMethod);
                                } else if (printAllow) {
                                    printData(paidInvoice, client, transaction, paymentMethod);
                                }
                                mView.goToInitialActivity(client.getClientId(), client.getName());
                            } else {
                                // Removes the transaction created above so that no paid-invoice
                                // record is left for an invoice that stayed unpaid.
                                mTransactionHelper.delete(transaction);
                                mView.showErrorMessage(R.string.invoice_closing_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Once the invoice has been paid, an exception from printing or
                            // navigation keeps the transaction and shows no error; only a failure
                            // before or during the payment step rolls it back.
                            if (!isSuccess) {
                                try {
                                    // Deletion has its own try so that a failing delete still lets
                                    // the error message reach the user.
                                    mTransactionHelper.delete(transaction);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                mView.showErrorMessage(R.string.invoice_closing_error);
                            }
                        }


                    } else {
                        mView.showErrorMessage(R.string.invoice_closing_error);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the card payment and a payment error both end with the same
                    // closing-error message, and no transaction exists yet to remove.
                    mView.showErrorMessage(R.string.invoice_closing_error);
                }

                @Override
                public void onError(PaymentError paymentError) {
                    mView.showErrorMessage(R.string.invoice_closing_error);
                }
            });
            // Starts the card payment with the invoice, the numeric payment type and the user
            // name; the outcome arrives later through one of the callbacks above, so nothing after
            // this line sees the result.
            paymentHelper.closeClientInvoice(invoice, paymentMethod.getPrimitivePaymentMethodId(),user.getName());

        } else {
            // NORMAL VERSION
            Rps rps = mTransactionHelper.generateInvoiceRpsCode(rpsAutomaticGenerate, paymentMethod, amount,
                    user, rpsConfigurationType);
            // The payment code is empty here because no card order exists on this path.
            final Transaction transaction = mTransactionHelper.createPaidInvoiceTransaction(invoice.getInvoiceId(), paymentMethod, amount, client.getName(),
                    user.getUserId(), rps,"");


            if (transaction != null) {
                // Unlike the callback path, an exception from this point on is not caught here and
                // propagates to the caller, with no rollback of the transaction.
                boolean isSuccess = mInvoiceHelper.payClientInvoice(client, invoice, transaction, user.getUserId()) > 0;
                if (isSuccess) {
                    if (printAllow && printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                        printText(invoice, client, transaction, paymentMethod);
                    } else if (printAllow) {
                        printData(invoice, client, transaction, paymentMethod);
                    }
                    mView.goToInitialActivity(client.getClientId(), client.getName());
                } else {
                    mTransactionHelper.delete(transaction);
                    mView.showErrorMessage(R.string.invoice_closing_error);
                }
            } else {
                mView.showErrorMessage(R.string.invoice_closing_error);
            }

        }
    }



    @Override
    public PaymentMethod fetchPaymentMethodName(String paymentMethodName) {
        return mFinancialHelper.getPaymentMethodByName(paymentMethodName);
    }

    @Override
    public List<String> fetchPaymentMethodsNames() {
        return mFinancialHelper.getPaymentMethodsNames();
    }

    @Override
    public boolean checkInvoiceDueDate(Invoice invoice) {
        return mClientHelper.checkInvoiceDueDate(invoice);
    }

    @Override
    public boolean checkInvoiceDueDateWithTolerance(Invoice invoice, int dueDateTolerance) {
        return mClientHelper.checkInvoiceDueDateWithTolerance(invoice, dueDateTolerance);
    }

    @Override
    public Invoice fetchLastPaidInvoice(String clientId) throws Exception {
        return mInvoiceHelper.getLastPaidInvoice(clientId);
    }

    @Override
    public void printData(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod) {
        // The printable invoice is built from the same invoice, client, transaction and method
        // used for payment, so the receipt matches what was stored.
        PrintOutInvoice printOutInvoice = mInvoiceHelper.printOutInvoicePayment(invoice, client, transaction,
                paymentMethod);

        mPrinterHelper.printInvoice(printOutInvoice);
    }

    @Override
    public void printText(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod) {
        PrintOutInvoice printOutInvoice = mInvoiceHelper.printOutInvoicePayment(invoice, client, transaction,
                paymentMethod);

        // Turns the structured printout into one string for printers that take plain text.
        String data = mInvoiceHelper.formatInvoiceToPrint(printOutInvoice);

        mPrinterHelper.printText(data);
    }

    public void setOrderManagerHelper(OrderManagerHelper orderManagerHelper) {
        this.mOrderManagerHelper = orderManagerHelper;
    }

    @Override
    public void start() {

    }
}
