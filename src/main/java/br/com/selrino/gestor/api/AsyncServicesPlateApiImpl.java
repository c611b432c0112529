/*
 * Fetches plate data for a user and establishment through the plate adapter's platesSync, off the
 * main thread. It hands the PlatesResponse to the callback on the Android main thread.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.PlatesResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AsyncServicesPlateApiImpl implements AsyncServicesPlateApi {
    @Override
    public Disposable plateSync(int userId, int establishmentId, AsyncServicesCallback<PlatesResponse> asyncServicesCallback) {
        // Keep the Disposable to stop delivery if the caller goes away before the response
        // arrives. A failure reaches onError.
        return callServiceToPlatesSync(userId, establishmentId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<PlatesResponse> callServiceToPlatesSync(int userId, int establishmentId) {
        return ServiceFactory.createJumpAdapter(PlateApi.class)
                .platesSync(userId, establishmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
