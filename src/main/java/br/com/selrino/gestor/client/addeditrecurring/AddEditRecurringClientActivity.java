/*
 * Runs the screen for adding or editing a recurring client. onCreate builds the database helpers,
 * then finds or creates the fragment in the content frame. A new fragment gets the intent's client
 * and error flags as arguments. onCreate then builds a presenter for that fragment with a zip-code
 * lookup service and the helpers. The toolbar and submit button come from bound fields, and three
 * overrides give the base class the layout, the toolbar and the up-button setting.
 */
package br.com.selrino.gestor.client.addeditrecurring;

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
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;

public class AddEditRecurringClientActivity extends BaseActivity {

    @BindView(R.id.toolbar) protected Toolbar mToolbar;
    @BindView(R.id.submitButton) protected MaterialButton mButton;

    /**
     * mButton is used at the end without a null check, so the view binding must already be in
     * place when super.onCreate returns.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four helpers share the one DatabaseHelper that App returns for this context.
        DatabaseHelper dbHelper = App.getDbHelper(this);
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        InvoiceHelper invoiceHelper = new InvoiceHelper(dbHelper);
        VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);
        PriceHelper priceHelper = new PriceHelper(dbHelper);

        // A non-null result means the fragment came back with a restored activity, so it keeps its
        // old arguments and the title-setting branch is skipped.
        AddEditRecurringClientFragment fragment = (AddEditRecurringClientFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (fragment == null) {
            // Create the fragment
            fragment = AddEditRecurringClientFragment.newInstance();

            if (getIntent().getExtras() != null) {
                Client client = getIntent().getParcelableExtra("EXTRA_CLIENT");
                // Both flags default to false when the intent lacks them and are always passed on,
                // with or without a client.
                boolean shouldShowEmailError = getIntent().getBooleanExtra("EXTRA_SHOULD_SHOW_EMAIL_ERROR", false);
                boolean shouldShowDocumentError = getIntent().getBooleanExtra("EXTRA_SHOULD_SHOW_DOCUMENT_ERROR", false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_SHOULD_SHOW_EMAIL_ERROR", shouldShowEmailError);
                bundle.putBoolean("EXTRA_SHOULD_SHOW_DOCUMENT_ERROR", shouldShowDocumentError);
                // A non-null client puts the screen in edit mode: edit title, keyboard settings,
                // and the client passed on under the same key.
                if (client != null) {
                    // The window pans instead of resizing when the keyboard shows, and the
                    // keyboard stays hidden on entry.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    setTitle(R.string.edit_recurring);
                    bundle.putParcelable("EXTRA_CLIENT", client);
                }
                fragment.setArguments(bundle);
            } else {
                // Reached only when the intent carries no extras at all.
                setTitle(R.string.activity_create_client_title);
            }

            // Add fragment to the activity
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // Create the presenter
        new AddEditRecurringClientPresenter(fragment,
                new AsyncServicesViaCepApiImpl(),
                clientHelper, priceHelper, invoiceHelper, vehicleHelper);

        // The cast requires the submit button's parent to be a CoordinatorLayout, or it throws
        // ClassCastException; a FancyBehavior is then set on the button's layout params.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mButton.getLayoutParams();
        lp.setBehavior(new FancyBehavior<>());
    }

    @Override protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_add_recurring_client;
    }

    @Override protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
