package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sync.AutomaticSyncResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

/**
 * Sync calls return either a full SyncResponse or an AutomaticSyncResponse.
 */
public interface AsyncServicesSyncApi {
    Disposable initialSync(int id, int placeId, int placeTypeId, AsyncServicesCallback<SyncResponse> asyncServicesCallback);

    /**
     * Unlike initialSync, this takes no user id.
     */
    Disposable manualSync(int placeId, int placeTypeId, AsyncServicesCallback<SyncResponse> asyncServicesCallback);

    /**
     * Takes placeId before userId. The many int and JSONArray parameters compile even if two are
     * swapped.
     */
    Disposable automaticSync(int placeId, int userId, int cashierId, int receiptSubgroupHtmlId,
                             String uniqueIdentifier, JSONArray sessions, JSONArray totals,
                             JSONArray cancellations, JSONArray upcoming, JSONArray confirmations, JSONArray cashiers, JSONArray pause,
                             JSONArray complaints, AsyncServicesCallback<AutomaticSyncResponse> asyncServicesCallback);

    /**
     * Needs only the place id.
     */
    Disposable oldSync(int placeId, AsyncServicesCallback<SyncResponse> asyncServicesCallback);
}
