/*
 * Declares the two sides of the add or edit recurring client screen. The view takes address
 * results, error messages, progress state and address clearing. The presenter runs the zip-code
 * lookup and the client, vehicle, invoice, plate, price and card-code reads and writes. The
 * activity builds the presenter with the fragment as its view.
 */
package br.com.selrino.gestor.client.addeditrecurring;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.AddressViaCep;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface AddEditRecurringClientContract {

	interface View extends BaseView<Presenter> {
		void setAddress(AddressViaCep address);
		void showErrorMessage(String message);
		void showProgress(boolean active);
		void clearAddressFields();
	}

	interface Presenter extends BasePresenter {
		void searchZipCode(String zipCode);
		void clearSubscriptions();
		/**
		 * The returned ORMLite status tells whether a row was created or updated and how many
		 * lines changed.
		 */
		Dao.CreateOrUpdateStatus createRecurringClient(Client client);
		/**
		 * Declared to throw any Exception, so every caller must catch or rethrow it.
		 */
		Dao.CreateOrUpdateStatus createVehicle(Vehicle vehicle) throws Exception;

        /**
         * Takes both the email and the clientId, not only the email.
         */
        String fetchClientByEmail(String email, String clientId);
        /**
         * The userId is passed as an int.
         */
        int createClientInvoice(Client client, int userId);
        List<String> fetchAllPlates();
        List<String> getAllPricesList();
        Client searchClientByCode(int cardCode);
    }
}
