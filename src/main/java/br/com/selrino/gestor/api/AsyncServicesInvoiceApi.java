package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.InvoiceResponse;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesInvoiceApi {

    /**
     * Takes userId before establishmentId, like the card and cashier calls.
     */
    Disposable sendReceipt(int userId, int establishmentId, String clientId, String invoiceId, String email, AsyncServicesCallback<InvoiceResponse> asyncServicesCallback);

}
