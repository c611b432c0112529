/*
 * Passes the driver form's requests to ClientHelper and reports back to the view. createClient
 * calls showSuccessMessage only when the helper's result says a client was created; otherwise the
 * view hears nothing. The fetch methods return the helper's string unchanged, and the fragment
 * treats any non-empty result as a duplicate.
 */
package br.com.selrino.gestor.vehicle.entry;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.model.Client;

public class DriverEntryPresenter implements DriverEntryContract.Presenter {

    private DriverEntryContract.View mView;
    private ClientHelper mClientHelper;

    public DriverEntryPresenter(
            DriverEntryContract.View view,
            ClientHelper clientHelper
    ) {
        mView = view;
        mClientHelper = clientHelper;

        mView.setPresenter(this);
    }

    @Override public void start() {}

    @Override
    public void createClient(Client client) {
        if (mClientHelper.createOrUpdateClient(client).isCreated()) mView.showSuccessMessage();
    }

    @Override
    public String fetchClientByEmail(String email, String clientId) {
        return mClientHelper.getClientByEmail(email, clientId);
    }

    @Override
    public String fetchClientByDocument(String cpfCnpj, String clientId) {
        return mClientHelper.getClientByDocument(cpfCnpj, clientId);
    }
}
