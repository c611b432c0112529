/*
 * Declares the new-card request: user, card code and establishment go in, and a Disposable comes
 * back for cancelling.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.NewCardResponse;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesCardApi {

    Disposable newCard(int userId, int cardCode, int establishmentId, AsyncServicesCallback<NewCardResponse> asyncServicesCallback);

}
