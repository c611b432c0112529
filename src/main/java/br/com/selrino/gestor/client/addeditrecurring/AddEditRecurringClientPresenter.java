/*
 * Presenter for the recurring-client add/edit screen. Most methods forward straight to one of four
 * injected database helpers and return the result synchronously, on whatever thread the view calls
 * from. Only searchZipCode is asynchronous: it passes the postal code to the ViaCep service with a
 * callback and keeps the returned disposable in a shared CompositeDisposable. The callback reports
 * back to the view by hiding progress and then either filling or clearing the address fields.
 * clearSubscriptions disposes lookups still in that container, and the constructor registers the
 * presenter on its view.
 */
package br.com.selrino.gestor.client.addeditrecurring;

import android.util.Log;

import androidx.annotation.NonNull;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesViaCepApi;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.AddressViaCep;

import com.j256.ormlite.dao.Dao;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

public class AddEditRecurringClientPresenter implements AddEditRecurringClientContract.Presenter {

    /**
     * Only a 400 response from the lookup is turned into an error message; other HTTP codes just
     * clear the fields.
     */
    private static final int HTTP_BAD_REQUEST = 400;

    private AddEditRecurringClientContract.View mView;
    private AsyncServicesViaCepApi mService;
    private ClientHelper mClientHelper;
    private PriceHelper mPriceHelper;
    private InvoiceHelper mInvoiceHelper;
    private VehicleHelper mVehicleHelper;

    /**
     * Holds every zip-code lookup started by searchZipCode; clear() disposes them but leaves the
     * container usable, so later searches can still be added.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public AddEditRecurringClientPresenter(@NonNull AddEditRecurringClientContract.View view,
                                           @NonNull AsyncServicesViaCepApi service,
                                           @NonNull ClientHelper clientHelper,
                                           @NonNull PriceHelper priceHelper,
                                           @NonNull InvoiceHelper invoiceHelper,
                                           @NonNull VehicleHelper vehicleHelper) {

        mView = view;
        mService = service;
        mClientHelper = clientHelper;
        mPriceHelper = priceHelper;
        mInvoiceHelper = invoiceHelper;
        mVehicleHelper = vehicleHelper;

        // The view receives its presenter as a side effect of construction, so callers need not
        // keep the returned instance.
        view.setPresenter(this);

    }

    @Override
    public void clearSubscriptions() {
        mDisposable.clear();
    }

    /**
     * Nothing is preloaded; the view pulls each piece of data on demand through the methods below.
     */
    @Override
    public void start() {

    }

    @Override
    public Client searchClientByCode(int cardCode) {
        return mClientHelper.searchClientByCode(cardCode);
    }

    @Override
    public List<String> getAllPricesList() {
        return mPriceHelper.getAllPricesList();
    }

    @Override
    public String fetchClientByEmail(String email, String clientId) {
        return mClientHelper.getClientByEmail(email, clientId);
    }

    @Override
    public Dao.CreateOrUpdateStatus createRecurringClient(@NonNull Client client) {
        return mClientHelper.createOrUpdateClient(client);
    }

    @Override
    public int createClientInvoice(Client client, int userId) {
        return mInvoiceHelper.createClientInvoice(client, userId);
    }

    @Override
    public void searchZipCode(@NonNull String zipCode) {

        // Adding the service's disposable here lets clearSubscriptions dispose a lookup still in
        // flight.
        mDisposable.add(mService.searchZipCode(zipCode, new AsyncServicesCallback<AddressViaCep>() {
            @Override
            public void onLoaded(AddressViaCep address) {
                Log.d("TAG", "onLoaded: " + address.toString());
                mView.showProgress(false);
                // A reply with no CEP is treated as not found: the fields are cleared instead of
                // being filled with empty values.
                if (address.getCep() == null) {
                    mView.clearAddressFields();
                } else {
                    mView.setAddress(address);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d("TAG", "onError: " + throwable.getMessage());
                throwable.printStackTrace();
                mView.showProgress(false);
                // Fields are cleared on every failure before deciding whether to show a message.
                mView.clearAddressFields();
                // For HTTP errors a message appears only for a 400 that carries a response, while
                // any non-HTTP failure always shows one. For example, a 404 clears the fields
                // silently, but a network exception shows the message.
                if (throwable instanceof HttpException) {
                    Response response = ((HttpException) throwable).response();
                    if (response != null) {
                        int code = response.code();
                        if (code == HTTP_BAD_REQUEST) {
                            // Passes null rather than a text, leaving the wording to the view.
                            mView.showErrorMessage(null);
                        }
                    }
                } else {
                    mView.showErrorMessage(null);
                }
            }
        }));

    }

    @Override
    public List<String> fetchAllPlates() {
        return mVehicleHelper.getAll();
    }

    @Override
    public Dao.CreateOrUpdateStatus createVehicle(@NonNull Vehicle vehicle) throws Exception {
        return mVehicleHelper.createOrUpdateVehicle(vehicle);
    }

}
