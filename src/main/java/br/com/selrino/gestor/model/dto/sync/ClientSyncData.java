/*
 * One client change record from a sync payload: the client, its id and three int flags that the
 * getters turn into booleans.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.Client;

import com.google.gson.annotations.Expose;

public class ClientSyncData {

    @Expose
    private Client client;

    @Expose
    private String clientId;

    @Expose
    private int createUpdate;

    @Expose
    private int remove;

    @Expose
    private int sync;

    /**
     * Only the value 1 counts as true; 0, a missing key (read as 0) or any other number gives
     * false.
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
        return clientId;
    }

    public Client getClient() {
        return client;
    }
}
