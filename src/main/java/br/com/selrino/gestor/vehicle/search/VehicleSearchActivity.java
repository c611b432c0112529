/*
 * Opens the vehicle search screen. It shows a back-arrow toolbar and puts a VehicleSearchFragment
 * in the content frame, then connects that fragment to a VehicleSearchPresenter. The presenter is
 * built from a service-order helper, a client helper and the printer helper. The presenter is
 * created after the fragment is found or added, because its constructor hands itself to the
 * fragment through setPresenter.
 */
package br.com.selrino.gestor.vehicle.search;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

public class VehicleSearchActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service-order helper gets the settings, printer and vibrator helpers from the base
        // activity, so all searching and ticket formatting go through that one object.
        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(App.getDbHelper(this),
                getSettingsHelper(), getPrinterHelper(), getVibrator());

        VehicleSearchFragment vehicleSearchFragment =
                (VehicleSearchFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // After a recreation the fragment manager has already restored the fragment, so a new one
        // is added only when none exists; otherwise two fragments would stack in the same frame.
        if (vehicleSearchFragment == null) {
            vehicleSearchFragment = VehicleSearchFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    vehicleSearchFragment, R.id.contentFrame);
        }

        // The presenter registers itself on the fragment
        new VehicleSearchPresenter(serviceOrderHelper, new ClientHelper(App.getDbHelper(this)),
                getPrinterHelper(), vehicleSearchFragment);
    }

    @Override
    protected Toolbar getToolbar() {
        // The title is set each time the base class asks for the toolbar, so the toolbar always
        // shows the search title.
        mToolbar.setTitle(R.string.activity_search_vehicle_title);
        return mToolbar;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vehicle_search;
    }
}
