/*
 * Hosts the rotary-client add/edit screen. It builds its helpers on the app's shared
 * DatabaseHelper, finds or creates the fragment in contentFrame, and wires a new
 * AddEditRotaryClientPresenter to that fragment. Intent extras decide the mode: a parcelable
 * client means edit, otherwise new. Two boolean error flags are copied into the fragment's
 * arguments. The toolbar and submit button fields are bound through @BindView.
 */
package br.com.selrino.gestor.client.addeditrotary;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.AsyncServicesViaCepApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.ServiceHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;

public class AddEditRotaryClientActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.submitButton)
    protected MaterialButton mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every helper below shares this one DatabaseHelper instance.
        DatabaseHelper dbHelper = App.getDbHelper(this);

        SettingsHelper helper = getSettingsHelper();
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);
        PriceHelper priceHelper = new PriceHelper(dbHelper);
        // Built with the state read from the settings helper and null for its second argument.
        ServiceHelper serviceHelper = new ServiceHelper(dbHelper, null, helper.getState());

        AddEditRotaryClientFragment fragment = (AddEditRotaryClientFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        // After a configuration change the fragment manager restores the existing fragment with
        // its arguments. Extras are therefore read, and the fragment added, only on the first
        // creation.
        if (fragment == null) {
            fragment = AddEditRotaryClientFragment.newInstance();

            // With no extras at all the screen opens as new and the fragment gets no arguments
            // bundle.
            if (getIntent().getExtras() != null) {
                Client client = getIntent().getParcelableExtra("EXTRA_CLIENT");
                // Missing flags default to false, and both are passed on in either mode.
                boolean showEmailDialog = getIntent().getBooleanExtra("EXTRA_SHOULD_SHOW_EMAIL_ERROR", false);
                boolean showDocumentDialog = getIntent().getBooleanExtra("EXTRA_SHOULD_SHOW_DOCUMENT_ERROR", false);

                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_SHOULD_SHOW_EMAIL_ERROR", showEmailDialog);
                bundle.putBoolean("EXTRA_SHOULD_SHOW_DOCUMENT_ERROR", showDocumentDialog);

                if (client != null) {
                    // In edit mode the keyboard stays hidden on entry, and the window pans rather
                    // than resizes when the keyboard opens.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    setTitle(R.string.edit_rotary);
                    bundle.putParcelable("EXTRA_CLIENT", client);
                } else {
                    setTitle(R.string.new_rotary);
                }
                fragment.setArguments(bundle);
            } else {
                setTitle(R.string.new_rotary);
            }
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // Runs on every onCreate, including recreation, so a restored fragment is paired with a
        // fresh presenter; the instance is not stored here.
        new AddEditRotaryClientPresenter(fragment,
                                         new AsyncServicesViaCepApiImpl(), clientHelper, priceHelper, vehicleHelper, serviceHelper);

        // The cast holds only while the submit button sits directly in a CoordinatorLayout; any
        // other parent makes it throw ClassCastException. Attaching FancyBehavior here ties the
        // button to that coordinator.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mButton.getLayoutParams();
        params.setBehavior(new FancyBehavior<MaterialButton>());
    }

    @Override
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_edit_rotary_client;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

}
