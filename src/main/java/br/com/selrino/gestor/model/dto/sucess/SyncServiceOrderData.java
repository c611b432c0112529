/*
 * Reads the list of service orders sent during sync. The list is null when the JSON lacks the
 * serviceOrder key.
 */
package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.dto.sync.ServiceOrderSyncData;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SyncServiceOrderData {
    @Expose
    private List<ServiceOrderSyncData> serviceOrder;

    public List<ServiceOrderSyncData> getServiceOrder() {
        return serviceOrder;
    }
}
