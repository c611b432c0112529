package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.SendReportResponse;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesSendReportApi {

    /**
     * Takes userId before establishmentId. syncDebug is passed on unchecked.
     */
    Disposable sendReport(int userId, int establishmentId, String syncDebug,
                          AsyncServicesCallback<SendReportResponse> asyncServicesCallback);

}
