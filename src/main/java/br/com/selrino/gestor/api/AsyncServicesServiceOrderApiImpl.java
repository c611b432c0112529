/*
 * Sends service-order receipts and syncs service orders through the service-order adapter. Each
 * public method subscribes the callback to an Observable built by a private helper. That helper
 * gets an adapter from ServiceFactory, runs the call on the io scheduler and observes on the
 * Android main thread. The two methods are independent, and neither needs the other to run first.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.ServiceOrderResponse;
import br.com.selrino.gestor.model.dto.sucess.SyncServiceOrderResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONArray;

public class AsyncServicesServiceOrderApiImpl implements AsyncServicesServiceOrderApi {

    @Override
    public Disposable sendReceipt(int userId, int establishmentId, Map<String, String> params, AsyncServicesCallback<ServiceOrderResponse> asyncServicesCallback) {
        // This method passes params along without copying it, and the returned Disposable cancels
        // delivery to the callback.
        return callSendReceipt(userId, establishmentId, params)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);

    }

    @Override
    public Disposable syncServiceOrder(int userId, int establishmentId, String lastSync, JSONArray arrayServiceOrder, AsyncServicesCallback<SyncServiceOrderResponse> asyncServicesCallback) {
        // Arguments keep the interface order: userId, establishmentId, lastSync, then the list.
        return callSyncServiceOrder(userId, establishmentId, lastSync,arrayServiceOrder)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<ServiceOrderResponse> callSendReceipt(int userId, int establishmentId, Map<String, String> params) {
        return ServiceFactory.createJumpAdapter(ServiceOrderApi.class)
                .sendReceipt(userId, establishmentId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks ServiceFactory for the adapter on every call and keeps no field. Concurrent sync and
     * receipt calls therefore share no state in this class.
     */
    private Observable<SyncServiceOrderResponse> callSyncServiceOrder(int userId, int establishmentId, String lastSync, JSONArray arrayServiceOrder) {
        return ServiceFactory.createJumpAdapter(ServiceOrderApi.class)
                .syncServiceOrder(userId, establishmentId, lastSync,arrayServiceOrder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
