/*
 * Presenter for the add/edit rotary-client screen. It looks up a postal code through the
 * asynchronous ViaCep service and pushes either the address or an error state into the view. Every
 * other method passes straight to the client, price, vehicle or service helper and returns the
 * helper's result on the calling thread. The constructor registers the presenter on the view. Zip
 * lookups are tracked in a CompositeDisposable, so the view should call clearSubscriptions when it
 * goes away to dispose a lookup still in flight; start does nothing.
 */
package br.com.selrino.gestor.client.addeditrotary;

import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesViaCepApi;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.ServiceHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.AddressViaCep;

import com.j256.ormlite.dao.Dao;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

public class AddEditRotaryClientPresenter implements AddEditRotaryClientContract.Presenter {

    /**
     * The only HTTP status that onError turns into a visible error message; any other HTTP error
     * just clears the address fields.
     */
    private static final int HTTP_BAD_REQUEST = 400;
    /**
     * Holds each zip-lookup subscription; clear() disposes them but leaves the container usable,
     * so later searches can still be added.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private AddEditRotaryClientContract.View mView;
    private AsyncServicesViaCepApi mService;
    private ClientHelper mClientHelper;
    private PriceHelper mPriceHelper;
    private VehicleHelper mVehicleHelper;
    private ServiceHelper mServiceHelper;

    public AddEditRotaryClientPresenter(AddEditRotaryClientContract.View view, AsyncServicesViaCepApi service,
                                        ClientHelper clientHelper, PriceHelper priceHelper, VehicleHelper vehicleHelper,
                                        ServiceHelper serviceHelper) {
        mView = view;
        mService = service;
        mClientHelper = clientHelper;
        mPriceHelper = priceHelper;
        mVehicleHelper = vehicleHelper;
        mServiceHelper = serviceHelper;

        // Done last, so the view receives a fully initialised presenter.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void clearSubscriptions() {
        mDisposable.clear();
    }

    @Override
    public void searchZipCode(String zipCode) {

        // Registered in mDisposable so clearSubscriptions can cancel this lookup before its
        // callback reaches a view that is gone.
        mDisposable.add(mService.searchZipCode(zipCode, new AsyncServicesCallback<AddressViaCep>() {
            @Override
            public void onLoaded(AddressViaCep result) {
                Log.d("TAG", "onLoaded: " + result.toString());

                mView.showProgress(false);

                // A reply with no cep counts as "not found": the fields are cleared and no error
                // message is shown.
                if (result.getCep() == null) {
                    mView.clearAddressFields();
                } else {
                    mView.setAddress(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("TAG", "onError: " + e.getMessage());
                e.printStackTrace();

                // Every failure first hides the progress and clears the fields, then decides
                // whether to show a message.
                mView.showProgress(false);
                mView.clearAddressFields();

                // For example, HTTP 400 shows the message and HTTP 500 does not, while a non-HTTP
                // failure such as a dropped connection always shows it.
                if (e instanceof HttpException) {
                    Response<?> response = ((HttpException) e).response();

                    if (response != null && (response.code() == HTTP_BAD_REQUEST)) {
                        mView.showErrorMessage(null);
                    }
                } else {
                    mView.showErrorMessage(null);
                }
            }
        }));
    }

    /**
     * From here on, calls go directly to the helpers with no view updates, so a helper's exception
     * reaches the caller unchanged.
     */
    @Override
    public Dao.CreateOrUpdateStatus createClient(Client client) {
        return mClientHelper.createOrUpdateClient(client);
    }

    @Override
    public Client searchClientByCode(int cardCode) {
        return mClientHelper.searchClientByCode(cardCode);
    }

    @Override
    public String fetchClientByEmail(String email, String clientId) {
        return mClientHelper.getClientByEmail(email, clientId);
    }

    @Override
    public String fetchClientByDocument(String document, String clientId) {
        return mClientHelper.getClientByDocument(document, clientId);
    }

    @Override
    public List<String> fetchAllPlates() {
        return mVehicleHelper.getAll();
    }

    @Override
    public List<Service> getEstablishmentServices() {
        return mServiceHelper.getEstablishmentServices();
    }

    @Override
    public List<Service> fetchClientServices(String serviceIdsJson) {
        return mClientHelper.fetchClientServices(serviceIdsJson);
    }

    @Override
    public List<String> getPriceList() {
        return mPriceHelper.getPriceList();
    }

    @Override
    public Dao.CreateOrUpdateStatus createVehicle(Vehicle vehicle) throws Exception {
        return mVehicleHelper.createOrUpdateVehicle(vehicle);
    }
}
