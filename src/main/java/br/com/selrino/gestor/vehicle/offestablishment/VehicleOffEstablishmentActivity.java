/*
 * Hosts a two-tab pager with a vehicle fragment first and a driver-entry fragment second. onCreate
 * builds the database-backed helpers, hands them to a presenter whose view is the vehicle
 * fragment, and copies the service order id from the launching intent into that fragment's
 * arguments. The floating button at first opens an empty rotary-client form. Once the vehicle
 * fragment reports its client, the button opens that client's edit form by type instead, or, for a
 * null client, jumps back to the vehicle tab with an error snackbar. checkClientHasBeenCreated
 * reads a "client created" flag from user preferences, binds that client to the vehicle and then
 * clears the flag.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.api.AsyncServicesServiceOrderApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.client.addeditrotary.AddEditRotaryClientActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.vehicle.entry.DriverEntryFragment;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class VehicleOffEstablishmentActivity extends BaseActivity {

    /**
     * Key under which a Client is put into the intent that opens an add/edit client screen.
     */
    public static final String EXTRA_CLIENT = "EXTRA_CLIENT";
    /**
     * Read from the launching intent and reused as the argument key for the vehicle fragment, so
     * both sides depend on this one string.
     */
    public static final String EXTRA_SERVICE_ORDER_ID = "EXTRA_SERVICE_ORDER_ID";
    /**
     * Shared request code for every add/edit client screen started from here.
     */
    private static final int REQUEST_CODE = 1;

    @BindView(R.id.mainContent)
    protected CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.viewPager)
    protected ViewPager mViewPager;
    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;
    @BindView(R.id.fab)
    protected FloatingActionButton mFab;

    public VehicleOffEstablishmentFragment mVehicleOffEstablishmentFragment;
    private DriverEntryFragment mDriverEntryFragment;
    private Snackbar mSnackbar;
    private VehicleOffEstablishmentPresenter mPresenter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vehicle_off_establishment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All helpers share the one database helper from the application. The financial helper is
        // built before the transaction helper because the transaction helper takes it.
        DatabaseHelper dbHelper = App.getDbHelper(this);
        SettingsHelper settingsHelper = getSettingsHelper();
        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(dbHelper, settingsHelper, getPrinterHelper(), getVibrator());
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        PriceHelper priceHelper = new PriceHelper(dbHelper);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);

        // The printer helper gets this activity as its context before the presenter receives it.
        PrinterHelper printerHelper = getPrinterHelper();
        printerHelper.setContext(this);

        // Must run before the lines below: it creates both fragments, and until then both fragment
        // fields are null.
        setupViewPager(mViewPager);
        // Any extras at all trigger the copy. If the service order id itself is absent, the
        // fragment still gets the key, with a null value.
        if (getIntent().getExtras() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_SERVICE_ORDER_ID, getIntent().getStringExtra(EXTRA_SERVICE_ORDER_ID));
            mVehicleOffEstablishmentFragment.setArguments(bundle);
        }

        // The vehicle fragment is the presenter's view. The same presenter also serves
        // fetchClientById for checkClientHasBeenCreated.
        mPresenter = new VehicleOffEstablishmentPresenter(mVehicleOffEstablishmentFragment, new AsyncServicesServiceOrderApiImpl(),
                serviceOrderHelper, priceHelper, financialHelper, clientHelper, transactionHelper, printerHelper);

        // When the fragment reports its client, the FAB becomes an edit button and this listener
        // replaces the create listener set below. The client, even a null one, is forwarded to the
        // driver tab.
        mVehicleOffEstablishmentFragment.setClientLoadCallback(client -> {
            mFab.setImageResource(R.drawable.ic_edit_button);
            mFab.setOnClickListener(view -> {
                if (client != null) {
                    // A client whose type id matches neither the rotary nor the recurrent value
                    // gets no screen on tap.
                    if (client.getClientTypeId().equals(EnumClientType.ROTARY.getValue())) {
                        goToAddEditActivity(AddEditRotaryClientActivity.class, client);
                    } else if (client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue())) {
                        goToAddEditActivity(AddEditRecurringClientActivity.class, client);
                    }
                } else {
                    // A null client sends the pager back to the vehicle tab. The message is posted
                    // after the platform's short animation time, so the tab switch runs first.
                    mViewPager.setCurrentItem(0);
                    int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    view.postDelayed(() -> showSnackbar(mCoordinatorLayout,
                            getString(R.string.client_removed), Snackbar.LENGTH_LONG,
                            R.drawable.snackbar_background_error, android.R.color.white), animTime);
                }
            });
            mDriverEntryFragment.setClient(client);
        });

        // Initial FAB action until the client callback replaces it: open an empty rotary client
        // form. Clickability is turned off first so repeated taps cannot launch the screen twice;
        // onResume turns it back on.
        mFab.setOnClickListener(view -> {
            view.setClickable(false);
            goToAddEditActivity(AddEditRotaryClientActivity.class, null);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the FAB after returning from a screen it opened. The edit listener never
        // disables clickability, so in that state this check finds nothing to do.
        if (!mFab.isClickable()) {
            mFab.setClickable(true);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Toolbar getToolbar() {
        mToolbar.setTitle(R.string.vehicle_out);
        return mToolbar;
    }

    /**
     * Consumes the "client created" flag: it shows a success message, looks up the stored client
     * id through the presenter, locks the driver fields and binds that client to the vehicle.
     */
    public void checkClientHasBeenCreated() {
        CurrentUserSharedPreferences userPreferences = getUserPreferences();
        if (userPreferences.thereIsClientCreated()) {
            showSnackbar(mCoordinatorLayout,
                    getString(R.string.client_save_success), Snackbar.LENGTH_LONG,
                    R.drawable.snackbar_background_success, android.R.color.white);

            String clientId = userPreferences.getCurrentClientId();
            if (!TextUtils.isEmpty(clientId)) {
                Client client = mPresenter.fetchClientById(clientId);
                if (client != null) {
                    // Failures from either fragment are printed and swallowed, so the flag below
                    // is still cleared.
                    try {
                        mDriverEntryFragment.enableFields(false);
                        mVehicleOffEstablishmentFragment.bindVehicleToClient(client);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared whether or not a client was found or bound, so the success message shows
            // once per flag.
            userPreferences.setClientCreated(null, 0);
        }
    }

    /**
     * Each call builds a fresh snackbar that replaces mSnackbar, with up to three lines of text, a
     * fade animation and a white "continue" action that dismisses it.
     */
    public void showSnackbar(CoordinatorLayout coordinatorLayout, String message, int duration, int snackbarBackground, Client client) {
        mSnackbar = Snackbar.make(coordinatorLayout, message, duration);

        final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) mSnackbar.getView();
        snackView.setBackgroundResource(snackbarBackground);

        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);

        mSnackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        mSnackbar.setActionTextColor(getResources().getColor(android.R.color.white));
        mSnackbar.setAction(R.string.title_continue, view -> mSnackbar.dismiss());
        // Runs once, before the first draw: the listener removes itself, then clears the layout
        // behavior. In a CoordinatorLayout that behavior is what lets the user swipe a snackbar
        // away, so afterwards only the action or the timeout dismisses it. Returning true lets the
        // draw proceed.
        snackView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackView.getLayoutParams();
                layoutParams.setBehavior(null);
                return true;
            }
        });

        mSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only a tap on the action leads on. A client of known type opens its edit screen,
                // a null client opens an empty rotary form, and timeouts and other dismissals do
                // nothing.
                if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    if (client != null) {
                        if (client.getClientTypeId().equals(EnumClientType.ROTARY.getValue())) {
                            goToAddEditActivity(AddEditRotaryClientActivity.class, client);
                        } else if (client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue())) {
                            goToAddEditActivity(AddEditRecurringClientActivity.class, client);
                        }
                    } else {
                        goToAddEditActivity(AddEditRotaryClientActivity.class, null);
                    }
                }
            }
        });

        if (!mSnackbar.isShown()) {
            mSnackbar.show();
        }
    }

    /**
     * The vehicle fragment is added first and the driver entry second. The page listener below and
     * the jump to item 0 in onCreate both treat page 0 as the vehicle tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());
        mVehicleOffEstablishmentFragment = VehicleOffEstablishmentFragment.newInstance();
        mDriverEntryFragment = DriverEntryFragment.newInstance();

        adapter.addFragment(mVehicleOffEstablishmentFragment, getString(R.string.title_vehicle));
        adapter.addFragment(mDriverEntryFragment, getString(R.string.title_activity_driver_entry));

        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        // The FAB is hidden on page 0 and shown on any other page. onPageSelected fires only on
        // page changes, not for the page showing at start.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    mFab.hide();
                } else {
                    mFab.show();
                }
            }
        });
    }

    /**
     * A given client travels as EXTRA_CLIENT, so Client must be a type that putExtra accepts. A
     * null client opens the screen with no extra.
     */
    private void goToAddEditActivity(Class<? extends AppCompatActivity> activityToOpen, Client client) {
        Intent intent = client != null
                ? new Intent(this, activityToOpen).putExtra(EXTRA_CLIENT, client)
                : new Intent(this, activityToOpen);

        startActivityForResult(intent, REQUEST_CODE);
    }
}
