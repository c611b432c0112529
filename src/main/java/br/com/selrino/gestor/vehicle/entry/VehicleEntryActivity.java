package br.com.selrino.gestor.vehicle.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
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
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.ServiceHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the entry screen as two tabs: vehicle at position 0 and driver at position 1. The shared
 * submit button, the gradient view and the fab are switched between the two tabs, depending on the
 * tab shown and on whether a client is loaded.
 */
public class VehicleEntryActivity extends BaseActivity {

    public static final String EXTRA_CLIENT = "EXTRA_CLIENT"; //Client object
    /**
     * The same code is sent to both the rotary and the recurring client editors, so a result
     * carrying it does not tell which editor answered.
     */
    public static final int REQUEST_CODE = 1; //request code to send when start AddEditRotary/Recurrent Client Activity

    //Builds tabs screen
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.viewPager)
    protected ViewPager mViewPager;
    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;
    @BindView(R.id.mainContent)
    protected CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.submitButton)
    protected MaterialButton mButton;
    @BindView(R.id.fab)
    protected FloatingActionButton mFab;
    @BindView(R.id.gradient)
    protected View mView;

    public VehicleEntryFragment mEntryFragment; //car fragment
    private DriverEntryFragment mDriverEntryFragment; //driver fragment
    private VehicleEntryPresenter mPresenter;
    /**
     * Set only by the client load callback. onResume and the tab listener read it to choose
     * between the fab and the submit button on the driver tab.
     */
    private boolean mIsExistsClient;
    /**
     * Stays null unless the build matches the bitech check below, which is why onDestroy tests it
     * before unbinding.
     */
    private OrderManagerHelper mOrderManagerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Creates any helpers/objects
        DatabaseHelper dbHelper = App.getDbHelper(this);
        PriceHelper priceHelper = new PriceHelper(dbHelper);
        VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);
        QrCodeHelper qrCodeHelper = new QrCodeHelper(dbHelper);
        SettingsHelper settingsHelper = getSettingsHelper();
        PrinterHelper printerHelper = getPrinterHelper();
        // Must be given this activity before ServiceOrderHelper receives the printer helper below.
        printerHelper.setContext(this);
        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(dbHelper, settingsHelper,
                printerHelper, getVibrator());
        // Starts from a new, empty ServiceOrder and the current settings state.
        ServiceHelper serviceHelper = new ServiceHelper(dbHelper, new ServiceOrder(),
                settingsHelper.getState());
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        UserHelper userHelper = new UserHelper(dbHelper);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        // The presenter below is handed mEntryFragment, so setupViewPager has to create the
        // fragments first. Otherwise the presenter gets null.
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);
        //Sets up the view pager with the car and driver fragments
        setupViewPager(mViewPager);

        //Builds the presenter
        mPresenter = new VehicleEntryPresenter(mEntryFragment, serviceHelper, serviceOrderHelper,
                clientHelper, vehicleHelper, priceHelper, qrCodeHelper, userHelper, financialHelper,
                transactionHelper, settingsHelper);
        // Either flavor check equal to "bitech" is enough to bind the order manager. Every bind
        // here is matched by the unbind in onDestroy.
        if ("bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor())) {
            mOrderManagerHelper = new OrderManagerHelper(this);
            mOrderManagerHelper.bind();
            mPresenter.setOrderManagerHelper(mOrderManagerHelper);
        }
        //Creates the driver presenter
        new DriverEntryPresenter(mDriverEntryFragment, clientHelper);

        //gets a possible client card code scanned by the user
        int currentCard = getUserPreferences().getCurrentCard();

        // Zero means no card was scanned. A non-zero code preloads the client and keeps the
        // keyboard hidden, with the window panning instead of resizing.
        if (currentCard != 0) {
            mEntryFragment.setClient(mPresenter.searchClientByCode(currentCard));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Cleared whether or not a card was read, so a scanned code is used by at most one opening
        // of this screen.
        getUserPreferences().clearScannerResult();
        // Runs on every client load, including a null client. A null client hides the fab and
        // clears the driver fields if that fragment is attached.
        mEntryFragment.setClientLoadCallback(client -> {
            //sets the loaded client to the driver fragment
            mDriverEntryFragment.setClient(client);

            //check if exists client and the fragment selected
            mIsExistsClient = client != null;
            // Position 1 is the driver tab (see setupViewPager).
            boolean isDriverFragment = mViewPager.getCurrentItem() == 1;
            if (mIsExistsClient) {
                //sets client to the car fragment
                mEntryFragment.setClient(client);
                //checks if the driver tab is selected
                if (isDriverFragment) {
                    mButton.setVisibility(View.GONE);
                    showFab();
                }
                // The listener is replaced on each load, so the fab always edits the latest
                // client.
                mFab.setOnClickListener(view -> {
                    // Only the rotary and recurrent type ids open an editor. Any other type id
                    // makes a fab press do nothing.
                    if (client != null) {
                        //switches between the client types in the event of the fab being pressed
                        if (client.getClientTypeId().equals(EnumClientType.ROTARY.getValue())) {
                            goToAddEditActivity(AddEditRotaryClientActivity.class, client);
                        } else if (client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue())) {
                            goToAddEditActivity(AddEditRecurringClientActivity.class, client);
                        }
                    }
                });
            }else {
                // Only hidden: the listener from an earlier client stays attached, but hideFab
                // makes the fab unclickable.
                hideFab();
            }
            //checks if the driver fragment has been added to the activity
            if (mDriverEntryFragment.isAdded()) {
                //checks if there is a client loaded
                if (client == null) {
                    //if there is no client loaded the driver fragment fields are cleared
                    mDriverEntryFragment.clearData();
                } else {
                    //if not, the client is loaded in the driver fragment fields
                    mDriverEntryFragment.settingClient();
                }
            }
        });
        //Configures submit button in the activity
        ((CoordinatorLayout.LayoutParams) mButton.getLayoutParams())
                .setBehavior(new FancyBehavior<>());
        //Sets the button onclick to the one in the car, which is the first tab
        mButton.setOnClickListener(mEntryFragment.submitButtonClickListener);
    }

    /**
     * Runs again after the client editors close, so a client created or bound there is picked up
     * here. The fab is re-shown because onStop always hides it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkClientHasBeenCreated();
        //checks if the driver fragment is present
        boolean driverFragment = mViewPager.getCurrentItem() == 1;
        //shows the floating action button to modify the loaded client data
        if (mIsExistsClient && driverFragment) showFab();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideFab();
    }

    /**
     * mOrderManagerHelper is non-null only when it was bound in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrderManagerHelper != null){
            mOrderManagerHelper.unbind();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vehicle_entry;
    }

    @Override
    protected Toolbar getToolbar() {
        // The title is set on every call, not only once.
        mToolbar.setTitle(R.string.title_activity_vehicle_entry);
        return mToolbar;
    }

    /**
     * Tab order matters: index 0 must stay the vehicle fragment and index 1 the driver fragment,
     * because the rest of the class tests position 1 for the driver tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());
        //adding car and driver fragments
        /**
         * Fragment que exibe os campos referentes ao veículo
         */
        mEntryFragment = VehicleEntryFragment.newInstance();
        /**
         * Fragment que exibe os campos referentes ao motorista
         */
        mDriverEntryFragment = DriverEntryFragment.newInstance();
        adapter.addFragment(mEntryFragment, getString(R.string.title_vehicle));
        adapter.addFragment(mDriverEntryFragment, getString(R.string.title_activity_driver_entry));
        viewPager.setAdapter(adapter);
        adapter.startUpdate(viewPager);
        mEntryFragment = (VehicleEntryFragment) adapter.instantiateItem(viewPager, 0);
        mDriverEntryFragment = (DriverEntryFragment) adapter.instantiateItem(viewPager, 1);
        adapter.finishUpdate(viewPager);
        // With only two pages, this keeps both fragments created while either one is shown, so
        // entered fields survive tab switches.
        viewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(viewPager);
        //tab selection listener
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                //clears the focus and closes the keyboard when navigating between tabs
                getWindow().getDecorView().clearFocus();
                ActivityUtils.hideKeyboard(VehicleEntryActivity.this);
                //switches between tabs
                switch (position) {
                    case 0: //car tab
                        //prepares the button and fab for car entry: (sets text, onClick, setVisibility)
                        mButton.setText(R.string.vehicle_entry_submit_button_label);
                        mButton.setOnClickListener(mEntryFragment.submitButtonClickListener);
                        mButton.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.VISIBLE);
                        hideFab();
                        break;
                    // Any position other than 0 is treated as the driver tab.
                    default: {
                        //checks if there is a client loaded to the entry
                        if (mIsExistsClient) {
                            //prepares the floating action button and hides the iconic button (that which accept the entry)
                            mButton.setVisibility(View.GONE);
                            mView.setVisibility(View.GONE);
                            // With a client loaded, the driver fields are read-only, and editing
                            // goes through the fab and the client editors.
                            mDriverEntryFragment.enableFields(false);
                            showFab();
                        } else {
                            //if there is no client loaded the button is made visible and the driver data and the fields are made editable (enabled)
                            mButton.setText(R.string.driver_entry_submit_button_label);
                            mButton.setOnClickListener(mDriverEntryFragment.submitButtonClickListener);
                            mButton.setVisibility(View.VISIBLE);
                            mView.setVisibility(View.VISIBLE);
                            mDriverEntryFragment.enableFields(true);
                            hideFab();
                        }
                        break;
                    }
                }
                //redraws the options menu
                supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Acts only when the user preferences carry the client-created flag. It shows the save or bind
     * message according to mIsBindClient, applies the stored client, then resets the flag and
     * mIsBindClient, so a later resume does nothing.
     */
    public void checkClientHasBeenCreated() {
        CurrentUserSharedPreferences userPreferences = getUserPreferences();
        if (userPreferences.thereIsClientCreated()) {
            if (!mEntryFragment.mIsBindClient) {
                showSnackbar(mCoordinatorLayout, getString(R.string.client_save_success), Toast.LENGTH_SHORT, R.drawable.snackbar_background_success, android.R.color.white);
            } else {
                showSnackbar(mCoordinatorLayout, getString(R.string.client_bind_success), Toast.LENGTH_SHORT, R.drawable.snackbar_background_success, android.R.color.white);
            }
            String clientId = userPreferences.getCurrentClientId();
            // An empty or null id skips loading, but the flag is still reset below.
            if (!TextUtils.isEmpty(clientId)) {
                Client client = mPresenter.fetchClientById(clientId);
                if (client != null) {
                    if (mViewPager.getCurrentItem() == 1) {
                        mButton.setVisibility(View.GONE);
                    }
                    // The vehicle is attached to the client only when the flag says the client was
                    // created with a vehicle.
                    if (userPreferences.thereIsClientCreatedWithVehicle()) {
                        mEntryFragment.bindVehicleToClient(client);
                    }
                    mDriverEntryFragment.enableFields(false);
                    mEntryFragment.verifyClientTolerance(client);
                }
            }
            // Runs even when no client was found, so a failed lookup is not retried on the next
            // resume.
            userPreferences.setClientCreated(null, 0);
            mEntryFragment.mIsBindClient = false;
        }
    }

    /**
     * Clickable follows visibility, so the fab takes no taps while hidden or animating out. The
     * isShown check avoids repeating show and hide calls.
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

    /**
     * The client travels as EXTRA_CLIENT. Changes made in the editor reach this screen through the
     * preferences read in checkClientHasBeenCreated.
     */
    private void goToAddEditActivity(Class<? extends AppCompatActivity> activityClass, Client client) {
        startActivityForResult(new Intent(this, activityClass)
                .putExtra(EXTRA_CLIENT, client), REQUEST_CODE);
    }
}
