/*
 * Sends a new-card request off the main thread and delivers the response to a callback on the
 * Android main thread. newCard subscribes to the Observable that callServiceToNewCard builds.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.NewCardResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AsyncServicesCardApiImpl implements AsyncServicesCardApi {
    @Override
    public Disposable newCard(int userId, int cardCode, int establishmentId, AsyncServicesCallback<NewCardResponse> asyncServicesCallback) {
        // Subscribing starts the request, and disposing the returned Disposable stops the
        // callbacks. Errors go to onError instead of being thrown.
        return callServiceToNewCard(userId, cardCode, establishmentId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<NewCardResponse> callServiceToNewCard(int userId, int cardCode, int establishmentId) {
        return ServiceFactory.createJumpAdapter(CardApi.class)
                .newCard(userId, cardCode, establishmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
