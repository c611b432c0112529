/*
 * Declares a zip code lookup that returns the resulting AddressViaCep to the callback.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.single.AddressViaCep;

import io.reactivex.disposables.Disposable;

public interface AsyncServicesViaCepApi {

    Disposable searchZipCode(String zipCode, AsyncServicesCallback<AddressViaCep> asyncServicesCallback);

}
