/*
 * Retrofit declaration that uploads a debug report as a single form field, syncDebug. Here the
 * path begins with debugs/send and ends with the user and establishment ids, while most other
 * endpoints start with the user id.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.SendReportResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SendReportApi {

    @FormUrlEncoded
    @POST("debugs/send/{userId}/{establishmentId}")
    Observable<SendReportResponse> sendReport(@Path("userId") Integer userId,
                                              @Path("establishmentId") Integer establishmentId,
                                              @Field("syncDebug") String syncDebug);

}
