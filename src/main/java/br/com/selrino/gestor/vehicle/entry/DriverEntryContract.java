/*
 * Contract between the driver form view and its presenter. The view is told when a save succeeds,
 * and the presenter creates clients and looks them up by email or document for a given client id.
 */
package br.com.selrino.gestor.vehicle.entry;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;

public interface DriverEntryContract {

    interface View extends BaseView<Presenter> {
        void showSuccessMessage();
    }

    interface Presenter extends BasePresenter {
        void createClient(Client client);

        String fetchClientByEmail(String email, String clientId);

        String fetchClientByDocument(String document, String clientId);
    }

}
