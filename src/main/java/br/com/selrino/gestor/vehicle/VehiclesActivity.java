/*
 * Screen with two tabs, vehicles outside and inside the establishment, shown in a ViewPager.
 * onCreate builds the helpers on one shared DatabaseHelper and creates the tab fragments. It then
 * hands the fragments and helpers to one presenter per tab, plus a screen presenter. The printer
 * menu item prints the list of whichever tab is selected.
 */
package br.com.selrino.gestor.vehicle;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

public class VehiclesActivity extends BaseActivity implements VehiclesContract.View {

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.viewPager)
    protected ViewPager mViewPager;
    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;

    private VehiclesOnEstablishmentFragment mVehicleOnFragment;
    private VehiclesOffEstablishmentFragment mVehicleOffFragment;

    private VehiclesPresenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every helper built below shares this one database helper.
        DatabaseHelper dbHelper = App.getDbHelper(this);

        PrinterHelper printerHelper = getPrinterHelper();
        // The printer helper gets this activity as its context before it is passed to
        // ServiceOrderHelper and the presenters.
        printerHelper.setContext(this);
        SettingsHelper settingsHelper = getSettingsHelper();

        ClientHelper clientHelper = new ClientHelper(dbHelper);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        // Built on the same FinancialHelper instance, so both work against one database helper.
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);

        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(dbHelper, settingsHelper, printerHelper, getVibrator());

        // Must run before the presenters are created. It assigns mVehicleOnFragment and
        // mVehicleOffFragment, which are still null until then.
        setupViewPager(mViewPager);

        // The tab presenters are not stored here; their only references go into their
        // constructors.
        new VehiclesOnEstablishmentPresenter(mVehicleOnFragment, serviceOrderHelper, printerHelper, clientHelper, transactionHelper);
        new VehiclesOffEstablishmentPresenter(mVehicleOffFragment, serviceOrderHelper, transactionHelper, printerHelper, clientHelper);
        mPresenter = new VehiclesPresenter(this, serviceOrderHelper, printerHelper, getUserPreferences());

    }

    /**
     * Left empty; mPresenter is assigned directly in onCreate.
     */
    @Override
    public void setPresenter(VehiclesContract.Presenter presenter) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_vehicles_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_printer) {
            // Position 0 is the "out" tab and 1 the detail tab, following the addFragment order in
            // setupViewPager.
            int currentPosition = mViewPager.getCurrentItem();

            // Requires a current user in preferences; the name goes into the printout.
            String username = getUserPreferences().getCurrentUser().getName();

            if (currentPosition == 0) {
                mPresenter.formatAllNotInServiceOrdersAndPrint(username);
            } else if (currentPosition == 1) {
                mPresenter.formatAllInServiceOrdersAndPrint(username);
            }
        }

        // Other items, such as home-as-up, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Toolbar getToolbar() {
        // The title is set each time the base class asks for the toolbar.
        mToolbar.setTitle(R.string.title_activity_vehicles_detail);
        return mToolbar;
    }

    /**
     * Page order is fixed: the "out" fragment at 0, the other at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());

        mVehicleOffFragment = VehiclesOffEstablishmentFragment.newInstance();
        mVehicleOnFragment = VehiclesOnEstablishmentFragment.newInstance();

        adapter.addFragment(mVehicleOffFragment, getString(R.string.vehicles_out));
        adapter.addFragment(mVehicleOnFragment, getString(R.string.vehicles_detail_tab_2));

        viewPager.setAdapter(adapter);
        adapter.startUpdate(viewPager);
        // The fields are reassigned to whatever the adapter returns for positions 0 and 1 between
        // startUpdate and finishUpdate. This way the presenters receive the fragments the pager
        // actually uses.
        mVehicleOffFragment = (VehiclesOffEstablishmentFragment) adapter.instantiateItem(viewPager, 0);
        mVehicleOnFragment = (VehiclesOnEstablishmentFragment) adapter.instantiateItem(viewPager, 1);
        adapter.finishUpdate(viewPager);
        // Keeps both pages alive, so neither fragment is destroyed while the other tab is shown.
        viewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(viewPager);
        // Opens on the second tab.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vehicles;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
