/*
 * Retrofit declaration that fetches one reservation by its protocol string for a user and
 * establishment. It is a GET with all three values in the path.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.ReservationResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ReservationApi {

    /**
     * The protocol is URL-encoded into its path segment, and a null protocol makes Retrofit throw
     * when the request is built.
     */
    @GET("{userId}/establishment/{establishmentId}/reservations/protocol/{protocol}")
    Observable<ReservationResponse> getReservation(@Path("userId") Integer userId,
                                                    @Path("establishmentId") Integer establishmentId,
                                                    @Path("protocol") String protocol);

}
