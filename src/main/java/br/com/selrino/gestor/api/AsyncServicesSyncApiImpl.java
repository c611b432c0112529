package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sync.AutomaticSyncResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

/**
 * Each sync call runs on the I/O scheduler and delivers its result on the main thread.
 */
public class AsyncServicesSyncApiImpl implements AsyncServicesSyncApi {

    @Override
    public Disposable initialSync(int id, int placeId, int placeTypeId, AsyncServicesCallback<SyncResponse> asyncServicesCallback) {
        // Subscribes at once. Dispose the returned handle to drop a late callback.
        return callServiceToInitialSync(id, placeId, placeTypeId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable manualSync(int placeId, int placeTypeId, AsyncServicesCallback<SyncResponse> asyncServicesCallback) {
        return callServiceToManualSync(placeId, placeTypeId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable automaticSync(int placeId, int userId, int cashierId, int receiptSubgroupHtmlId, String uniqueIdentifier, JSONArray sessions, JSONArray totals, JSONArray cancellations, JSONArray upcoming, JSONArray confirmations, JSONArray cashiers, JSONArray pause, JSONArray complaints, AsyncServicesCallback<AutomaticSyncResponse> asyncServicesCallback) {
        // Arguments go on in declared order, with the JSONArrays passed as the same objects.
        return callServiceToAutomaticSync(placeId, userId, cashierId, receiptSubgroupHtmlId,
                uniqueIdentifier, sessions, totals, cancellations, upcoming, confirmations,
                cashiers, pause, complaints)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable oldSync(int placeId, AsyncServicesCallback<SyncResponse> asyncServicesCallback) {
        return callServiceToOldSync(placeId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<SyncResponse> callServiceToInitialSync(int id, int placeId, int placeTypeId) {
        // initialSync, automaticSync and oldSync use createJumpSyncAdapter. Only manualSync uses
        // createJumpAdapter, so keep that split when adding or moving a call.
        return ServiceFactory.createJumpSyncAdapter(SyncApi.class)
                .initialSync(id, placeId, placeTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<SyncResponse> callServiceToManualSync(int placeId, int placeTypeId) {
        // This is the one sync call built with createJumpAdapter instead of createJumpSyncAdapter.
        return ServiceFactory.createJumpAdapter(SyncApi.class)
                .manualSync(placeId, placeTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<AutomaticSyncResponse> callServiceToAutomaticSync(int placeId, int userId, int cashierId, int receiptSubgroupHtmlId, String uniqueIdentifier, JSONArray sessions, JSONArray totals, JSONArray cancellations, JSONArray upcoming, JSONArray confirmations, JSONArray cashiers, JSONArray pause, JSONArray complaints) {
        // The order must match SyncApi.automaticSync. The call passes thirteen values through
        // unchanged.
        return ServiceFactory.createJumpSyncAdapter(SyncApi.class)
                .automaticSync(placeId, userId, cashierId, receiptSubgroupHtmlId, uniqueIdentifier,
                        sessions, totals, cancellations, upcoming,
                        confirmations, cashiers, pause, complaints)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<SyncResponse> callServiceToOldSync(int placeId) {
        // Built with createJumpSyncAdapter, like initialSync.
        return ServiceFactory.createJumpSyncAdapter(SyncApi.class)
                .oldSync(placeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
