/*
 * Retrofit declarations for opening and closing a cashier at an establishment. Both are
 * form-encoded POSTs with the user and establishment ids in the path. Each returns a cold
 * Observable, so Retrofit sends nothing until it is subscribed, and subscribing twice sends the
 * request twice.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.CloseCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.OpenCashierResponse;

import io.reactivex.Observable;

import org.json.JSONArray;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CashierApi {

    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/cashiers/new")
    Observable<OpenCashierResponse> openCashier(@Path("userId") Integer userId,
                                                @Path("establishmentId") Integer establishmentId,
                                                @Field("openingAmount") Double openingAmount);

    /**
     * Closing sends the pending data together with the close request. With form encoding, Retrofit
     * turns each JSONArray into one field through its string converter, which is normally
     * toString(), so each array travels as a single JSON text value. A null array or count is left
     * out of the body. The cashierId path value must not be null, because Retrofit throws when it
     * builds a path with a null parameter.
     */
    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/cashiers/{cashierId}/close")
    Observable<CloseCashierResponse> closeCashier(@Path("userId") Integer userId,
                                                  @Path("establishmentId") Integer establishmentId,
                                                  @Path("cashierId") Integer cashierId,
                                                  @Field("accountId") Integer accountId,
                                                  @Field("closingObservation") String closingObservation,
                                                  @Field("closingPrintAbstract") String closingPrintAbstract,
                                                  @Field("amount") Double amount,
                                                  @Field("lastSync") String lastSync,
                                                  @Field("arrayServiceOrders") JSONArray arrayServiceOrders,
                                                  @Field("arrayClients") JSONArray arrayClients,
                                                  @Field("arrayInvoices") JSONArray arrayInvoices,
                                                  @Field("arrayTransactions") JSONArray arrayTransactions,
                                                  @Field("arrayReservations") JSONArray arrayReservations,
                                                  @Field("serviceOrderCount") Integer serviceOrderCount,
                                                  @Field("rpsCount") Integer rpsCount);

}
