/*
 * Settings screen hosting two tabs, automatic and manual settings, with a presenter built for each
 * tab's fragment plus its own SettingsPresenter for the toolbar menu. onCreate reads device
 * details and builds the pager before creating presenters, because each presenter constructor
 * hands itself to an already created view. The menu offers a device-info dialog and an export that
 * gathers not-yet-synced records from SyncHelper into one text payload and sends it through
 * SettingsPresenter. The outcome comes back through showProgress, showSuccessMessage and
 * showErrorMessage.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.api.AsyncServicesSendReportApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.User;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;

public class SettingsActivity extends BaseActivity implements SettingsContract.View {

	/**
	 * Only this presenter is kept in a field, so onStop can clear its pending report call.
	 */
	private SettingsPresenter  mPresenter;
	private AutomaticSettingsFragment mAutomaticSettingsFragment;
	private ManualSettingsFragment    mManualSettingsFragment;
	/**
	 * Kept for the export menu action, which reads unsynced records from the database through it.
	 */
	private SyncHelper                mSyncHelper;

	@BindView(R.id.mainContent) protected CoordinatorLayout mCoordinatorLayout;
	@BindView(R.id.tabs) protected TabLayout         mTabLayout;
	@BindView(R.id.viewPager) protected ViewPager    mViewPager;
	@BindView(R.id.toolbar) protected Toolbar        mToolbar;
	@BindView(R.id.loadingProgress)
	protected ProgressBar mProgressBar;

	/**
	 * Device details filled once in onCreate by setupInfo and shown by showDeviceInfo; they are
	 * empty strings until then.
	 */
	private String mSdkInfo = "", mBrand = "", mManufacture = "", mModel = "", mDensity = "",
		mScreenHeightDP = "", mScreenWidthDP = "";

	/**
	 * Does nothing; mPresenter is set by the assignment in onCreate once the SettingsPresenter
	 * constructor returns.
	 */
	@Override
	public void setPresenter(SettingsContract.Presenter presenter) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The QR code, vehicle and sync helpers all share the one database helper from App.
		DatabaseHelper dbHelper = App.getDbHelper(this);
		QrCodeHelper qrCodeHelper = new QrCodeHelper(dbHelper);
		VehicleHelper vehicleHelper = new VehicleHelper(dbHelper);
		mSyncHelper = new SyncHelper(dbHelper);

		setupInfo();
		// Must run before the presenters below, because setupViewPager creates the fragments they
		// register with; with null fragments the constructors' setPresenter calls would throw.
		setupViewPager();

		mPresenter = new SettingsPresenter(this, new AsyncServicesSendReportApiImpl());

		// These presenters are not stored here; each constructor registers its presenter with its
		// fragment.
		new AutomaticSettingsPresenter(getSettingsHelper(), mAutomaticSettingsFragment);
		new ManualSettingsPresenter(qrCodeHelper,
		                            vehicleHelper,
		                            getUserPreferences(),
		                            getSyncPreferences(),
		                            mManualSettingsFragment);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Disposes the pending report upload started from the export menu, if any.
		mPresenter.clearSubscriptions();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_settings;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected Toolbar getToolbar() {
		return mToolbar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_device_info:
				showDeviceInfo();
				return true;
			case R.id.menu_export_sync:
				shareExportSyncText();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 *
	 * @param active define if is for showing or not
	 */
	@Override
	public void showProgress(boolean active) {
		// GONE rather than INVISIBLE, so the hidden bar takes no layout space.
		mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showSuccessMessage() {
		showSnackbar(mCoordinatorLayout,
		             getString(R.string.message_report_sent),
		             Snackbar.LENGTH_LONG,
		             R.drawable.snackbar_background_success,
		             android.R.color.white);
	}

	@Override
	public void showErrorMessage(String message) {
		// A null or empty message falls back to the generic error text, which is how callers ask
		// for it by passing null.
		showSnackbar(mCoordinatorLayout,
		             TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message,
		             Snackbar.LENGTH_LONG,
		             R.drawable.snackbar_background_error,
		             android.R.color.white);
	}

	private void showDeviceInfo() {
		final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
			.title(getString(R.string.dialog_infos_title))
			.customView(R.layout.dialog_info_display, true)
			.positiveText(getString(R.string.confirmation_ok)).autoDismiss(true)
			.build();

		// Labels are fixed Portuguese text and values come from setupInfo, so a density line
		// reads, for example, "Densidade: 420".
		String strInfo = "SDK: " + mSdkInfo + "\n" +
			"Marca: " + mBrand + "\n" +
			"Fabricante: " + mManufacture + "\n" +
			"Modelo: " + mModel + "\n" +
			"Densidade: " + mDensity + "\n" +
			"Altura da tela em dpi: " + mScreenHeightDP + "\n" +
			"Largura da tela em dpi: " + mScreenWidthDP;

		View view = materialDialog.getCustomView();
		// getCustomView may return null, so the text is set only when the custom layout exists;
		// the dialog is shown either way.
		if (view != null) {
			TextView txt = view.findViewById(R.id.info_display);
			txt.setText(strInfo);
		}

		materialDialog.show();
	}

	private void setupInfo() {
		mSdkInfo = String.valueOf(Build.VERSION.SDK_INT);
		// Brand and manufacturer are upper-cased for display; the model is kept as reported.
		mBrand = Build.BRAND.toUpperCase();
		mManufacture = Build.MANUFACTURER.toUpperCase();
		mModel = Build.MODEL;
		Configuration configuration = getResources().getConfiguration();
		// densityDpi is the screen's dots-per-inch value, while the two screen sizes come from the
		// configuration in dp units.
		mDensity = String.valueOf(getResources().getDisplayMetrics().densityDpi);
		mScreenHeightDP = String.valueOf(configuration.screenHeightDp);
		mScreenWidthDP = String.valueOf(configuration.screenWidthDp);
	}

	private void setupViewPager() {
		// Set up the ViewPager with the sections adapter.
		TabsViewPagerAdapter mTabsViewPagerAdapter = new TabsViewPagerAdapter(getSupportFragmentManager());
		mAutomaticSettingsFragment = AutomaticSettingsFragment.newInstance();
		mManualSettingsFragment = ManualSettingsFragment.newInstance();

		mTabsViewPagerAdapter.addFragment(mAutomaticSettingsFragment, getString(R.string.fragment_automatic_settings_title));
		mTabsViewPagerAdapter.addFragment(mManualSettingsFragment, getString(R.string.fragment_manual_settings_title));

		mViewPager.setAdapter(mTabsViewPagerAdapter);

		mTabLayout.setupWithViewPager(mViewPager);
		// Index 1 is the manual settings tab, the second fragment added, so the screen opens there
		// instead of on the automatic tab.
		mViewPager.setCurrentItem(1);
	}

	private void shareExportSyncText() {
		new MaterialDialog.Builder(SettingsActivity.this)
			.title(getString(R.string.dialog_export_sync_title))
			.content(getString(R.string.dialog_export_sync_content))
			.positiveText(getString(R.string.confirmation_yes))
			.negativeText(getString(R.string.confirmation_no))
			.onPositive((dialog, which) -> {
				// Any exception while building the report is printed; nothing is sent, the progress
				// is hidden and the generic error is shown.
				try {
					// Progress is shown before the payload is built; on success it stays until
					// SettingsPresenter's callbacks hide it, and on an exception the catch hides
					// it.
					showProgress(true);

					User user = getUserPreferences().getCurrentUser();

					int userId = user.getUserId();
					int establishmentId = getUserPreferences().getCurrentEstablishment()
					                                          .getEstablishmentId();
					// Each array holds only records that SyncHelper reports as not yet synced:
					// clients, service orders, transactions, invoices and reservations.
					JSONArray clientJsonArray = mSyncHelper.createNotSyncedClientJsonArray();
					JSONArray serviceOrderJsonArray =
						mSyncHelper.createNotSyncedServiceOrderJsonArray();
					JSONArray transactionJsonArray =
						mSyncHelper.createNotSyncedTransactionJsonArray();
					JSONArray invoiceJsonArray = mSyncHelper.createNotSyncedInvoiceJsonArray();
					JSONArray reservationJsonArray =
						mSyncHelper.createNotSyncedReservationJsonArray();

					// The payload is assembled as text: string values are wrapped in single quotes
					// and each array is inserted as its JSON text, giving for example "{
					// versionName: '…', serviceOrderCount: 3, … }".
					String data =
						"{ " +
							"versionName: '" + App.getVersionName() + "', " +
							"serviceOrderCount: " + user.getServiceOrderCount() + ", " +
							"rpsCount: " + user.getRpsCount() + ", " +
							"lastSync: " + "'" + getSyncPreferences().getLastSync() + "', " +
							"clients: " + clientJsonArray.toString() + ", " +
							"serviceOrders: " + serviceOrderJsonArray.toString() + ", " +
							"transactions: " + transactionJsonArray.toString() + ", " +
							"invoices: " + invoiceJsonArray.toString() + ", " +
							"reservations: " + reservationJsonArray.toString() +
							" }";

					// The presenter hides progress and shows the outcome when the upload ends.
					mPresenter.sendReport(userId, establishmentId, data);
				} catch (Exception e) {
					e.printStackTrace();
					showProgress(false);
					showErrorMessage(null);
				}
			}).autoDismiss(true).build().show();
	}
}
