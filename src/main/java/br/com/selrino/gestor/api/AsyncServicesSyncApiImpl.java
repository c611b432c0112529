/*
 * Runs four kinds of sync against the remote sync service: initial, manual, automatic and old.
 * Each public method subscribes the callback to an Observable from its private builder. The
 * builder gets an adapter from ServiceFactory, puts the request on the io scheduler and delivers
 * the result on the Android main thread. initialSync, automaticSync and oldSync use
 * createJumpSyncAdapter, while manualSync uses createJumpAdapter. Results arrive as SyncResponse,
 * except for automaticSync, which yields AutomaticSyncResponse.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sync.AutomaticSyncResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

public class AsyncServicesSyncApiImpl implements AsyncServicesSyncApi {

    @Override
    public Disposable initialSync(int userId, int establishmentId, int sessionId, AsyncServicesCallback<SyncResponse> asyncServicesCallback) {
        // Passes sessionId as the third argument, after userId and establishmentId.
        return callServiceToInitialSync(userId, establishmentId, sessionId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable manualSync(int userId, int establishmentId, AsyncServicesCallback<SyncResponse> asyncServicesCallback) {
        // Returns the same response type as initialSync but takes no session id. It goes through
        // createJumpAdapter instead of the sync adapter.
        return callServiceToManualSync(userId, establishmentId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable automaticSync(int userId, int establishmentId, int serviceOrderCount, int rpsCount, String lastSync, JSONArray arrayServiceOrders, JSONArray arrayClients, JSONArray arrayInvoices, JSONArray arrayTransactions, JSONArray arrayServiceOrdersLocal, JSONArray arrayInvoicesLocal, JSONArray arrayTransactionsLocal, JSONArray arrayReservations, AsyncServicesCallback<AutomaticSyncResponse> asyncServicesCallback) {
        // Thirteen values go through in declared order: two ids, two counts, lastSync, and then
        // eight JSONArrays that end with reservations.
        return callServiceToAutomaticSync(userId, establishmentId, serviceOrderCount, rpsCount,
                lastSync, arrayServiceOrders, arrayClients, arrayInvoices, arrayTransactions, arrayServiceOrdersLocal,
                arrayInvoicesLocal, arrayTransactionsLocal, arrayReservations)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable oldSync(int userId, AsyncServicesCallback<SyncResponse> asyncServicesCallback) {
        // Sends only the user id; this is the only sync without an establishment id.
        return callServiceToOldSync(userId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<SyncResponse> callServiceToInitialSync(int userId, int establishmentId, int sessionId) {
        return ServiceFactory.createJumpSyncAdapter(SyncApi.class)
                .initialSync(userId, establishmentId, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses createJumpAdapter, so any difference in how ServiceFactory sets up the two adapters
     * affects manual sync alone.
     */
    private Observable<SyncResponse> callServiceToManualSync(int userId, int establishmentId) {
        return ServiceFactory.createJumpAdapter(SyncApi.class)
                .manualSync(userId, establishmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The three Local arrays sit between transactions and reservations. Keep this order in step
     * with SyncApi.automaticSync, because any JSONArray fits any JSONArray slot.
     */
    private Observable<AutomaticSyncResponse> callServiceToAutomaticSync(int userId, int establishmentId, int serviceOrderCount, int rpsCount, String lastSync, JSONArray arrayServiceOrders, JSONArray arrayClients, JSONArray arrayInvoices, JSONArray arrayTransactions, JSONArray arrayServiceOrdersLocal, JSONArray arrayInvoicesLocal, JSONArray arrayTransactionsLocal, JSONArray arrayReservations) {
        return ServiceFactory.createJumpSyncAdapter(SyncApi.class)
                .automaticSync(userId, establishmentId, serviceOrderCount, rpsCount, lastSync,
                        arrayServiceOrders, arrayClients, arrayInvoices, arrayTransactions,
                        arrayServiceOrdersLocal, arrayInvoicesLocal, arrayTransactionsLocal, arrayReservations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only userId, through the sync adapter.
     */
    private Observable<SyncResponse> callServiceToOldSync(int userId) {
        return ServiceFactory.createJumpSyncAdapter(SyncApi.class)
                .oldSync(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
