/*
 * Hosts the clients screen with two tabs, rotary and with-invoice (recurring), each list fragment
 * driven by its own presenter sharing one ClientHelper. onCreate builds the helper, sets up the
 * pager so the fragment fields hold the instances the adapter uses, and then wires the presenters.
 * The floating button opens the add/edit activity that matches the current tab. Changing page
 * collapses the search view, refreshes the options menu and hides the keyboard.
 */
package br.com.selrino.gestor.client.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.client.addeditrotary.AddEditRotaryClientActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class ClientsActivity extends BaseActivity {

    //region Constants
    private static final int REQUEST_CODE = 1;
    //endregion

    //region Fields
    private SearchView mSearchView;

    /**
     * Set in setupViewPager, and replaced there by the instances the adapter reports for pages 0
     * and 1.
     */
    private RotaryClientsFragment mRotaryClientsFragment;
    private RecurringClientsFragment mRecurringClientsFragment;
    //endregion

    //region Views
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.viewPager)
    protected ViewPager mViewPager;

    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;

    @BindView(R.id.fab)
    protected FloatingActionButton mFab;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        ClientHelper clientHelper = new ClientHelper(dbHelper);

        // This must run before the presenters below, which need the fragment instances it provides.
        setupViewPager(mViewPager);

        new RotaryClientsPresenter(mRotaryClientsFragment, clientHelper);
        new RecurringClientsPresenter(mRecurringClientsFragment, clientHelper);

        // Page 0 is the rotary tab and opens AddEditRotaryClientActivity; any other index, here
        // page 1, opens the recurring screen.
        mFab.setOnClickListener(view ->
                goToAddEditActivity(mViewPager.getCurrentItem() == 0
                        ? AddEditRotaryClientActivity.class
                        : AddEditRecurringClientActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_clients, menu);

        MenuItem menuItem = menu.findItem(R.id.search);
        // Kept so page changes can collapse the search box; it is null until the menu has been
        // created, hence the check in the page listener.
        mSearchView = (SearchView) menuItem.getActionView();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_clients;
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

    private void setupViewPager(ViewPager pager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());

        mRotaryClientsFragment = RotaryClientsFragment.newInstance();
        mRecurringClientsFragment = RecurringClientsFragment.newInstance();

        adapter.addFragment(mRotaryClientsFragment, getString(R.string.rotary));
        adapter.addFragment(mRecurringClientsFragment, getString(R.string.with_invoice));

        pager.setAdapter(adapter);
        // Instantiating positions 0 and 1 inside a start/finish update pair makes the fields hold
        // the fragments the adapter actually uses for those pages, which may differ from the
        // newInstance objects, for example when the fragment manager already holds restored pages.
        adapter.startUpdate(pager);
        mRotaryClientsFragment = (RotaryClientsFragment) adapter.instantiateItem(pager, 0);
        mRecurringClientsFragment = (RecurringClientsFragment) adapter.instantiateItem(pager, 1);
        adapter.finishUpdate(pager);
        // With two pages, a limit of 2 keeps both fragments alive while the user swipes.
        pager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(pager);

        // The screen opens on the with-invoice tab, so until the user swipes the button opens the
        // recurring add/edit screen.
        pager.setCurrentItem(1);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // setIconified(true) collapses an open search box, so a query typed on one tab
                // does not stay visible on the other.
                if (mSearchView != null) mSearchView.setIconified(true);

                supportInvalidateOptionsMenu();

                ActivityUtils.hideKeyboard(ClientsActivity.this);
            }
        });
    }

    private void goToAddEditActivity(Class<? extends AppCompatActivity> clazz) {
        Intent intent = new Intent(this, clazz);

        startActivityForResult(intent, REQUEST_CODE);
    }
}
