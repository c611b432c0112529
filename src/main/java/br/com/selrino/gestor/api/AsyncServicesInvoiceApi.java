package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.InvoiceResponse;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesInvoiceApi {

    /**
     * Takes placeId before id, the reverse of the card and cashier calls.
     */
    Disposable sendReceipt(int placeId, int id, String emailSubject, String emailBody, String clientEmail, AsyncServicesCallback<InvoiceResponse> asyncServicesCallback);

}
