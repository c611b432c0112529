/*
 * Shows invoices in three swipeable tabs: on date, late and paid. Each tab is a fragment paired
 * with its own presenter over a shared InvoiceHelper. onCreate builds the tabs first, reusing
 * fragments the FragmentManager restored after recreation, and only then creates the presenters.
 * This order means the presenters always receive the fragment instances that are actually
 * displayed. On resume the screen shows a one-time success message when the user preferences flag
 * a newly created client.
 */
package br.com.selrino.gestor.invoice;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class InvoicesActivity extends BaseActivity {

    @BindView(R.id.mainContent)
    protected CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.viewPager)
    protected ViewPager mViewPager;
    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;

    private SearchView mSearchView;

    /**
     * These fields are filled in setupViewPager and must be set before the presenters are built in
     * onCreate.
     */
    private InvoicesOnDateFragment mInvoicesOnDateFragment;
    private InvoicesOffDateFragment mInvoicesOffDateFragment;
    private PaidInvoicesFragment mPaidInvoicesFragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_invoices;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper dbHelper = App.getDbHelper(this);
        InvoiceHelper invoiceHelper = new InvoiceHelper(dbHelper);

        // Must run before the presenter constructors below, which take these fragment fields and
        // would otherwise get null.
        setupViewPager(mViewPager);

        // The presenter objects are not kept in fields here; each receives its fragment and the
        // shared helper.
        new InvoicesOnDatePresenter(mInvoicesOnDateFragment, invoiceHelper);
        new InvoicesOffDatePresenter(mInvoicesOffDateFragment, invoiceHelper);
        new PaidInvoicesPresenter(mPaidInvoicesFragment, invoiceHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CurrentUserSharedPreferences prefs = getUserPreferences();

        // The flag is cleared right after the message is shown, so the snackbar appears only on
        // the first resume after a client is saved.
        if (prefs.thereIsClientCreated()) {
            showSnackbar(
                    mCoordinatorLayout,
                    getString(R.string.client_save_success),
                    Snackbar.LENGTH_LONG,
                    R.drawable.snackbar_background_success,
                    android.R.color.white);

            prefs.setClientCreated(null, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.acitivity_invoices, menu);
        // Kept so the page-change listener can collapse the search field; it stays null until the
        // menu has been created.
        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Toolbar getToolbar() {
        // The title is set each time the base class asks for the toolbar.
        mToolbar.setTitle(R.string.invoices);
        return mToolbar;
    }

    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter tabsViewPagerAdapter = new TabsViewPagerAdapter(getSupportFragmentManager());

        // After a configuration change the FragmentManager has already restored the old fragments.
        // Reusing them avoids adding a second copy and makes the presenters attach to the visible
        // instance.
        mInvoicesOnDateFragment = findRestoredFragment(InvoicesOnDateFragment.class);
        if (mInvoicesOnDateFragment == null) {
            mInvoicesOnDateFragment = InvoicesOnDateFragment.newInstance();
        }
        mInvoicesOffDateFragment = findRestoredFragment(InvoicesOffDateFragment.class);
        if (mInvoicesOffDateFragment == null) {
            mInvoicesOffDateFragment = InvoicesOffDateFragment.newInstance();
        }
        mPaidInvoicesFragment = findRestoredFragment(PaidInvoicesFragment.class);
        if (mPaidInvoicesFragment == null) {
            mPaidInvoicesFragment = PaidInvoicesFragment.newInstance();
        }

        tabsViewPagerAdapter.addFragment(mInvoicesOnDateFragment, getString(R.string.client_agreement_tab_on_date));
        tabsViewPagerAdapter.addFragment(mInvoicesOffDateFragment, getString(R.string.client_agreement_tab_late));
        tabsViewPagerAdapter.addFragment(mPaidInvoicesFragment, getString(R.string.client_paid_invoices));
        viewPager.setAdapter(tabsViewPagerAdapter);
        // With three tabs, a limit of 3 keeps every tab's fragment alive instead of destroying
        // off-screen pages.
        viewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The null check covers page changes that happen before onCreateOptionsMenu has
                // run.
                if (mSearchView != null) {
                    // Collapsing the search, rebuilding the menu and hiding the keyboard on each
                    // scroll-state change stops a search opened on one tab from staying open after
                    // a swipe.
                    mSearchView.setIconified(true);
                }

                supportInvalidateOptionsMenu();
                ActivityUtils.hideKeyboard(InvoicesActivity.this);
            }
        });
    }

    private <T extends Fragment> T findRestoredFragment(Class<T> type) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Matches the exact class only, not subclasses, and skips null entries. The first
            // match is returned, or null when nothing was restored, as on a first launch.
            if (fragment != null && fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
