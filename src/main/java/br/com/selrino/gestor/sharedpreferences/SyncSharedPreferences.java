/*
 * Keeps sync bookkeeping in a private SharedPreferences file named "sync": the last sync marker,
 * an idle flag for the service, a previous user id, a pending service-order flag and a count of
 * unsynced items. Every setter writes with commit through the single editor made in the
 * constructor, so each value is on disk before the call returns. Each getter falls back to a fixed
 * default when the key is absent.
 */
package br.com.selrino.gestor.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SyncSharedPreferences {

    private final String SYNC = "sync";
    private final String LAST_SYNC = "last_sync";
    private final String SERVICE_IDLE_STATE = "service_idle_state";
    private final String OLD_USER_ID = "old_user_id";
    private final String SYNC_SERVICE_ORDER = "sync_service_order";
    /**
     * Defaults returned when the keys were never written: an empty last sync, no pending
     * service-order sync and old user id 0.
     */
    private final String NO_LAST_SYNC = "";
    private final Boolean NO_SYNC = false;
    private final Integer NO_OLD_USER_ID = 0;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public static final String NON_SYNC_COUNTER_KEY = "NON_SYNC_COUNTER_KEY";

    public SyncSharedPreferences(Context context) {
        this.mSharedPreferences =
                context.getSharedPreferences(SYNC, Context.MODE_PRIVATE);

        this.mEditor = mSharedPreferences.edit();
    }

    public void setLastSync(String lastSync) {
        this.mEditor.putString(LAST_SYNC, lastSync);
        this.mEditor.commit();
    }

    public String getLastSync() {
        return this.mSharedPreferences.getString(LAST_SYNC, this.NO_LAST_SYNC);
    }

    /**
     * False both when nothing was stored and when an empty string was stored.
     */
    public boolean hasLastSync(){
        return !TextUtils.isEmpty(this.getLastSync());
    }

    public void setOnIdleState() {
        this.mEditor.putBoolean(SERVICE_IDLE_STATE, true);
        this.mEditor.commit();
    }

    public void setOnActiveState() {
        this.mEditor.putBoolean(SERVICE_IDLE_STATE, false);
        this.mEditor.commit();
    }

    /**
     * Defaults to true, so the service reads as idle until setOnActiveState has been called.
     */
    public Boolean isOnIdleState() {
        return this.mSharedPreferences.getBoolean(SERVICE_IDLE_STATE, true);
    }

    public void setOldUserId(Integer oldUserId) {
        this.mEditor.putInt(OLD_USER_ID, oldUserId);
        this.mEditor.commit();
    }

    public Integer getOldUserId() {
        return this.mSharedPreferences.getInt(OLD_USER_ID, this.NO_OLD_USER_ID);
    }

    /**
     * Stores 0 instead of removing the key, so getOldUserId returns the same value as when it was
     * never set.
     */
    public void clearOldUserId() {
        this.mEditor.putInt(OLD_USER_ID, this.NO_OLD_USER_ID);
        this.mEditor.commit();
    }

    public void setSyncServiceOrder(boolean sync){
        this.mEditor.putBoolean(SYNC_SERVICE_ORDER, sync);
        this.mEditor.commit();
    }

    public boolean hasToSyncServiceOrder(){
        return this.mSharedPreferences.getBoolean(SYNC_SERVICE_ORDER, this.NO_SYNC);
    }

    public void setNonSyncCounter(int counter) {
        this.mEditor.putInt(NON_SYNC_COUNTER_KEY, counter);
        this.mEditor.commit();
    }

    /**
     * Returns 0 when the counter was never stored.
     */
    public int getNonSyncCounter() {
        return this.mSharedPreferences.getInt(NON_SYNC_COUNTER_KEY, 0);
    }
}
