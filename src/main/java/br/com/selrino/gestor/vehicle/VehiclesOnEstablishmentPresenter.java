/*
 * Loads pending service orders from the helper and hands them to the view, showing the empty state
 * when there are none. The print methods pick the entry layout with or without a payment method
 * name, depending on whether that name is empty. They send either a text string or a
 * PrintOutServiceOrder to the printer helper. Client, transaction and payment-method lookups pass
 * straight through to the helpers.
 */
package br.com.selrino.gestor.vehicle;

import android.text.TextUtils;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;

import java.util.List;

public class VehiclesOnEstablishmentPresenter implements VehiclesOnEstablishmentContract.Presenter {

    private VehiclesOnEstablishmentContract.View mView;
    private ServiceOrderHelper mServiceOrderHelper;
    private PrinterHelper mPrinterHelper;
    private ClientHelper mClientHelper;
    private TransactionHelper mTransactionHelper;

    public VehiclesOnEstablishmentPresenter(VehiclesOnEstablishmentContract.View view, ServiceOrderHelper helper, PrinterHelper printerHelper, ClientHelper clientHelper, TransactionHelper transactionHelper) {
        this.mView = view;
        this.mServiceOrderHelper = helper;
        this.mPrinterHelper = printerHelper;
        this.mClientHelper = clientHelper;
        this.mTransactionHelper = transactionHelper;
        // Hands itself to the fragment, whose onViewCreated does nothing unless this has already
        // happened.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        fetchServiceOrdersPending();
    }

    private void fetchServiceOrdersPending() {
        // The query is synchronous and runs on the caller's thread, so the view is updated before
        // start returns.
        List<ServiceOrder> vehiclesWithPendingServiceOrders = mServiceOrderHelper.getPending();

        // Hidden before the branch, so both outcomes clear the progress indicator.
        mView.showProgress(false);

        // A null result is handled like an empty one, and addItems is not called in that case.
        if (vehiclesWithPendingServiceOrders != null && !vehiclesWithPendingServiceOrders.isEmpty()) {
            mView.addItems(vehiclesWithPendingServiceOrders);
        } else {
            mView.showEmptyView(true);
        }
    }

    /**
     * SEARCH AND PRINT
     */
    @Override
    public Client searchClientById(String id) {
        return this.mClientHelper.getClientById(id);
    }

    @Override
    public void print(ServiceOrder serviceOrder, String clientName, String paymentMethodName) {
        //CHECK IF HAS PREPAID
        String text = !TextUtils.isEmpty(paymentMethodName) ?
                mServiceOrderHelper.formatToPrintVehicleEntry(serviceOrder, clientName, paymentMethodName) :
                mServiceOrderHelper.formatToPrintVehicleEntry(serviceOrder, clientName);
        mPrinterHelper.printText(text);
    }

    @Override
    public void printData(ServiceOrder serviceOrder, String clientName, String paymentMethodName) {
        //CHECK IF HAS PREPAID
        PrintOutServiceOrder printOutServiceOrder = !TextUtils.isEmpty(paymentMethodName) ?
                mServiceOrderHelper.printOutServiceOrderVehicleEntry(serviceOrder, clientName, paymentMethodName) :
                mServiceOrderHelper.printOutServiceOrderVehicleEntry(serviceOrder, clientName);
        // Uses the same empty-name rule as print, but the print-out object goes to
        // printServiceOrder instead of printText.
        mPrinterHelper.printServiceOrder(printOutServiceOrder);
    }

    @Override
    public PaymentMethod fetchPaymentMethodById(int paymentMethodId) {
        return mTransactionHelper.getFinancialHelper().getPaymentMethodById(paymentMethodId);
    }

    @Override
    public Transaction fetchTransactionById(String transactionId) throws Exception {
        // The checked exception propagates; the fragment's print dialog catches it and carries on.
        return mTransactionHelper.getById(transactionId);
    }
}
