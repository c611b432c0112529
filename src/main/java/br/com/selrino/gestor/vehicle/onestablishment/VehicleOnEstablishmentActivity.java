/*
 * Shows a vehicle that is in the establishment as two tabs, the vehicle fragment and the driver
 * entry fragment, which share one submit button, a gradient view and a FAB. onCreate builds every
 * helper on one DatabaseHelper, creates the fragments first because both presenters take them, and
 * passes the service order id to the vehicle fragment. The vehicle fragment's client callback
 * records whether a client exists, sets button and FAB visibility and passes the client to the
 * driver tab. The page listener then changes the button's label and listener according to the tab,
 * the user's pay permission and that client flag. FAB clicks open the client add/edit screens for
 * a result.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.FancyBehavior;
import br.com.selrino.gestor.vehicle.entry.DriverEntryFragment;
import br.com.selrino.gestor.vehicle.entry.DriverEntryPresenter;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class VehicleOnEstablishmentActivity extends BaseActivity {
    public static final String EXTRA_CLIENT = "EXTRA_CLIENT";
    public static final String EXTRA_SERVICE_ORDER_ID = "EXTRA_SERVICE_ORDER_ID";
    /**
     * One request code is used for both the rotary and the recurring client screens.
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
    @BindView(R.id.submitButton)
    protected MaterialButton mButton;
    @BindView(R.id.fab)
    protected FloatingActionButton mFab;
    @BindView(R.id.gradient)
    protected View mView;
    /**
     * Created in setupViewPager; it is referenced by the presenter, the button listeners and the
     * client callback.
     */
    public VehicleOnEstablishmentFragment mVehicleOnEstablishmentFragment;
    private VehicleOnEstablishmentPresenter mPresenter;
    private DriverEntryFragment mDriverEntryFragment;
    /**
     * Set by the client load callback; the page listener reads it to choose between the FAB and
     * the submit button on the driver tab.
     */
    private boolean mIsExistsClient;
    private OrderManagerHelper mOrderManagerHelper;
    /**
     * Stays null when the activity starts without extras; onResume then skips the prepaid check.
     */
    private String mServiceOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper dbHelper = App.getDbHelper(this);
        SettingsHelper settingsHelper = getSettingsHelper();
        ServiceOrderHelper serviceOrderHelper =
                new ServiceOrderHelper(dbHelper, settingsHelper, getPrinterHelper(), getVibrator());
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        PriceHelper priceHelper = new PriceHelper(dbHelper);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        SyncHelper syncHelper = new SyncHelper(dbHelper);
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);
        VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);

        // Must run before the extras block and the presenters, because it creates the fragments
        // they use.
        setupViewPager(mViewPager);

        // The arguments are set on the fragment before it is attached, so it can read the order id
        // when it starts.
        if (getIntent().getExtras() != null) {
            Bundle bundle = new Bundle();
            mServiceOrderId = getIntent().getStringExtra(EXTRA_SERVICE_ORDER_ID);
            bundle.putString(EXTRA_SERVICE_ORDER_ID, mServiceOrderId);
            mVehicleOnEstablishmentFragment.setArguments(bundle);
        }

        mPresenter = new VehicleOnEstablishmentPresenter(
                mVehicleOnEstablishmentFragment,
                new AsyncServicesServiceOrderApiImpl(),
                dbHelper,
                serviceOrderHelper,
                syncHelper,
                clientHelper,
                priceHelper,
                transactionHelper,
                getSettingsHelper(),
                getPrinterHelper(),
                vehicleHelper);

        // The order manager is created and bound only for these flavor values; onDestroy unbinds
        // it only if it exists.
        boolean isBitech = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        if (isBitech) {
            mOrderManagerHelper = new OrderManagerHelper(this);
            mOrderManagerHelper.bind();
            mPresenter.setOrderManagerHelper(mOrderManagerHelper);
        }

        // The instance is not kept; the DriverEntryPresenter is built only for what its
        // constructor does with the driver fragment.
        new DriverEntryPresenter(mDriverEntryFragment, clientHelper);

        mVehicleOnEstablishmentFragment.setClientLoadCallback(client -> {
            mIsExistsClient = client != null;

            // Any page other than index 1 counts as 0.
            int viewPagerPosition = mViewPager.getCurrentItem() == 1 ? 1 : 0;

            // With a client on the driver tab, the button is hidden and the FAB shown; with no
            // client the FAB is hidden on either tab.
            if (mIsExistsClient) {
                if (viewPagerPosition != 0) {
                    mButton.setVisibility(View.GONE);
                    showFab();
                }
            } else {
                hideFab();
            }

            // Each run of the callback replaces the current FAB click listener with one bound to
            // this client.
            mFab.setOnClickListener(view1 -> {
                if (client != null) {
                    // Disabled at once so repeated taps cannot open the screen twice; onResume
                    // makes it clickable again.
                    view1.setClickable(false);

                    // A client type that is neither rotary nor recurrent opens nothing, and the
                    // FAB stays unclickable until the next onResume.
                    if (client.getClientTypeId().equals(EnumClientType.ROTARY.getValue())) {
                        goToAddEditActivity(AddEditRotaryClientActivity.class, client);
                    } else if (client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue())) {
                        goToAddEditActivity(AddEditRecurringClientActivity.class, client);
                    }
                } else {
                    // With no client, the screen returns to the vehicle tab and shows the snackbar
                    // after the short animation delay, so it appears once the page change has
                    // played.
                    mViewPager.setCurrentItem(0);
                    int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    view1.postDelayed(() -> showSnackbar(
                            mCoordinatorLayout,
                            getString(R.string.client_removed),
                            0,
                            R.drawable.snackbar_background_error,
                            android.R.color.white), animTime);
                }
            });

            mDriverEntryFragment.setClient(client);
        });

        // The cast requires the submit button's parent to be a CoordinatorLayout; FancyBehavior is
        // then attached through its layout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mButton.getLayoutParams();
        FancyBehavior<MaterialButton> fancyBehavior = new FancyBehavior<>();
        layoutParams.setBehavior(fancyBehavior);

        // Tab 0 is shown first, so the button starts with the vehicle fragment's submit action.
        mButton.setOnClickListener(mVehicleOnEstablishmentFragment.submitButtonClickListener);

        // The default FAB action, used until a client callback replaces it, opens the rotary
        // client screen for a new client.
        mFab.setOnClickListener(view -> {
            view.setClickable(false);
            goToAddEditActivity(AddEditRotaryClientActivity.class, null);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen always returns to the vehicle tab when it resumes.
        mViewPager.setCurrentItem(0);

        if (!TextUtils.isEmpty(mServiceOrderId)) {
            try {
                ServiceOrder serviceOrder = mPresenter.fetchServiceOrderById(mServiceOrderId);
                if (serviceOrder != null) {
                    // A prepaid order (getPrePaid() == 1) changes the button label to the exit
                    // action.
                    if (serviceOrder.getPrePaid() == 1) {
                        mButton.setText(R.string.go_out_with_vehicle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Turns clickability back on after a FAB click disabled it before opening a client screen.
        if (!mFab.isClickable()) {
            mFab.setClickable(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hidden when the screen stops; showFab on a later page change or client load brings it
        // back.
        hideFab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrderManagerHelper != null) {
            mOrderManagerHelper.unbind();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        mToolbar.setTitle(R.string.title_activity_vehicle_to_receive_tab);
        return mToolbar;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vehicle_on_establishment;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Public so other code can call it once a client may have been saved. It reads the flag from
     * shared preferences, shows success, locks the driver fields and binds the vehicle to the
     * stored client, then resets the flag with setClientCreated(null, 0) so it runs once per
     * created client.
     */
    public void checkClientHasBeenCreated() {
        CurrentUserSharedPreferences preferences = getUserPreferences();

        if (preferences.thereIsClientCreated()) {

            showSnackbar(
                    mCoordinatorLayout,
                    getString(R.string.client_save_success),
                    0,
                    R.drawable.snackbar_background_success,
                    android.R.color.white);

            String uuid = preferences.getCurrentClientId();

            if (!TextUtils.isEmpty(uuid)) {
                Client client = mPresenter.fetchClientById(uuid);

                if (client != null) {
                    try {
                        mDriverEntryFragment.enableFields(false);
                        mVehicleOnEstablishmentFragment.bindVehicleToClient(client);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            preferences.setClientCreated(null, 0);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());
        mVehicleOnEstablishmentFragment = VehicleOnEstablishmentFragment.newInstance();
        mDriverEntryFragment = DriverEntryFragment.newInstance();
        adapter.addFragment(mVehicleOnEstablishmentFragment, getString(R.string.title_vehicle));
        adapter.addFragment(mDriverEntryFragment, getString(R.string.title_activity_driver_entry));
        viewPager.setAdapter(adapter);
        // There are only two pages, so a limit of 2 keeps both fragments and their state alive
        // while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Clears focus from the old page's input so it does not stay focused behind the
                // new tab.
                getWindow().getDecorView().clearFocus();

                // Users without the pay permission never see the submit button on either tab; they
                // only get the FAB.
                if (getUserPreferences().checkUserPermission(CurrentUserSharedPreferences.PAY_ACTION)) {
                    if (position == 0) {
                        mButton.setText(R.string.vehicle_to_receive_confirm_button_label);
                        mButton.setOnClickListener(mVehicleOnEstablishmentFragment.submitButtonClickListener);
                        mButton.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.VISIBLE);
                        hideFab();
                    } else {
                        // With an existing client, the driver fields are locked and the FAB offers
                        // editing instead of submitting.
                        if (mIsExistsClient) {
                            mButton.setVisibility(View.GONE);
                            mView.setVisibility(View.GONE);
                            mDriverEntryFragment.enableFields(false);
                            showFab();
                        } else {
                            // With no client, the driver tab's button runs the driver entry submit
                            // and its fields can be edited.
                            mButton.setText(R.string.driver_entry_submit_button_label);
                            mButton.setOnClickListener(mDriverEntryFragment.submitButtonClickListener);
                            mButton.setVisibility(View.VISIBLE);
                            mView.setVisibility(View.VISIBLE);
                            mDriverEntryFragment.enableFields(true);
                            hideFab();
                        }
                    }
                } else {
                    mButton.setVisibility(View.GONE);
                    mView.setVisibility(View.GONE);
                    showFab();
                }
            }
        });
    }

    /**
     * The client is added as an extra only when present; with null the screen opens to create a
     * new client.
     */
    private void goToAddEditActivity(Class<? extends AppCompatActivity> activity, Client client) {
        Intent intent;

        if (client != null) {
            intent = new Intent(this, activity).putExtra(EXTRA_CLIENT, client);
        } else {
            intent = new Intent(this, activity);
        }

        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Acts only on a visibility change, so clickability stays matched to whether the FAB is shown.
     */
    private void showFab() {
        if (!mFab.isShown()) {
            mFab.setClickable(true);
            mFab.show();
        }
    }

    private void hideFab() {
        if (mFab.isShown()) {
            mFab.setClickable(false);
            mFab.hide();
        }
    }
}
