/*
 * Single no-argument callback for observers of vehicle changes.
 */
package br.com.selrino.gestor.observers;

public interface VehicleChangeObserver {

    void onVehicleChange();
}
