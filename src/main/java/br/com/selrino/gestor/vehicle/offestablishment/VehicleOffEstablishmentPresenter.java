/*
 * Handles a service order for a vehicle that has left: it prints the receipt, reads orders,
 * payment methods, covenants, transactions and clients from local helpers, changes an order's
 * payment method and emails a receipt through the remote service. The constructor registers the
 * presenter with its view, so the view gets a presenter as soon as it is built. Most methods pass
 * straight through to one helper. Only sendReceipt is asynchronous; its subscription goes into
 * mDisposable, so clearSubscriptions cancels a pending send and the callbacks never reach the
 * view.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

import android.text.TextUtils;
import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesServiceOrderApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.ServiceOrderResponse;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class VehicleOffEstablishmentPresenter implements VehicleOffEstablishmentContract.Presenter {
    /**
     * Holds the subscriptions of pending sendReceipt calls; clear() disposes them but leaves the
     * container usable, so later sends still work after clearSubscriptions.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    private VehicleOffEstablishmentContract.View mView;
    private AsyncServicesServiceOrderApi mService;
    private ServiceOrderHelper mServiceOrderHelper;
    private PriceHelper mPriceHelper;
    private FinancialHelper mFinancialHelper;
    private ClientHelper mClientHelper;
    private TransactionHelper mTransactionHelper;
    private PrinterHelper mPrinterHelper;

    public VehicleOffEstablishmentPresenter(VehicleOffEstablishmentContract.View view,
                                            AsyncServicesServiceOrderApi service,
                                            ServiceOrderHelper serviceOrderHelper,
                                            PriceHelper priceHelper,
                                            FinancialHelper financialHelper,
                                            ClientHelper clientHelper,
                                            TransactionHelper transactionHelper,
                                            PrinterHelper printerHelper) {
        mView = view;
        mService = service;
        mServiceOrderHelper = serviceOrderHelper;
        mPriceHelper = priceHelper;
        mFinancialHelper = financialHelper;
        mClientHelper = clientHelper;
        mTransactionHelper = transactionHelper;
        mPrinterHelper = printerHelper;

        // Hands this presenter to the view during construction, so the view must be able to accept
        // it before the constructor finishes.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void clearSubscriptions() {
        mDisposable.clear();
    }

    @Override
    public void print(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName,
                      String clientCpfCnpj) {
        // Canceled orders use a separate layout that takes only the order and the client name, not
        // the payment type, RPS or CPF/CNPJ.
        String textToPrinter = serviceOrder.isCanceled() ?
                mServiceOrderHelper.formatToPrintCanceledServiceOrder(serviceOrder, clientName) :
                mServiceOrderHelper.formatToPrintPaidServiceOrder(serviceOrder, paymentType, rps,
                        clientName, clientCpfCnpj);

        mPrinterHelper.printText(textToPrinter);
    }

    @Override
    public void printData(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj) {
        // Makes the same canceled/paid choice as print, but builds a structured
        // PrintOutServiceOrder for the printer instead of preformatted text.
        PrintOutServiceOrder printOutServiceOrder = serviceOrder.isCanceled() ?
                mServiceOrderHelper.printOutServiceOrderCanceled(serviceOrder, clientName) :
                mServiceOrderHelper.printOutServiceOrderPaid(serviceOrder, paymentType, rps, clientName, clientCpfCnpj);
        mPrinterHelper.printServiceOrder(printOutServiceOrder);
    }

    @Override
    public ServiceOrder fetchServiceOrderById(String id) throws Exception {
        return mServiceOrderHelper.getById(id);
    }

    @Override
    public List<PaymentMethod> fetchPaymentMethods() {
        return mFinancialHelper.getAllPaymentMethods();
    }

    @Override
    public List<String> fetchCovenants() {
        return mPriceHelper.getCovenantList();
    }

    @Override
    public Transaction fetchTransactionById(String transactionId) throws Exception {
        return mTransactionHelper.getById(transactionId);
    }

    @Override
    public Client fetchClientById(String clientId) {
        return mClientHelper.getClientById(clientId);
    }

    @Override
    public void sendReceipt(ServiceOrder serviceOrder, Client client, String personalEmailAddress,
                            int userId, int establishmentId) {
        // Progress is shown before the request starts; both callbacks hide it again, so every
        // outcome clears the indicator.
        mView.showProgress(true);

        // The parameters are built synchronously on the calling thread, and this includes a local
        // transaction lookup through fetchPaymentMethodId.
        Map<String, String> params = fetchParams(serviceOrder, client, personalEmailAddress, establishmentId);

        mDisposable.add(
                mService.sendReceipt(userId, establishmentId, params, new AsyncServicesCallback<ServiceOrderResponse>() {
                    @Override
                    public void onLoaded(ServiceOrderResponse value) {
                        mView.showProgress(false);

                        // Only a response of exactly "success" shows the success message; any
                        // other value hides progress and shows nothing.
                        if (value.getResponse().equals("success")) {
                            mView.showSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.d("TAG", "onError: " + t.getMessage());

                        t.printStackTrace();

                        mView.showProgress(false);

                        // For HTTP errors the error body is parsed and its message shown; if
                        // parsing gives null, no message appears. Any other throwable, such as a
                        // network failure, shows the view's default error by passing null.
                        if (t instanceof HttpException) {
                            ErrorResponse response = HandleUnexpectedError.parseError(
                                    ((HttpException) t).response());
                            if (response != null) {
                                mView.showErrorMessage(response.getData().getMsg());
                            }
                        } else {
                            mView.showErrorMessage(null);
                        }
                    }
                }));
    }

    @Override
    public int changePaymentType(ServiceOrder serviceOrder, PaymentMethod paymentMethod) throws Exception {
        // Loads the transaction linked to the order; a failed lookup is not caught here and
        // reaches the caller.
        Transaction transaction = mTransactionHelper.getById(serviceOrder.getTransactionId());
        transaction.setPaymentMethodId(paymentMethod.getEstablishmentPaymentMethodId());

        // The fee is charged on the parking amount plus the services amount together.
        double amount = serviceOrder.getAmount() + serviceOrder.getAmountServices();

        // The receiving fee is a percentage stored as a negative value. For example, amount 20.0
        // and fee 2.5 give 20.0 * -1 * 0.025 = -0.5.
        double receivingFee = amount * -1 * (paymentMethod.getReceivingFee() / 100.0);

        // Returns whatever the transaction helper reports for the change.
        return mTransactionHelper.changePaymentType(transaction, paymentMethod, receivingFee);
    }

    @Override
    public int fetchPaymentMethodId(ServiceOrder serviceOrder) {
        // -1 is returned when the transaction lookup throws, and that value then goes into the
        // receipt parameters as "-1".
        int paymentMethodId = -1;
        try {
            Transaction transaction = mTransactionHelper.getById(serviceOrder.getTransactionId());
            paymentMethodId = transaction.getPaymentMethodId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paymentMethodId;
    }

    @Override
    public void updateServiceOrder(ServiceOrder serviceOrder) {
        mServiceOrderHelper.update(serviceOrder);
    }

    @Override
    public int updateClient(Client client) {
        try {
            return mClientHelper.updateClient(client);
        } catch (Exception e) {
            // Any failure becomes 0, so a caller cannot tell an error apart from an update that
            // returned 0.
            return 0;
        }
    }

    /**
     * Builds the string form fields for the receipt request; numbers are turned into text with
     * String.valueOf.
     */
    private Map<String, String> fetchParams(ServiceOrder serviceOrder,
                                            Client client,
                                            String personalEmailAddress,
                                            int establishmentId) {

        Map<String, String> params = new HashMap<>();
        params.put("serviceOrderCode", serviceOrder.getServiceOrderCode());
        params.put("plate", serviceOrder.getPlate());
        params.put("establishmentId", String.valueOf(establishmentId));
        params.put("entryDateTime", serviceOrder.getEntryDateTime());
        params.put("exitDateTime", serviceOrder.getExitDateTime());
        params.put("situationId", String.valueOf(serviceOrder.getSituationId()));
        params.put("paymentMethodId", String.valueOf(fetchPaymentMethodId(serviceOrder)));
        params.put("amount", String.valueOf(serviceOrder.getAmount()));
        params.put("amountServices", String.valueOf(serviceOrder.getAmountServices()));
        params.put("contractId", String.valueOf(serviceOrder.getContractId()));
        // With no client the name and document keys are left out entirely; with a client, an empty
        // name or document is sent as "".
        if (client != null) {
            params.put("clientName", !TextUtils.isEmpty(client.getName()) ? String.valueOf(client.getName()) : "");
            params.put("clientDocument", !TextUtils.isEmpty(client.getDocumentId()) ? client.getDocumentId() : "");
        }
        // The address is stored exactly as given; HashMap accepts null, so a null address is not
        // rejected here.
        params.put("email", personalEmailAddress);
        // The services list is sent as a single JSON string made by Gson.
        params.put("services", new Gson().toJson(serviceOrder.getServicesList()));
        return params;
    }
}
