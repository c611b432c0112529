/*
 * Looks up a reservation by protocol through the reservation adapter. The request runs on the io
 * scheduler, and the callback runs on the Android main thread.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.ReservationResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AsyncServicesReservationApiImpl implements AsyncServicesReservationApi {
    @Override
    public Disposable fetchReservation(int userId, int establishmentId, String protocol,
                                       AsyncServicesCallback<ReservationResponse> asyncServicesCallback) {
        // Subscribing with both consumers sends any stream error to onError, and the returned
        // Disposable lets the caller cancel.
        return callServiceToReservation(userId, establishmentId, protocol)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<ReservationResponse> callServiceToReservation(int userId, int establishmentId, String protocol) {
        // The public name is fetchReservation, but the adapter method is getReservation. The
        // arguments stay in the order userId, establishmentId, protocol.
        return ServiceFactory.createJumpAdapter(ReservationApi.class)
                .getReservation(userId, establishmentId, protocol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
