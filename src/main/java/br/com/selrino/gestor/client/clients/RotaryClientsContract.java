/*
 * Contract pairing the rotary-clients list view, which shows clients, an empty state or progress,
 * with a presenter that adds nothing beyond BasePresenter.
 */
package br.com.selrino.gestor.client.clients;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;

import java.util.List;

public interface RotaryClientsContract {

    interface View extends BaseView<Presenter> {

        void addItems(List<Client> clients);

        void showEmptyView(boolean show);

        void showProgress(boolean show);
    }

    interface Presenter extends BasePresenter {
    }
}
