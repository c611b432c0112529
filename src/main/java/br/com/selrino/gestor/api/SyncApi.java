/*
 * Retrofit declarations that synchronise data between the app and the server. The automatic sync
 * posts local data as JSON arrays and has two forms on the same path: an Observable for reactive
 * use, and a Call that the caller runs with execute() or enqueue(). The manual, initial and
 * migration syncs are plain GETs that return SyncResponse. They carry no body and differ only in
 * their paths.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sync.AutomaticSyncResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;

import io.reactivex.Observable;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SyncApi {

    /**
     * Three of the arrays are sent twice, once as the plain field and once with the Local suffix,
     * as separate form fields. Every array is serialised by toString(), and a null array is left
     * out of the body. This variant sends no versionName, unlike automaticSyncSyncronous.
     */
    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/sync/automatic")
    Observable<AutomaticSyncResponse> automaticSync(@Path("userId") Integer userId,
                                                    @Path("establishmentId") Integer establishmentId,
                                                    @Field("serviceOrderCount") Integer serviceOrderCount,
                                                    @Field("rpsCount") Integer rpsCount,
                                                    @Field("lastSync") String lastSync,
                                                    @Field("arrayServiceOrders") JSONArray arrayServiceOrders,
                                                    @Field("arrayClients") JSONArray arrayClients,
                                                    @Field("arrayInvoices") JSONArray arrayInvoices,
                                                    @Field("arrayTransactions") JSONArray arrayTransactions,
                                                    @Field("arrayServiceOrdersLocal") JSONArray arrayServiceOrdersLocal,
                                                    @Field("arrayInvoicesLocal") JSONArray arrayInvoicesLocal,
                                                    @Field("arrayTransactionsLocal") JSONArray arrayTransactionsLocal,
                                                    @Field("arrayReservations") JSONArray arrayReservations);

    /**
     * This is the same endpoint and fields as automaticSync, plus versionName, but it returns a
     * Call. Running execute() blocks the thread and fails on the Android main thread. A Call can
     * be executed only once, so a retry needs clone().
     */
    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/sync/automatic")
    Call<AutomaticSyncResponse> automaticSyncSyncronous(@Path("userId") Integer userId,
                                                        @Path("establishmentId") Integer establishmentId,
                                                        @Field("versionName") String versionName,
                                                        @Field("serviceOrderCount") Integer serviceOrderCount,
                                                        @Field("rpsCount") Integer rpsCount,
                                                        @Field("lastSync") String lastSync,
                                                        @Field("arrayServiceOrders") JSONArray arrayServiceOrders,
                                                        @Field("arrayClients") JSONArray arrayClients,
                                                        @Field("arrayInvoices") JSONArray arrayInvoices,
                                                        @Field("arrayTransactions") JSONArray arrayTransactions,
                                                        @Field("arrayServiceOrdersLocal") JSONArray arrayServiceOrdersLocal,
                                                        @Field("arrayInvoicesLocal") JSONArray arrayInvoicesLocal,
                                                        @Field("arrayTransactionsLocal") JSONArray arrayTransactionsLocal,
                                                        @Field("arrayReservations") JSONArray arrayReservations);

    /**
     * A GET with only the ids in the path. Nothing local is sent, so the reply depends on the
     * server's state alone.
     */
    @GET("{userId}/establishment/{establishmentId}/sync/manual")
    Observable<SyncResponse> manualSync(@Path("userId") Integer userId,
                                        @Path("establishmentId") Integer establishmentId);

    /**
     * sessionId sits in the path, so it must not be null: Retrofit throws IllegalArgumentException
     * while building the URL.
     */
    @GET("{userId}/establishment/{establishmentId}/sync/initial/{sessionId}")
    Observable<SyncResponse> initialSync(@Path("userId") Integer userId,
                                         @Path("establishmentId") Integer establishmentId,
                                         @Path("sessionId") Integer sessionId);

    /**
     * The path holds only the user id, with no establishment, unlike the other sync calls here.
     */
    @GET("{userId}/migration")
    Observable<SyncResponse> oldSync(@Path("userId") Integer userId);

}
