/*
 * Asks the invoice adapter to send a receipt for a client and an invoice to an email address. The
 * request runs on the io scheduler, and the callback reports on the Android main thread.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.InvoiceResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AsyncServicesInvoiceApiImpl implements AsyncServicesInvoiceApi {
    @Override
    public Disposable sendReceipt(int userId, int establishmentId, String clientId, String invoiceId, String email, AsyncServicesCallback<InvoiceResponse> asyncServicesCallback) {
        // The returned Disposable cancels the pending request. After disposal, neither callback
        // method runs.
        return callService(userId, establishmentId, clientId, invoiceId, email)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    /**
     * Returns the Observable without subscribing to it, and sendReceipt attaches the callback's
     * two methods to it.
     */
    private Observable<InvoiceResponse> callService(int userId, int establishmentId, String clientId, String invoiceId, String email) {
        // The client id, invoice id and email are passed as given. Nothing here checks them for
        // null or empty.
        return ServiceFactory.createJumpAdapter(InvoiceApi.class)
                .sendReceipt(userId, establishmentId, clientId, invoiceId, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
