/*
 * Looks up an address for a postal code through the adapter built by ServiceFactory and reports
 * the outcome to a callback. The request runs on the RxJava io scheduler, and its result or error
 * is delivered on the Android main thread.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.single.AddressViaCep;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AsyncServicesViaCepApiImpl implements AsyncServicesViaCepApi{

    /**
     * Keep the returned Disposable and dispose it when the result is no longer wanted. Disposing
     * stops the callback from being called after the screen has gone.
     */
    public Disposable searchZipCode(String zipCode, AsyncServicesCallback<AddressViaCep> callback){

        return this.callServiceSearchZipCode(zipCode).subscribe(
                callback::onLoaded,
                callback::onError
        );
    }


    private Observable<AddressViaCep> callServiceSearchZipCode(String zipCode) {

        //Invoke rxJava
        return ServiceFactory.createCepAdapter()
                .getCep(zipCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }




}
