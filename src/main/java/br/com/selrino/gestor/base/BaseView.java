/*
 * Screen side of the contract, which receives its presenter through setPresenter.
 */
package br.com.selrino.gestor.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
