/*
 * Presenter contract: start() begins its work; shares TAG and open/close constants.
 */
package br.com.selrino.gestor.base;

public interface BasePresenter {
    String TAG = "TAG";
    Integer CLOSE = 1;
    Integer OPEN = 0;
    void start();
}
