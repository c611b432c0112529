/*
 * Declares two service-order requests: a receipt send built from a string map, and a sync that
 * carries lastSync and a JSONArray of service orders. Each returns a Disposable.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.ServiceOrderResponse;
import br.com.selrino.gestor.model.dto.sucess.SyncServiceOrderResponse;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.json.JSONArray;

public interface AsyncServicesServiceOrderApi {

    /**
     * params is a String-to-String map that is handed whole to the adapter.
     */
    Disposable sendReceipt(int userId, int establishmentId, Map<String, String> params, AsyncServicesCallback<ServiceOrderResponse> asyncServicesCallback);

    /**
     * arrayServiceOrder goes out as the JSONArray object given.
     */
    Disposable syncServiceOrder(int userId, int establishmentId, String lastSync, JSONArray arrayServiceOrder, AsyncServicesCallback<SyncServiceOrderResponse> asyncServicesCallback);
}
