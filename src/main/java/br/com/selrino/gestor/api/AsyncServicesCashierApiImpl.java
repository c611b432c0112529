/*
 * Opens and closes a cashier through the remote cashier adapter, and each public method pairs with
 * a private builder. The builder gets an adapter from ServiceFactory, runs the request on the io
 * scheduler and moves the result to the Android main thread. The public method subscribes and
 * hands the outcome to the callback. The caller keeps the returned Disposable to cancel before the
 * callback fires.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.CloseCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.OpenCashierResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

public class AsyncServicesCashierApiImpl implements AsyncServicesCashierApi {

    @Override
    public Disposable openCashier(int userId, int establishmentId, double openingAmount, AsyncServicesCallback<OpenCashierResponse> asyncServicesCallback) {
        // openingAmount is a primitive double, so an opening amount is always sent, unlike the
        // nullable amount on close.
        return callServiceToOpenCashier(userId, establishmentId, openingAmount)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable closeCashier(int userId, int establishmentId, int cashierId, int accountId, String closingObservation, String closingPrintAbstract, Double amount, String lastSync, JSONArray arrayServiceOrders, JSONArray arrayClients, JSONArray arrayInvoices, JSONArray arrayTransactions, JSONArray arrayReservations, int serviceOrderCount, int rpsCount, AsyncServicesCallback<CloseCashierResponse> asyncServicesCallback) {
        // All fifteen values go on in the order declared, and amount passes through
        // unchanged, null included.
        return callServiceToCloseCashier(userId, establishmentId, cashierId, accountId, closingObservation, closingPrintAbstract, amount, lastSync, arrayServiceOrders, arrayClients, arrayInvoices, arrayTransactions, arrayReservations, serviceOrderCount, rpsCount)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    /**
     * The adapter call takes userId, establishmentId and openingAmount, in the same order as the
     * public signature.
     */
    private Observable<OpenCashierResponse> callServiceToOpenCashier(int userId, int establishmentId, double openingAmount) {
        return ServiceFactory.createJumpAdapter(CashierApi.class)
                .openCashier(userId, establishmentId, openingAmount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes closeCashier's fifteen values without the callback and passes them by position. The
     * five JSONArrays go in this order: service orders, clients, invoices, transactions and
     * reservations.
     */
    private Observable<CloseCashierResponse> callServiceToCloseCashier(int userId, int establishmentId, int cashierId, int accountId,
                                                                       String closingObservation, String closingPrintAbstract, Double amount, String lastSync,
                                                                       JSONArray arrayServiceOrders, JSONArray arrayClients, JSONArray arrayInvoices,
                                                                       JSONArray arrayTransactions, JSONArray arrayReservations, int serviceOrderCount, int rpsCount) {
        // subscribeOn puts the network work on the io pool, and observeOn keeps onLoaded and
        // onError on the main thread, so the callback may touch UI.
        return ServiceFactory.createJumpAdapter(CashierApi.class)
                .closeCashier(userId, establishmentId, cashierId, accountId, closingObservation, closingPrintAbstract, amount, lastSync,
                        arrayServiceOrders, arrayClients, arrayInvoices, arrayTransactions,
                        arrayReservations, serviceOrderCount, rpsCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
