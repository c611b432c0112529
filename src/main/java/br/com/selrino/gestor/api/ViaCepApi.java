/*
 * Retrofit declaration for a ViaCep address lookup. It GETs ws/{cep}/json/ and maps the reply to
 * AddressViaCep.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.single.AddressViaCep;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ViaCepApi {

    @GET("ws/{cep}/json/")
    Observable<AddressViaCep> getCep(@Path("cep") String cep);

}
