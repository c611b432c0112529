/*
 * One transaction change record from a sync payload: the transaction, its id and three int flags
 * turned into booleans by the getters.
 */
package br.com.selrino.gestor.model.dto.sync;

import br.com.selrino.gestor.model.Transaction;

import com.google.gson.annotations.Expose;

public class TransactionSyncData {

    @Expose
    private int createUpdate;

    @Expose
    private int remove;

    @Expose
    private int sync;

    @Expose
    private Transaction transaction;

    @Expose
    private String transactionId;

    /**
     * Returns true only when sync equals 1; 0, which an absent key leaves, and every other value
     * give false.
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
        return transactionId;
    }

    public Transaction getTransaction() {
        return transaction;
    }
}
