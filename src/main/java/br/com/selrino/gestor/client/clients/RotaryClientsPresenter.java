/*
 * Presenter for the rotary-clients tab. start synchronously loads the rotary clients from
 * ClientHelper and sets the view's progress, empty and list states. The constructor registers the
 * presenter on the view.
 */
package br.com.selrino.gestor.client.clients;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.model.Client;

import java.util.List;

public class RotaryClientsPresenter implements RotaryClientsContract.Presenter {

    private RotaryClientsContract.View mView;
    private ClientHelper mClientHelper;

    public RotaryClientsPresenter(RotaryClientsContract.View view, ClientHelper clientHelper) {
        mView = view;
        mClientHelper = clientHelper;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        fetchAllRotaryClients();
    }

    private void fetchAllRotaryClients() {
        try {
            List<Client> clients = mClientHelper.getAllRotaryClients();

            // A null result changes nothing, so the progress stays visible. With two clients, the
            // progress and empty view are hidden and both are added.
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
