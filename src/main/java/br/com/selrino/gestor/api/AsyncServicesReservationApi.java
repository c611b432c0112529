package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.ReservationResponse;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesReservationApi {

    /**
     * protocol is forwarded as given. Nothing here checks it for null or empty.
     */
    Disposable fetchReservation(int userId, int establishmentId, String protocol,
                                AsyncServicesCallback<ReservationResponse> asyncServicesCallback);
}
