/*
 * Retrofit declaration that registers a new card. It is a form-encoded POST to {userId}/cards/new
 * that carries the card code and establishment id, and the reply arrives as an Observable of
 * NewCardResponse.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.NewCardResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CardApi {

    @FormUrlEncoded
    @POST("{userId}/cards/new")
    Observable<NewCardResponse> newCard(@Path("userId") Integer userId,
                                        @Field("cardCode") Integer cardCode,
                                        @Field("establishmentId") Integer establishmentId);

}
