/*
 * Retrofit declaration that asks the server to send an invoice receipt to an e-mail address. It is
 * a form-encoded POST scoped by user, establishment, client and invoice ids.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.InvoiceResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface InvoiceApi {

    /**
     * clientId and invoiceId are Strings placed in path segments. Retrofit URL-encodes path values
     * by default, so a '/' inside an id is escaped and does not add a segment.
     */
    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/clients/{clientId}/invoices/{invoiceId}/send")
    Observable<InvoiceResponse> sendReceipt(@Path("userId") Integer userId,
                                            @Path("establishmentId") Integer establishmentId,
                                            @Path("clientId") String clientId,
                                            @Path("invoiceId") String invoiceId,
                                            @Field("email") String email);

}
