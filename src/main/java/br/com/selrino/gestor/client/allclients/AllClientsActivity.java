/*
 * Hosts the all-clients screen. onCreate builds a DatabaseHelper, creates client and vehicle
 * helpers on it, then finds or adds the list fragment in the content frame and wires a new
 * AllClientsPresenter to that fragment. The layout, toolbar title, up arrow and options menu are
 * supplied through the BaseActivity hooks overridden here.
 */
package br.com.selrino.gestor.client.allclients;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

public class AllClientsActivity extends BaseActivity {

    //region Views
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);

        // After a configuration change the fragment manager has already restored the fragment, so
        // reusing it avoids adding a second copy.
        AllClientsFragment fragment = (AllClientsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (fragment == null) {
            fragment = AllClientsFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // A new presenter is created on every onCreate, including recreations, and it registers
        // itself on whichever fragment instance is current.
        new AllClientsPresenter(fragment, clientHelper, vehicleHelper);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_all_clients, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_clients;
    }

    @Override
    protected Toolbar getToolbar() {
        mToolbar.setTitle(R.string.title_clients);
        return mToolbar;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
