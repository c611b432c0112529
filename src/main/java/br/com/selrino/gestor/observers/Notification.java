/*
 * Single-method callback that applies one notification to the observer it is given;
 * ObserversHandler calls it once per registered observer.
 */
package br.com.selrino.gestor.observers;

public interface Notification <T> {

    void notify(T observer);
}
