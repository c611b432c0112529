/*
 * Two no-argument callbacks that an observer implements to hear when automatic sync and its worker
 * finish.
 */
package br.com.selrino.gestor.observers;

public interface AutomaticSyncObserver {

    void onSyncFinish();

    void onSyncWorkerFinish();
}
