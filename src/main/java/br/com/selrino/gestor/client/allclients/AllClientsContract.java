/*
 * Contract pairing the all-clients list view, which shows clients, an empty state or progress,
 * with its presenter, which saves a client or vehicle and returns ORMLite's create-or-update
 * status.
 */
package br.com.selrino.gestor.client.allclients;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Vehicle;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface AllClientsContract {

    interface View extends BaseView<Presenter> {

        void addItems(List<Client> clients);

        void showEmptyView(boolean show);

        void showProgress(boolean show);
    }

    interface Presenter extends BasePresenter {

        Dao.CreateOrUpdateStatus updateClient(Client client);

        Dao.CreateOrUpdateStatus createVehicle(Vehicle vehicle);
    }
}
