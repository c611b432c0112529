/*
 * Loads the service orders that are no longer pending and hands them to the view, either with a
 * record count or with an empty state. It also serves the view's client, transaction and
 * payment-method lookups, and offers two printing paths. The text path sends a formatted string to
 * the printer helper, while the data path sends a PrintOutServiceOrder. Each path picks a canceled
 * or a paid layout from the order. The constructor registers the presenter with its view, and
 * start() triggers the load.
 */
package br.com.selrino.gestor.vehicle;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;

import java.util.List;

public class VehiclesOffEstablishmentPresenter implements VehiclesOffEstablishmentContract.Presenter {

    private VehiclesOffEstablishmentContract.View mView;
    private ServiceOrderHelper mServiceOrderHelper;
    private PrinterHelper mPrinterHelper;
    private ClientHelper mClientHelper;
    private TransactionHelper mTransactionHelper;

    public VehiclesOffEstablishmentPresenter(VehiclesOffEstablishmentContract.View view, ServiceOrderHelper serviceOrderHelper, TransactionHelper mTransactionHelper, PrinterHelper printerHelper, ClientHelper clientHelper) {
        this.mView = view;
        this.mServiceOrderHelper = serviceOrderHelper;
        this.mTransactionHelper = mTransactionHelper;
        this.mPrinterHelper = printerHelper;
        this.mClientHelper = clientHelper;
        // Registering here gives the view its presenter as soon as the presenter is built, so the
        // view can call start() only after this constructor has run.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Each call queries the helper again, and the presenter caches no result between calls.
        fetchServiceOrdersNotPending();
    }

    // HISTORY
    private void fetchServiceOrdersNotPending() {
        List<ServiceOrder> vehiclesWithoutPendingServiceOrders = mServiceOrderHelper.getNotPending();

        // The progress indicator is hidden before the branch, so it is cleared for both a filled
        // and an empty result.
        mView.showProgress(false);

        // A null result is handled like an empty list: the empty view is shown and the records
        // card is hidden.
        if (vehiclesWithoutPendingServiceOrders != null && !vehiclesWithoutPendingServiceOrders.isEmpty()) {
            mView.addItems(vehiclesWithoutPendingServiceOrders);
            // The count is passed as text, so three orders give "3".
            mView.setRecords(String.valueOf(vehiclesWithoutPendingServiceOrders.size()));
        } else {
            mView.showEmptyView(true);
            mView.hideRecordsCard();
        }
    }

    /**
     * SEARCH - PRINTER
     */
    @Override
    public Client searchClientByPlate(String plate) {
        return this.mClientHelper.searchClientByPlate(plate);
    }

    @Override
    public Client searchClientById(String id) {
        return this.mClientHelper.getClientById(id);
    }

    /**
     * Canceled orders print the canceled layout, which uses only the order and clientName.
     * paymentType, RPS and clientCpfCnpj are used only for paid orders.
     */
    @Override
    public void print(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj) {
        //CHECK IF SERVICE ORDER IS CANCELED
        String text = serviceOrder.isCanceled() ?
                mServiceOrderHelper.formatToPrintCanceledServiceOrder(serviceOrder, clientName) :
                mServiceOrderHelper.formatToPrintPaidServiceOrder(serviceOrder, paymentType, rps, clientName, clientCpfCnpj);
        // print and printData share the same canceled/paid choice and differ only in what reaches
        // the printer helper; the caller decides which one to use.
        mPrinterHelper.printText(text);
    }

    @Override
    public void printData(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientCpfCnpj) {
        //CHECK IF SERVICE ORDER IS CANCELED
        PrintOutServiceOrder printOutServiceOrder = serviceOrder.isCanceled() ?
                mServiceOrderHelper.printOutServiceOrderCanceled(serviceOrder, clientName) :
                mServiceOrderHelper.printOutServiceOrderPaid(serviceOrder, paymentType, rps, clientName, clientCpfCnpj);
        // Canceled orders get the canceled print-out built from the order and client name. All
        // other orders get the paid print-out with payment type, RPS and document number.
        mPrinterHelper.printServiceOrder(printOutServiceOrder);
    }


    /**
     * PUBLIC METHODS
     */
    @Override
    public Transaction fetchTransactionById(String transactionId) throws Exception {
        // Any exception from the helper lookup propagates unchanged to the caller.
        return mTransactionHelper.getById(transactionId);
    }

    @Override
    public PaymentMethod fetchPaymentMethodById(int paymentMethodId) {
        // Payment methods are reached through the transaction helper's financial helper rather
        // than through a separate dependency.
        return mTransactionHelper.getFinancialHelper().getPaymentMethodById(paymentMethodId);
    }
}
