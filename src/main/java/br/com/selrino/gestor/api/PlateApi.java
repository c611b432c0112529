/*
 * Retrofit declaration that fetches the plates of an establishment for a user. It is a GET with
 * both ids in the path and no body, and it returns an Observable of PlatesResponse.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.PlatesResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PlateApi {

    @GET("{userId}/establishment/{establishmentId}/plates")
    Observable<PlatesResponse> platesSync(@Path("userId") Integer userId,
                                          @Path("establishmentId") Integer establishmentId);

}
