/*
 * Presenter for the all-clients list. start loads every client synchronously through ClientHelper
 * and sets the view's progress, empty and list states from the result. updateClient and
 * createVehicle forward to the helpers and return their status. The constructor registers the
 * presenter on the view.
 */
package br.com.selrino.gestor.client.allclients;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Vehicle;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public class AllClientsPresenter implements AllClientsContract.Presenter {

    private AllClientsContract.View mView;
    private ClientHelper mClientHelper;
    private VehicleHelper mVehicleHelper;

    public AllClientsPresenter(AllClientsContract.View view, ClientHelper clientHelper,
                               VehicleHelper vehicleHelper) {
        mView = view;
        mClientHelper = clientHelper;
        mVehicleHelper = vehicleHelper;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        fetchAllClients();
    }

    @Override
    public Dao.CreateOrUpdateStatus updateClient(Client client) {
        return mClientHelper.createOrUpdateClient(client);
    }

    @Override
    public Dao.CreateOrUpdateStatus createVehicle(Vehicle vehicle) {
        return mVehicleHelper.createOrUpdateVehicle(vehicle);
    }

    private void fetchAllClients() {
        try {
            List<Client> clients = mClientHelper.getAll();

            // A null result leaves the view untouched, so the progress stays visible. With 3
            // clients, the progress and empty view are hidden and the items are added; with 0, the
            // progress is hidden and the empty view is shown.
            if (clients != null) {
                mView.showProgress(false);
                mView.showEmptyView(false);

                if (!clients.isEmpty()) {
                    mView.addItems(clients);
                } else {
                    mView.showEmptyView(true);
                }
            }
        } catch (Exception e) {
            // Failures are printed, the progress is hidden and the empty view shown.
            e.printStackTrace();
            mView.showProgress(false);
            mView.showEmptyView(true);
        }
    }
}
