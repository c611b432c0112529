/*
 * Mediates between the open service order screen and the local helpers, the sync API and the
 * printer, keeping a little per-screen state in fields. The view calls in, and results come back
 * as return values or, for asynchronous work, through View callbacks. Calls must come in a set
 * order: initServiceHelper before the service list methods, and setOrderManagerHelper before a
 * card payment on the "bitech" flavors. clearSubscriptions drops a pending sync request. Price
 * calculation runs one task at a time, kept in a field so killPriceCalculation can stop it.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesServiceOrderApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PaymentHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.SyncServiceOrderResponse;
import br.com.selrino.gestor.model.dto.sync.ServiceOrderSyncData;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.vehicle.CalculateServiceOrderPrice;

import cielo.orders.domain.Order;
import cielo.sdk.order.payment.PaymentError;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.json.JSONArray;

import retrofit2.HttpException;

public class VehicleOnEstablishmentPresenter implements VehicleOnEstablishmentContract.Presenter {

    private VehicleOnEstablishmentContract.View mView;
    /**
     * Null until initServiceHelper runs; fetchServiceOrderServices, updateServicesList and
     * getEstablishmentServices all depend on it.
     */
    private ServiceHelper mServiceHelper;
    private DatabaseHelper mDbHelper;
    private ServiceOrderHelper mServiceOrderHelper;
    private TransactionHelper mTransactionHelper;
    private SyncHelper mSyncHelper;
    private AsyncServicesServiceOrderApi mService;
    /**
     * Holds the sync request subscriptions so clearSubscriptions can drop them together.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private ClientHelper mClientHelper;
    private FinancialHelper mFinancialHelper;
    private VehicleHelper mVehicleHelper;
    private PriceHelper mPriceHelper;
    /**
     * The most recently started price task, or null if none has started yet.
     */
    private CalculateServiceOrderPrice mCalculateServiceOrderPrice;
    private SettingsHelper mSettingsHelper;
    private PrinterHelper mPrinterHelper;
    /**
     * Set only through setOrderManagerHelper, not the constructor; the LIO payment branch passes
     * whatever it holds to PaymentHelper.
     */
    private OrderManagerHelper mOrderManagerHelper;


    public VehicleOnEstablishmentPresenter(VehicleOnEstablishmentContract.View view,
                                           AsyncServicesServiceOrderApi service, DatabaseHelper dbHelper,
                                           ServiceOrderHelper serviceOrderHelper, SyncHelper syncHelper,
                                           ClientHelper clientHelper, PriceHelper priceHelper,
                                           TransactionHelper transactionHelper, SettingsHelper settingsHelper,
                                           PrinterHelper printerHelper, VehicleHelper vehicleHelper) {
        mView = view;
        mService = service;
        mDbHelper = dbHelper;
        mServiceOrderHelper = serviceOrderHelper;
        mSyncHelper = syncHelper;
        mClientHelper = clientHelper;
        mFinancialHelper = transactionHelper.getFinancialHelper();
        mVehicleHelper = vehicleHelper;
        mPriceHelper = priceHelper;
        mTransactionHelper = transactionHelper;
        mSettingsHelper = settingsHelper;
        mPrinterHelper = printerHelper;
        mSyncHelper = syncHelper;
        // Registers with the view only after every field is assigned, so a view that calls back
        // during setPresenter finds the presenter ready.
        mView.setPresenter(this);
    }

    @Override
    public List<String> getPriceList() {
        return mPriceHelper.getPriceList();
    }

    @Override
    public void initServiceHelper(ServiceOrder serviceOrder, EstablishmentSetting establishmentSetting) {
        mServiceHelper = new ServiceHelper(mDbHelper, serviceOrder, establishmentSetting);
    }

    @Override
    public List<Service> fetchServiceOrderServices() {
        return mServiceHelper.getServiceOrderServices();
    }

    @Override
    public void updateServicesList(List<Service> services) {
        mServiceHelper.addOrRemoveServiceBehavior(services);
    }

    @Override
    public void payServiceOrder(ServiceOrder serviceOrder, final PaymentMethod paymentMethod,
                                final String clientName, final String clientDocument,
                                final CurrentUserSharedPreferences currentUserSharedPreferences,
                                int rpsGenerate,
                                boolean printingRps) throws Exception {
        String printerType = currentUserSharedPreferences.getPrinterSharedPreferences().getPrinterType();
        final User user = currentUserSharedPreferences.getCurrentUser();
        final String paymentMethodName = paymentMethod.getPaymentMethodName();
        final int userId = user.getUserId();
        int paymentTypeCredit = EnumPaymentType.CREDIT.getValue();
        int paymentTypeDebit = EnumPaymentType.DEBIT.getValue();
        // The amount charged and passed to RPS generation is the stay amount plus services. For
        // example, 30.0 + 12.5 gives 42.5.
        final double totalAmount = serviceOrder.getAmount() + serviceOrder.getAmountServices();

        // Only credit and debit methods on a "bitech" flavor take the asynchronous branch; any
        // other method or flavor falls through to the direct payment below.
        if (paymentMethod.getPrimitivePaymentMethodId() == paymentTypeCredit || paymentMethod.getPrimitivePaymentMethodId() == paymentTypeDebit) {
            // Card payments on LIO devices go through the LIO order manager
            if ("bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor())) {
                PaymentHelper.PaymentCallback callback = new PaymentHelper.PaymentCallback() {
                    @Override
                    public void onStart() {
                        Log.d("TAG", "onStart() payment lio");
                    }

                    @Override
                    public void onServiceOrderPayment(Order orderLio, ServiceOrder serviceOrderPaid) {
                        // Uses the order handed back by the payment flow rather than the one
                        // passed in. A failure here is logged and shown to the user, who stays on
                        // this screen.
                        try {
                            // A failure in RPS generation or payLio is caught below, so the plate
                            // and paid flag are stored only after both succeed.
                            RpsAutomaticGenerate rpsAutomaticGenerateObject = mSettingsHelper.getState().getRpsAutomaticGenerateObject();
                            Rps rps = mTransactionHelper.generateServiceOrderRpsCode(rpsAutomaticGenerateObject, paymentMethod, totalAmount, user, rpsGenerate);

                            mServiceOrderHelper.payLio(serviceOrderPaid, paymentMethod, clientName, clientDocument, mTransactionHelper, printerType,
                                    userId, rps, orderLio.getId());


                            currentUserSharedPreferences.setCurrentServiceOrderPlate(serviceOrderPaid.getServiceOrderId(),
                                    serviceOrderPaid.getPlate(), paymentMethodName);
                            currentUserSharedPreferences.setPaidVehicle(true);
                            mView.goToInitialActivity();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mView.showErrorMessage(e.getMessage());
                        }
                    }

                    // Left empty: this screen acts only on the service order outcome.
                    @Override
                    public void onInvoicePayment(Order order, Invoice invoice) {

                    }

                    @Override
                    public void onTransactionPayment(Order order, Transaction transaction) {

                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both reset the stored plate and paid flag, so the
                        // stored state no longer marks any order as paid.
                        currentUserSharedPreferences.setCurrentServiceOrderPlate(null, null, null);
                        currentUserSharedPreferences.setPaidVehicle(false);
                        mView.showPaymentCancelMessage();
                    }

                    @Override
                    public void onError(PaymentError paymentError) {
                        currentUserSharedPreferences.setCurrentServiceOrderPlate(null, null, null);
                        currentUserSharedPreferences.setPaidVehicle(false);
                        mView.showPaymentErrorMessage(paymentError.getDescription());
                    }
                };

                // mOrderManagerHelper must already be set through setOrderManagerHelper at this
                // point.
                PaymentHelper paymentHelper = new PaymentHelper(mOrderManagerHelper, callback);

                paymentHelper.payServiceOrder(serviceOrder, paymentMethod.getPrimitivePaymentMethodId(), user.getName());
                // Returns before the outcome is known. Success, cancel and error all arrive
                // through the callback, so the direct payment code below never runs for these card
                // payments.
                return;
            }
        }

        // Direct path: RPS generation, payment and storing the paid plate run in order before
        // returning. An exception from any step propagates before the view navigates away.
        RpsAutomaticGenerate rpsAutomaticGenerateObject = mSettingsHelper.getState().getRpsAutomaticGenerateObject();
        Rps rps = mTransactionHelper.generateServiceOrderRpsCode(rpsAutomaticGenerateObject, paymentMethod, totalAmount,
                user, rpsGenerate);
        mServiceOrderHelper.pay(serviceOrder, paymentMethod, clientName, clientDocument, mTransactionHelper, printerType, user.getUserId(),
                rps, printingRps);
        currentUserSharedPreferences.setCurrentServiceOrderPlate(serviceOrder.getServiceOrderId(), serviceOrder.getPlate(),
                paymentMethodName);
        // Stored before goToInitialActivity, matching what the card callback stores on success.
        currentUserSharedPreferences.setPaidVehicle(true);
        mView.goToInitialActivity();
    }

    @Override
    public List<String> fetchCovenants() {
        return mPriceHelper.getCovenantList();
    }

    @Override
    public List<Service> getEstablishmentServices() {
        return mServiceHelper.getEstablishmentServices();
    }

    @Override
    public int updateServiceOrder(ServiceOrder serviceOrder) {
        return mServiceOrderHelper.update(serviceOrder);
    }

    @Override
    public List<PaymentMethod> fetchPaymentMethods() {
        return mFinancialHelper.getAllPaymentMethods();
    }

    @Override
    public void cancel(ServiceOrder serviceOrder, String printerType, String clientName, int userId) throws Exception {
        mServiceOrderHelper.cancel(serviceOrder, clientName, printerType, userId);
    }

    @Override
    public void calculateServiceOrderPrice(ServiceOrder serviceOrder, CalculateServiceOrderPrice.TaskCompleteCallback callback) {
        // Starts a new task only when none exists or the last one is no longer calculating. A call
        // made while a task is still calculating is dropped, and its callback is never invoked.
        if (mCalculateServiceOrderPrice == null) {
            mCalculateServiceOrderPrice = new CalculateServiceOrderPrice(serviceOrder, mPriceHelper,
                    mClientHelper, callback);
            mCalculateServiceOrderPrice.execute();
        } else if (!mCalculateServiceOrderPrice.isCalculating()) {
            mCalculateServiceOrderPrice = new CalculateServiceOrderPrice(serviceOrder, mPriceHelper,
                    mClientHelper, callback);
            mCalculateServiceOrderPrice.execute();
        }
    }

    @Override
    public ServiceOrder fetchServiceOrderById(String serviceOrderId) throws Exception {
        return mServiceOrderHelper.getById(serviceOrderId);
    }

    @Override
    public void clearSubscriptions() {
        mDisposable.clear();
    }

    @Override
    public void print(ServiceOrder serviceOrder, Rps rps, String clientName, String clientDocument, String paymentType, boolean printingRps) {
        // printingRps picks the paid receipt, built from the RPS and client document as well, over
        // the vehicle entry layout, which uses only the client name and payment type.
        String serviceOrderDataToPrint = null;
        if (printingRps) {
            serviceOrderDataToPrint = mServiceOrderHelper.formatToPrintPaidServiceOrder(serviceOrder, paymentType, rps, clientName, clientDocument);
        } else {
            serviceOrderDataToPrint = mServiceOrderHelper.formatToPrintVehicleEntry(serviceOrder, clientName, paymentType);
        }
        mPrinterHelper.printText(serviceOrderDataToPrint);
    }

    @Override
    public void printData(ServiceOrder serviceOrder, Rps rps, String clientName, String clientDocument, String paymentType, boolean printingRps) {
        // Makes the same choice as print, but builds a structured printout object for the printer
        // helper instead of plain text.
        PrintOutServiceOrder printOutServiceOrder = null;
        if (printingRps) {
            printOutServiceOrder = mServiceOrderHelper.printOutServiceOrderPaid(serviceOrder, paymentType, rps, clientName, clientDocument);
        } else {
            printOutServiceOrder = mServiceOrderHelper.printOutServiceOrderVehicleEntry(serviceOrder, clientName, paymentType);
        }
        mPrinterHelper.printServiceOrder(printOutServiceOrder);
    }

    @Override
    public Client fetchClientById(String clientId) {
        return mClientHelper.getClientById(clientId);
    }

    @Override
    public void syncServiceOrder(int userId, int establishmentId, String lastSync, ServiceOrder serviceOrder) {

        // Shown before the request and hidden again in both outcomes below.
        mView.showProgress(true);

        // Sends only this one order, as a JSON array built by the sync helper.
        JSONArray jsonArray = mSyncHelper.createNotSyncedServiceOrderJsonArray(serviceOrder);

        // Added to mDisposable so clearSubscriptions can drop the request before it answers.
        mDisposable.add(
                mService.syncServiceOrder(userId, establishmentId, lastSync, jsonArray, new AsyncServicesCallback<SyncServiceOrderResponse>() {
                    @Override
                    public void onLoaded(SyncServiceOrderResponse response) {
                        Log.d("TAG", "onLoaded: " + response.getData().toString());
                        // Reads only the first service order in the response, since only one was
                        // sent.
                        ServiceOrderSyncData serviceOrderSyncData = response.getData().getServiceOrder().get(0);
                        // This local serviceOrder is the processed result and shadows the
                        // parameter. A null result leads to syncServiceOrderRemoved, an order
                        // marked out leads to syncServiceOrderPaid, and any other order is rebound
                        // on screen.
                        ServiceOrder serviceOrder = mSyncHelper.processOneServiceOrderSyncData(serviceOrderSyncData, null);
                        if (serviceOrder != null) {
                            if (serviceOrder.isOut()) {
                                mView.syncServiceOrderPaid();
                            } else {
                                mView.updateAndBindData(serviceOrder);
                            }
                        } else {
                            mView.syncServiceOrderRemoved();
                        }
                        mView.showProgress(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("TAG", "onError: " + error.getMessage());
                        error.printStackTrace();
                        mView.showProgress(false);
                        // For HTTP errors, shows the server message parsed from the response body,
                        // or nothing if it cannot be parsed; any other error passes a null
                        // message.
                        if (error instanceof HttpException) {
                            HttpException httpException = (HttpException) error;
                            ErrorResponse errorResponse = HandleUnexpectedError.parseError(httpException.response());
                            if (errorResponse != null) {
                                mView.showErrorMessage(errorResponse.getData().getMsg());
                            }
                        } else {
                            mView.showErrorMessage(null);
                        }
                    }
                })
        );

    }

    @Override
    public void killPriceCalculation() {
        // Does nothing when no calculation has been started.
        if (mCalculateServiceOrderPrice != null) {
            mCalculateServiceOrderPrice.killCalculation();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public int updateClient(Client client) throws Exception {
        return mClientHelper.updateClient(client);
    }

    @Override
    public List<Service> fetchClientServices(String serviceIdsJson) {
        return mClientHelper.fetchClientServices(serviceIdsJson);
    }

    @Override
    public int changePaymentType(ServiceOrder serviceOrder, PaymentMethod paymentMethod) throws Exception {
        Transaction transaction = mTransactionHelper.getById(serviceOrder.getTransactionId());
        // Stores the establishment-level method id, not the primitive id that payServiceOrder
        // checks.
        transaction.setPaymentMethodId(paymentMethod.getEstablishmentPaymentMethodId());

        // The fee is the order total times the receiving percentage, negated. For example, a total
        // of 40.0 + 10.0 with a fee of 2.5 gives 50.0 * -1 * 0.025 = -1.25.
        double fee = (serviceOrder.getAmount() + serviceOrder.getAmountServices()) * (-1) * (paymentMethod.getReceivingFee() / 100.0);
        return mTransactionHelper.changePaymentType(transaction, paymentMethod, fee);
    }

    @Override
    public int fetchPaymentMethodId(ServiceOrder serviceOrder) {
        // Returned only when the transaction lookup throws; otherwise the stored method id is
        // returned.
        int paymentMethodId = -1;
        try {
            Transaction transaction = mTransactionHelper.getById(serviceOrder.getTransactionId());
            return transaction.getPaymentMethodId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentMethodId;
    }

    @Override
    public void updateVehicle(Vehicle vehicle) {
        mVehicleHelper.createOrUpdateVehicle(vehicle);
    }

    @Override
    public Transaction fetchTransactionById(String transactionId) throws Exception {
        return mTransactionHelper.getById(transactionId);
    }

    @Override
    public int updateTransaction(Transaction transaction) throws Exception {
        return mTransactionHelper.update(transaction);
    }

    /**
     * Must be called before payServiceOrder takes the LIO card branch.
     */
    public void setOrderManagerHelper(OrderManagerHelper orderManagerHelper) {
        mOrderManagerHelper = orderManagerHelper;
    }
}
