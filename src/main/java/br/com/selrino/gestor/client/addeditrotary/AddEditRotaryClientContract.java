/*
 * Pairs the view and presenter of the rotary-client add/edit screen. The presenter offers client,
 * price, plate and service lookups, saves, and the postal-code search. The view exposes the
 * outputs that search needs: progress, address fill, field clearing and error messages.
 */
package br.com.selrino.gestor.client.addeditrotary;

import androidx.annotation.NonNull;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.AddressViaCep;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface AddEditRotaryClientContract {

    interface View extends BaseView<AddEditRotaryClientContract.Presenter> {

        void setAddress(@NonNull AddressViaCep address);

        void showErrorMessage(String error);

        void clearAddressFields();

        void showProgress(boolean active);

    }

    interface Presenter extends BasePresenter {

        void clearSubscriptions();

        Client searchClientByCode(int cardCode);

        List<String> getPriceList();

        String fetchClientByEmail(String email, String clientId);

        Dao.CreateOrUpdateStatus createClient(@NonNull Client client);

        void searchZipCode(@NonNull String zipCode);

        List<String> fetchAllPlates();

        /**
         * Unlike the other save method this one declares a checked exception, so callers must
         * handle the failure.
         */
        Dao.CreateOrUpdateStatus createVehicle(@NonNull Vehicle vehicle) throws Exception;

        List<Service> getEstablishmentServices();

        /**
         * Takes the client's service ids as a JSON string and returns the matching services.
         */
        List<Service> fetchClientServices(String serviceIdsJson);

        String fetchClientByDocument(String document, String clientId);

    }

}
