/*
 * One service-order change record from a sync payload, carrying the order, its id, a situation id
 * and int flags exposed as booleans.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.ServiceOrder;

import com.google.gson.annotations.Expose;

public class ServiceOrderSyncData {

    @Expose
    private int createUpdate;

    @Expose
    private int remove;

    @Expose
    private ServiceOrder serviceOrder;

    @Expose
    private String serviceOrderId;

    /**
     * A plain int, so a missing key gives 0 rather than null.
     */
    @Expose
    private int situationId;

    @Expose
    private int sync;

    /**
     * Flags read true only for the exact value 1.
     */
    public boolean isSync() {
        return sync == 1;
    }

    public boolean isRemove() {
        return remove == 1;
    }

    public boolean isCreateUpdate() {
        return createUpdate == 1;
    }

    public String getId() {
        return serviceOrderId;
    }

    public int getSituationId() {
        return situationId;
    }

    public ServiceOrder getServiceOrder() {
        return serviceOrder;
    }
}
