/*
 * Declares the plate sync request for a user and establishment, answered with a PlatesResponse
 * through the callback.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.PlatesResponse;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesPlateApi {

    /**
     * userId comes before establishmentId here.
     */
    Disposable plateSync(int userId, int establishmentId, AsyncServicesCallback<PlatesResponse> asyncServicesCallback);
}
