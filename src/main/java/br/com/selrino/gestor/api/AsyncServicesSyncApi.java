package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sync.AutomaticSyncResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

/**
 * Sync calls return either a full SyncResponse or an AutomaticSyncResponse.
 */
public interface AsyncServicesSyncApi {
    Disposable initialSync(int userId, int establishmentId, int sessionId, AsyncServicesCallback<SyncResponse> asyncServicesCallback);

    /**
     * Unlike initialSync, this takes no session id.
     */
    Disposable manualSync(int userId, int establishmentId, AsyncServicesCallback<SyncResponse> asyncServicesCallback);

    /**
     * Takes userId before establishmentId. The many int and JSONArray parameters compile even if two are
     * swapped.
     */
    Disposable automaticSync(int userId, int establishmentId, int serviceOrderCount, int rpsCount,
                             String lastSync, JSONArray arrayServiceOrders, JSONArray arrayClients,
                             JSONArray arrayInvoices, JSONArray arrayTransactions, JSONArray arrayServiceOrdersLocal, JSONArray arrayInvoicesLocal, JSONArray arrayTransactionsLocal,
                             JSONArray arrayReservations, AsyncServicesCallback<AutomaticSyncResponse> asyncServicesCallback);

    /**
     * Needs only the user id.
     */
    Disposable oldSync(int userId, AsyncServicesCallback<SyncResponse> asyncServicesCallback);
}
