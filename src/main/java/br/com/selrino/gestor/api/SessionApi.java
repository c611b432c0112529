/*
 * Retrofit declarations that open and close a user session. Both POST to the same
 * user/{userId}/session path, so the two requests differ only in the form fields they send.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.SessionResponse;

import io.reactivex.Observable;

import org.json.JSONArray;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SessionApi {

    /**
     * The parameter order is establishmentId, then userId, while closeSession takes userId first.
     * Callers pass arguments by position, so swapping the two Integers would put the establishment
     * id in the path without any compile error.
     */
    @FormUrlEncoded
    @POST("user/{userId}/session")
    Observable<SessionResponse> openSession(@Field("establishmentId") Integer establishmentId,
                                            @Path("userId") Integer userId,
                                            @Field("dateTime") String dateTime,
                                            @Field("mode") String mode,
                                            @Field("versionName") String versionName);

    /**
     * Closing sends the same set of arrays and counts as closeCashier. Each JSONArray becomes one
     * text field through toString(), and null values are left out of the body. Here the path holds
     * only userId, while establishmentId and sessionId travel as form fields.
     */
    @FormUrlEncoded
    @POST("user/{userId}/session")
    Observable<SessionResponse> closeSession(@Path("userId") Integer userId,
                                             @Field("establishmentId") Integer establishmentId,
                                             @Field("sessionId") Integer sessionId,
                                             @Field("dateTime") String dateTime,
                                             @Field("mode") String mode,
                                             @Field("lastSync") String lastSync,
                                             @Field("arrayServiceOrders") JSONArray arrayServiceOrders,
                                             @Field("arrayClients") JSONArray arrayClients,
                                             @Field("arrayInvoices") JSONArray arrayInvoices,
                                             @Field("arrayTransactions") JSONArray arrayTransactions,
                                             @Field("arrayReservations") JSONArray arrayReservations,
                                             @Field("serviceOrderCount") Integer serviceOrderCount,
                                             @Field("rpsCount") Integer rpsCount);

}
