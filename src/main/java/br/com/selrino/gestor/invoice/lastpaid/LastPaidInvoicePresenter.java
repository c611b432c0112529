/*
 * Presenter for the last-paid-invoice screen: it loads payment methods into the view, looks up and
 * re-prices an invoice's transaction, builds printouts, and emails a receipt through the invoice
 * API. Database work goes through the injected helpers and runs synchronously. The receipt request
 * runs asynchronously, and its subscription is held in a CompositeDisposable so that
 * clearSubscriptions can cancel it. The constructor registers this presenter with the view, so the
 * view has a presenter before start is called.
 */
package br.com.selrino.gestor.invoice.lastpaid;

import android.text.TextUtils;
import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesInvoiceApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.InvoiceResponse;
import br.com.selrino.gestor.myprinter.PrintOutInvoice;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.HttpException;

public class LastPaidInvoicePresenter implements LastPaidInvoiceContract.Presenter {
    private LastPaidInvoiceContract.View mView;
    private ClientHelper mClientHelper;
    private InvoiceHelper mInvoiceHelper;
    private FinancialHelper mFinancialHelper;
    private TransactionHelper mTransactionHelper;
    private PrinterHelper mPrinterHelper;
    /**
     * Holds each sendReceipt subscription; clear() cancels pending ones and still lets later
     * requests be added, so the presenter can be reused after clearSubscriptions.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private AsyncServicesInvoiceApi mService;

    public LastPaidInvoicePresenter(LastPaidInvoiceContract.View view,
                                    AsyncServicesInvoiceApi service,
                                    FinancialHelper financialHelper,
                                    TransactionHelper transactionHelper,
                                    ClientHelper clientHelper,
                                    PrinterHelper printerHelper,
                                    InvoiceHelper invoiceHelper) {

        mView = view;
        mService = service;
        mTransactionHelper = transactionHelper;
        mClientHelper = clientHelper;
        mFinancialHelper = financialHelper;
        mPrinterHelper = printerHelper;
        mInvoiceHelper = invoiceHelper;

        // Runs last, after every helper field is assigned, so a view that calls back into the
        // presenter from setPresenter finds it fully set up.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        List<PaymentMethod> items = mFinancialHelper.getAllPaymentMethods();
        mView.addItems(items);
    }

    @Override
    public int fetchPaymentMethodId(final String transactionId) {
        // Failures of any kind collapse to -1, including a null transaction, which throws a
        // NullPointerException on the next line and is caught here; callers must treat -1 as
        // "unknown".
        int paymentMethodId;
        try {
            final Transaction transaction = mTransactionHelper.getById(transactionId);
            paymentMethodId = transaction.getPaymentMethodId();
        } catch (Exception e) {
            e.printStackTrace();
            paymentMethodId = -1;
        }

        return paymentMethodId;
    }

    @Override
    public int changePaymentType(Invoice invoice, PaymentMethod paymentMethod) throws Exception {
        Transaction transaction = mTransactionHelper.getById(invoice.getTransactionId());
        // The stored id is the establishment-specific payment method id, set on the loaded
        // transaction before the helper persists it.
        transaction.setPaymentMethodId(paymentMethod.getEstablishmentPaymentMethodId());

        // The fee is a percentage of the invoice amount, negated so it is a deduction; for
        // example, amount 200.0 with a receiving fee of 2.5 gives 200 × 0.025 × -1 = -5.0.
        // Dividing by 100.0 keeps the math floating-point.
        double appFeeValue = invoice.getAmount()*(paymentMethod.getReceivingFee()/100.0)*(-1);
        // Exceptions from getById propagate to the caller, as the throws clause allows; the int
        // result is whatever the helper returns.
        return mTransactionHelper.changePaymentType(transaction, paymentMethod, appFeeValue);
    }

    @Override
    public Client fetchClientByInvoice(Invoice invoice) {
        return mClientHelper.getClientByInvoice(invoice);
    }

    @Override
    public void printData(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod) {
        // Sends the structured printout object to the printer, whereas printText formats the same
        // object into a string first.
        final PrintOutInvoice printOutInvoice = mInvoiceHelper.printOutInvoicePayment(invoice, client, transaction, paymentMethod);
        mPrinterHelper.printInvoice(printOutInvoice);
    }

    @Override
    public void printText(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod) {
        final PrintOutInvoice printOutInvoice = mInvoiceHelper.printOutInvoicePayment(invoice, client, transaction, paymentMethod);
        final String text = mInvoiceHelper.formatInvoiceToPrint(printOutInvoice);
        mPrinterHelper.printText(text);
    }

    @Override
    public Transaction fetchTransactionById(String transactionId) throws Exception {
        return mTransactionHelper.getById(transactionId);
    }

    @Override
    public void sendReceipt(int userId, int establishmentId, String clientId, String invoiceDateTime, String email) {
        // The Disposable returned by the service is added to mDisposable; the callbacks below
        // report the result back to the view.
        mDisposable.add(mService.sendReceipt(userId, establishmentId, clientId, invoiceDateTime, email, new AsyncServicesCallback<InvoiceResponse>() {
            @Override
            public void onLoaded(InvoiceResponse response) {
                Log.d("TAG", "onLoaded: " + response.toString());
                // Both the success and error paths hide the progress indicator before showing any
                // message.
                mView.showProgress(false);
                // Success needs a data object with a non-empty message; otherwise the view gets a
                // null message on the error path.
                if (response.getData() != null && !TextUtils.isEmpty(response.getData().getMsg())) {
                    mView.showSuccessMessage(response.getData().getMsg());
                } else {
                    mView.showErrorMessage(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("TAG", "onError: " + e.getMessage());
                e.printStackTrace();
                mView.showProgress(false);
                // Only HTTP errors carry a body to parse into an ErrorResponse; other throwables,
                // such as connection failures, fall through to a null message.
                if (e instanceof HttpException) {
                    ErrorResponse error = HandleUnexpectedError.parseError(((HttpException) e).response());
                    if (error.getData() != null) {
                        mView.showErrorMessage(error.getData().getMsg());
                    } else {
                        mView.showErrorMessage(null);
                    }
                } else {
                    mView.showErrorMessage(null);
                }
            }
        }));
    }

    @Override
    public void clearSubscriptions() {
        // Call when the view goes away so that a late callback does not update a dead view.
        mDisposable.clear();
    }
}
