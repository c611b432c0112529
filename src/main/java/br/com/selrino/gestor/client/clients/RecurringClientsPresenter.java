/*
 * Presenter for the recurring-clients tab. start synchronously loads the recurring clients from
 * ClientHelper and sets the view's progress, empty and list states. The constructor registers the
 * presenter on the view.
 */
package br.com.selrino.gestor.client.clients;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.model.Client;

import java.util.List;

public class RecurringClientsPresenter implements RecurringClientsContract.Presenter {

    private RecurringClientsContract.View mView;
    private ClientHelper mClientHelper;

    public RecurringClientsPresenter(RecurringClientsContract.View view, ClientHelper clientHelper) {
        mView = view;
        mClientHelper = clientHelper;

        view.setPresenter(this);
    }

    @Override
    public void start() {
        fetchAllRecurringClients();
    }

    private void fetchAllRecurringClients() {
        try {
            List<Client> clients = mClientHelper.getAllRecurringClients();

            // A null result changes nothing, so the progress stays visible. An empty list hides
            // the progress and shows the empty view.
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
