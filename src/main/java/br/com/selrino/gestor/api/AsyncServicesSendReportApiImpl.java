/*
 * Posts a sync debug string for a user and establishment through the send-report adapter, off the
 * main thread. It reports the SendReportResponse or the error to the callback on the Android main
 * thread.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.SendReportResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AsyncServicesSendReportApiImpl implements AsyncServicesSendReportApi {
    @Override
    public Disposable sendReport(int userId, int establishmentId, String syncDebug,
                                 AsyncServicesCallback<SendReportResponse> asyncServicesCallback) {
        // The callback methods run on the main thread because callService applies observeOn, and
        // disposing stops them.
        return callService(userId, establishmentId, syncDebug)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<SendReportResponse> callService(int userId, int establishmentId, String syncDebug) {
        return ServiceFactory.createJumpAdapter(SendReportApi.class)
                .sendReport(userId, establishmentId, syncDebug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
