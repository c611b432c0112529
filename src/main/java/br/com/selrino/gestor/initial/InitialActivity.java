/*
 * Hosts the main screen after login. It builds the database helpers and combines them with API
 * clients into a presenter that drives the embedded fragment. It also sets up the navigation
 * drawer, floating actions and toolbar menu. Without a stored current cashier it opens the cashier
 * screen and finishes, so none of that setup runs. Intent extras trigger an initial sync or a
 * session close through the presenter. Logout gathers every kind of unsynced record and passes it
 * to the presenter's session close.
 */
package br.com.selrino.gestor.initial;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.AsyncServicesPlateApiImpl;
import br.com.selrino.gestor.api.AsyncServicesReservationApiImpl;
import br.com.selrino.gestor.api.AsyncServicesSessionApiImpl;
import br.com.selrino.gestor.api.AsyncServicesSyncApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.client.clients.ClientsActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.establishmentsetting.SettingsActivity;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.invoice.InvoicesActivity;
import br.com.selrino.gestor.model.AppVersion;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.transaction.TransactionsActivity;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.ClosedCashierListener;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.FancyBehavior;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.vehicle.VehiclesActivity;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;
import br.com.selrino.gestor.vehicle.search.VehicleSearchActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import org.joda.time.DateTime;
import org.json.JSONArray;

public class InitialActivity extends BaseActivity {

    /**
     * Intent extra keys. Each action runs only when its extra is present and true, both on
     * first creation and on a new intent.
     */
    public static final String SYNC = "sync";
    public static final String LOGOUT = "logoutAndClearDB";

    @BindView(R.id.mainContent)
    protected CoordinatorLayout mCoordinatorLayout;

    @BindView(R.id.drawerLayout)
    protected DrawerLayout mDrawerLayout;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.navView)
    protected NavigationView mNavigationView;

    @BindView(R.id.appVersion)
    protected TextView mAppVersion;

    /**
     * Both floating actions bound here and below get the same FancyBehavior instance in onCreate.
     */
    @BindView(R.id.financialDetailsAction)
    protected View mFinancialDetailsAction;

    @BindView(R.id.scannerAction)
    protected View mScannerAction;

    /**
     * Created only in the cashier branch of onCreate; every later use of it relies on that branch
     * having run.
     */
    private InitialPresenter mPresenter;
    /**
     * Taken from the fragment manager when one already exists, so only a newly created fragment
     * receives the progress dialog.
     */
    private InitialFragment mInitialFragment;
    private ProgressDialog mProgressDialog;
    /**
     * Created in setupDrawerContent; onPostCreate, option selection and configuration changes all
     * forward to it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Header view in the drawer that shows the session start, filled by setupSessionTextView.
     */
    private TextView mSessionTime;

    private static final int RC_BATTERY = 777;

    private SyncSharedPreferences mSyncPreferences;
    private CurrentUserSharedPreferences mPreferences;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept in a field so onStop can dismiss a version dialog that is still showing.
     */
    private MaterialDialog mAppVersionDialog;

    /**
     * Read once from preferences in onCreate. It supplies the establishment id for sync, logout
     * and the printer helper.
     */
    public Establishment mEstablishment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_initial;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setManualTimePermission(true);

        // All helpers share this one database helper. The transaction helper also takes the
        // financial helper, and the service-order helper takes settings, printer and vibrator from
        // the base activity.
        DatabaseHelper dbHelper = App.getDbHelper(this);
        QrCodeHelper qrCodeHelper = new QrCodeHelper(dbHelper);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);
        SyncHelper syncHelper = new SyncHelper(dbHelper);
        CashierHelper cashierHelper = new CashierHelper(dbHelper);
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        InvoiceHelper invoiceHelper = new InvoiceHelper(dbHelper);
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);
        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(
                dbHelper,
                getSettingsHelper(),
                getPrinterHelper(),
                getVibrator());

        // Fabric is started with Crashlytics before initCrashlyticsAndAnalytics sets the user
        // identity on Crashlytics.
        Fabric.with(this, new Crashlytics());
        mPreferences = getUserPreferences();
        mSyncPreferences = getSyncPreferences();

        mEstablishment = mPreferences.getCurrentEstablishment();

        initCrashlyticsAndAnalytics();

        FancyBehavior<LinearLayout> fancyBehaviour = new FancyBehavior<>();
        CoordinatorLayout.LayoutParams layoutParamsFin = (CoordinatorLayout.LayoutParams) mFinancialDetailsAction.getLayoutParams();
        CoordinatorLayout.LayoutParams layoutParamsScanner = (CoordinatorLayout.LayoutParams) mScannerAction.getLayoutParams();
        layoutParamsFin.setBehavior(fancyBehaviour);
        layoutParamsScanner.setBehavior(fancyBehaviour);

        setTitle(R.string.app_name);

        // With no current cashier the user is sent to the cashier screen with no_cashier_mode set,
        // and this activity finishes. The drawer, fragment and presenter setup below does not run
        // in that case.
        if (!mPreferences.thereIsCurrentCashier()){
            Intent intent = new Intent(InitialActivity.this, CashierActivity.class);
            intent.putExtra("no_cashier_mode", true);
            startActivity(intent);
            finish();
        } else {

            setupDrawerContent(mNavigationView);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // After recreation the fragment manager restores the earlier fragment, so a new one is
            // added only when the content frame holds none.
            mInitialFragment = (InitialFragment) fragmentManager.findFragmentById(R.id.contentFrame);

            mProgressDialog = setupProgressDialog();

            if (mInitialFragment == null) {
                mInitialFragment = InitialFragment.newInstance();
                mInitialFragment.setProgressDialog(mProgressDialog);

                ActivityUtils.addFragmentToActivity(
                        fragmentManager,
                        mInitialFragment,
                        R.id.contentFrame);
            }

            // The fragment acts as the presenter's view; the presenter also gets the four async
            // API clients, every helper and the sync preferences.
            mPresenter = new InitialPresenter(
                    new AsyncServicesSyncApiImpl(),
                    new AsyncServicesPlateApiImpl(),
                    new AsyncServicesSessionApiImpl(),
                    new AsyncServicesReservationApiImpl(),
                    mInitialFragment, dbHelper,
                    qrCodeHelper,
                    serviceOrderHelper,
                    financialHelper,
                    syncHelper,
                    vehicleHelper,
                    cashierHelper,
                    clientHelper,
                    transactionHelper,
                    invoiceHelper,
                    mSyncPreferences
            );

            // A restored instance skips the intent actions, so recreating the activity does not
            // repeat the sync or logout from the original intent.
            if (savedInstanceState == null) {
                intentActions(getIntent());
            }
            // Runs on every creation that reaches the cashier branch, including recreations.
            requireBatteryPermissionAndActivate();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Matches the drawer toggle's indicator to the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Either of the two flavor values equal to bitech turns off printer handling, here and in
        // both menu methods.
        boolean isLioFlavor = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        if(!isLioFlavor) {
            // The printer helper is created in onCreateOptionsMenu, hence the null guard before it
            // is given this context.
            if(mPrinterHelper != null) {
                mPrinterHelper.setContext(this);
                mPrinterHelper.setPrinterPreferenceState();
            }
        }

        // The version check runs on each start while the preferences report the app as not
        // updated.
        if(!mPreferences.isAppUpdated()) {
            checkAppVersion();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mAppVersionDialog != null && mAppVersionDialog.isShowing()) {
            mAppVersionDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreferences.setUpdateAppVersion(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_initial, menu);

        MenuItem printerItem = menu.findItem(R.id.menu_printer);

        boolean isLioFlavor = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        if (!isLioFlavor) {
            // Outside the bitech flavor each menu inflation creates a new printer helper bound to
            // the printer item; in the bitech flavor the item is hidden instead.
            mPrinterHelper = new PrinterHelper(this, mEstablishment, printerItem);
        } else if (printerItem != null) {
            printerItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; when it consumes the event, no other
        // item is checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        boolean isLioFlavor = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        if (id == R.id.menu_sync) {
            // Manual sync uses the current user's id and the cached establishment id.
            mPresenter.manualSync(mPreferences.getCurrentUser().getUserId(), mEstablishment.getEstablishmentId());
        }

        // The printer item only exists in the menu outside the bitech flavor, where
        // onCreateOptionsMenu has created the printer helper.
        if(!isLioFlavor && id == R.id.menu_printer) {
            mPrinterHelper.choosePrinter();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's indicator consistent after configuration changes.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Applies the same sync and logout checks to each intent delivered to this running
        // instance.
        intentActions(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @OnClick(R.id.fabVehicleEntry)
    public void onVehicleEntryClick(View view) {
        startActivity(new Intent(InitialActivity.this, VehicleEntryActivity.class));
    }

    @OnClick(R.id.fabVehicleSearch)
    public void onVehicleSearchClick(View view) {
        startActivity(new Intent(InitialActivity.this, VehicleSearchActivity.class));
    }

    /**
     * Shows a dialog only when the stored version code exceeds the installed one: a stored 42
     * against an installed 40 shows it, while 40 against 40 does not. A required version gets the
     * mandatory dialog; otherwise the optional dialog, which also receives the preferences.
     * Exceptions are printed and not rethrown.
     */
    public void checkAppVersion() {

        try {
            AppVersion appVersion = getUserPreferences().getCurrentVersion();

            if(appVersion != null) {
                if (appVersion.getCode() > App.getVersionCode()) {
                    if(appVersion.isRequired()) {
                        mAppVersionDialog = GeneralMessages.appMandatoryVersionDialog(this);
                    } else {
                        mAppVersionDialog = GeneralMessages.appVersionDialog(this, mPreferences);
                    }
                    mAppVersionDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system request to exempt this package from battery optimizations, an action
     * available from API 23. Any exception from building or starting the intent is ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requireBatteryPermissionAndActivate() {
        try {
            Intent intent = new Intent();
            String packageName = InitialActivity.this.getPackageName();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void setupDrawerContent(final NavigationView navigationView) {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            // Clears the item that the selection listener below checks, so no drawer entry stays
            // highlighted once the drawer closes.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                MenuItem menuItem = navigationView.getCheckedItem();

                if (menuItem != null) {
                    menuItem.setChecked(false);
                }
            }
        };

        // Users with the menu permission get the full drawer menu; others get the valet profile
        // menu.
        boolean hasMenuPermission = getUserPreferences().checkUserPermission(CurrentUserSharedPreferences.MENU_ACTION);

        if (hasMenuPermission){
            navigationView.inflateMenu(R.menu.menu_nav_drawer);
        } else {
            navigationView.inflateMenu(R.menu.menu_nav_drawer_valet_profile);
        }

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // The user name, establishment name and session start shown in the header come from
        // preferences; the last two are skipped when absent.
        View header = navigationView.getHeaderView(0);

        mSessionTime = header.findViewById(R.id.open_session_time);
        TextView userNameView = header.findViewById(R.id.user_name);
        TextView establishmentName = header.findViewById(R.id.establishmentName);

        String userName = mPreferences.getCurrentUser().getName();
        // This local is read again from preferences, not taken from the field.
        Establishment establishment = mPreferences.getCurrentEstablishment();
        Session session = mPreferences.getCurrentSession();

        userNameView.setText(userName);

        if (establishment != null) {
            establishmentName.setText(establishment.getEstablishmentName());
        }

        if (session != null) {
            setupSessionTextView(session);
        }

        String appVersion = App.getAppVersion();
        mAppVersion.setText(appVersion);

        // This handler delays each screen change by 280 ms, so the new activity starts after the
        // drawer close issued at the end of the listener has begun.
        Handler handler = new Handler();

        navigationView.setNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.nav_administrator_web:
                    handler.postDelayed(this::goToWebSite, 280);
                    break;
                case R.id.nav_clients:
                    handler.postDelayed(() -> goToNextActivity(ClientsActivity.class), 280);
                    break;
                case R.id.nav_invoices:
                    handler.postDelayed(() -> goToNextActivity(InvoicesActivity.class), 280);
                    break;
                case R.id.nav_cashier:
                    handler.postDelayed(() -> goToNextActivity(CashierActivity.class), 280);
                    break;
                case R.id.nav_vehicles:
                    handler.postDelayed(() -> goToNextActivity(VehiclesActivity.class), 280);
                    break;
                case R.id.nav_transactions:
                    // Transactions open only with cashier permission; otherwise an error snackbar
                    // offers an action backed by a ClosedCashierListener.
                    if(mPreferences.checkCashierPermission()) {
                        handler.postDelayed(() -> goToNextActivity(TransactionsActivity.class), 280);
                    } else {
                        showErrorMessageWithAction(getString(R.string.cashier_permission_error),
                                "ABRIR", new ClosedCashierListener(this, false));
                    }
                    break;
                case R.id.nav_configuration:
                    handler.postDelayed(() -> goToNextActivity(SettingsActivity.class), 280);
                    break;
                // Logout is not delayed; it opens the confirmation dialog at once.
                case R.id.nav_logout:
                    logoutConfirmationDialog();
                    break;
            }
            // Every selected item, including one that only shows a message, is marked checked and
            // the drawer is closed; onDrawerClosed then clears the mark.
            menuItem.setChecked(true);
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        });
    }

    /**
     * Parses the stored start time with the app's standard formatter and displays it with the
     * Brazil formatter; a value that does not fit the standard format makes DateTime.parse throw.
     */
    private void setupSessionTextView(Session session) {
        DateTime sessionStartDateTimeISO = DateTime.parse(session.getStartDateTime(),
                DateTimeUtil.getDateTimeFormatter());

        String sessionStartDateTime = sessionStartDateTimeISO
                .toString(DateTimeUtil.getBrazilDateTimeFormatter());

        mSessionTime.setText(sessionStartDateTime);
    }

    private void logoutConfirmationDialog () {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_logout_title))
                .content(getString(R.string.dialog_logout_content))
                .negativeText(getString(R.string.confirmation_no))
                .positiveText(getString(R.string.confirmation_yes))
                .onPositive((dialog, which) -> {
                    // Only the positive button acts: it shows the fragment's progress and then
                    // closes the session.
                    mInitialFragment.showProgress(true);
                    closeSession();
                })
                .show();
    }

    private void intentActions(Intent intent) {
        // Checking hasExtra and reading it with a false default means an absent or false extra
        // does nothing. Sync shows the progress dialog when one exists and passes the user,
        // establishment and session ids.
        if(intent.hasExtra(SYNC) && intent.getBooleanExtra(SYNC, false)) {
            if(mProgressDialog != null) {
                mProgressDialog.show();
            }

            mPresenter.initialSync(mPreferences.getCurrentUser().getUserId(),
                    mEstablishment.getEstablishmentId(),
                    mPreferences.getCurrentSession().getSessionId());
        }

        // Logout by intent closes the session directly, without the confirmation dialog.
        if(intent.hasExtra(LOGOUT) && intent.getBooleanExtra(LOGOUT, false)) {
            closeSession();
        }
    }

    /**
     * Stamps the end time from the current time in the standard formatter and collects unsynced
     * clients, service orders, transactions, invoices and reservations from the presenter. It
     * hands them, together with the last sync value, to the presenter's closeSession. The call
     * takes them in a different order from their creation: services, clients, invoices,
     * transactions, reservations.
     */
    private void closeSession() {
        User user = mPreferences.getCurrentUser();
        int sessionId = mPreferences.getCurrentSession().getSessionId();
        String sessionEndDateTime = DateTimeUtil.getCurrentDateTime()
                .toString(DateTimeUtil.getDateTimeFormatter());
        JSONArray mClientsNotSynced = mPresenter.createClientNotSyncedArray();
        JSONArray mServicesNotSynced = mPresenter.createServiceOrderNotSyncedArray();
        JSONArray mTransactionsNotSynced = mPresenter.createTransactionNotSyncedArray();
        JSONArray mInvoicesNotSynced = mPresenter.createInvoiceNotSyncedArray();
        JSONArray mReservationsNotSynced = mPresenter.createReservationNotSyncedArray();

        mPresenter.closeSession(
                user,
                mEstablishment.getEstablishmentId(),
                sessionId,
                sessionEndDateTime,
                mSyncPreferences.getLastSync(),
                mServicesNotSynced,
                mClientsNotSynced,
                mInvoicesNotSynced,
                mTransactionsNotSynced,
                mReservationsNotSynced
        );
    }

    /**
     * Touches outside do not cancel it; it is handed to a newly created fragment and shown by
     * intentActions when a sync starts.
     */
    private ProgressDialog setupProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.syncing_initial_datas_process));
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    private void goToNextActivity(Class<? extends AppCompatActivity> theActivity) {
        startActivity(new Intent(InitialActivity.this, theActivity));
    }

    /**
     * Opens the admin site address from App in a viewer; if starting it fails, for example with no
     * app to handle it, a toast reports the error.
     */
    private void goToWebSite(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(App.getAdminWebSite()));
            startActivity(intent);
        }catch (Exception e) {
            GeneralMessages.displayToast(
                    getString(R.string.web_site_reader_application_error),
                    this);
        }
    }

    private void showErrorMessage(String message) {
        showSnackbar(
                mCoordinatorLayout,
                message,
                Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_error,
                android.R.color.white);
    }

    /**
     * Shows a long error snackbar on the coordinator layout with white text and one action button.
     */
    private void showErrorMessageWithAction(String message, String actionName, View.OnClickListener listener) {
        showSnackbarWithAction(
                mCoordinatorLayout,
                message,
                Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_error,
                android.R.color.white,
                actionName, listener);
    }

    /**
     * Sends the current user's id to both Crashlytics and Firebase Analytics, the latter also as
     * the UserId property. Crashlytics additionally receives the email and name.
     */
    private void initCrashlyticsAndAnalytics() {
        User user = mPreferences.getCurrentUser();

        Crashlytics.setUserIdentifier(user.getUserId().toString());
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getName());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserId(user.getUserId().toString());
        mFirebaseAnalytics.setUserProperty("UserId", user.getUserId().toString());
    }
}
