/*
 * Pairs a cashier with the text of its last sync time, both exposed to Gson and changed only
 * through their setters.
 */
package br.com.selrino.gestor.model.dto.sucess;

import br.com.selrino.gestor.model.Cashier;

import com.google.gson.annotations.Expose;

public class CashierData {
    @Expose
    private Cashier cashier;
    @Expose
    private String lastSync;

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public Cashier getCashier() {
        return cashier;
    }

    public void setCashier(Cashier cashier) {
        this.cashier = cashier;
    }

}
