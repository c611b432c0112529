/*
 * Retrofit declarations for service orders, both form-encoded POSTs scoped by user and
 * establishment ids. One sends a JSONArray of orders to the sync endpoint, and the other asks the
 * server to send a receipt using whatever fields the caller supplies.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.ServiceOrderResponse;
import br.com.selrino.gestor.model.dto.sucess.SyncServiceOrderResponse;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONArray;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ServiceOrderApi {

    /**
     * The form field name is the singular arrayServiceOrder, and the server receives it exactly as
     * written. The array is sent as its string form in that one field.
     */
    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/serviceorders/sync")
    Observable<SyncServiceOrderResponse> syncServiceOrder(@Path("userId") Integer userId,
                                                          @Path("establishmentId") Integer establishmentId,
                                                          @Field("lastSync") String lastSync,
                                                          @Field("arrayServiceOrder") JSONArray arrayServiceOrder);

    /**
     * Each map entry becomes one form field, which lets callers choose the receipt fields freely.
     * Retrofit throws IllegalArgumentException if the map is null or contains a null key or value,
     * so filter nulls out first.
     */
    @FormUrlEncoded
    @POST("{userId}/establishment/{establishmentId}/serviceorders/receipt/send")
    Observable<ServiceOrderResponse> sendReceipt(@Path("userId") Integer userId,
                                                 @Path("establishmentId") Integer establishmentId,
                                                 @FieldMap Map<String, String> fields);

}
