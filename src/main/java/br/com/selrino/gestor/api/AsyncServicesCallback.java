/*
 * Receives a request's result through onLoaded, or its failure through onError.
 */
package br.com.selrino.gestor.api;

public interface AsyncServicesCallback<T> {

    void onLoaded(T result);

    void onError(Throwable error);
}
