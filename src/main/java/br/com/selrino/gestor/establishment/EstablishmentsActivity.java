/*
 * Hosts the establishment picker: it reuses or creates an EstablishmentsFragment in the content
 * frame, seeds it with the establishment list passed in the launching Intent, and wires it to an
 * EstablishmentsPresenter backed by the session API and the user, cashier and settings helpers.
 * Without Intent extras it sends the user to LoginActivity and closes itself. The presenter
 * registers itself on the fragment from its constructor, so no reference to it is kept here.
 */
package br.com.selrino.gestor.establishment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.AsyncServicesSessionApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.login.LoginActivity;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

import java.util.ArrayList;

public class EstablishmentsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserHelper mUserHelper = new UserHelper(App.getDbHelper(this));
        CashierHelper mCashierHelper = new CashierHelper(App.getDbHelper(this));
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // built and seeded only on first creation.
        EstablishmentsFragment mFragment = (EstablishmentsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        if (mFragment == null) {
            if (getIntent().getExtras() != null) {
                mFragment = EstablishmentsFragment.newInstance();
                // The list is copied into the fragment's argument bundle, which the fragment reads
                // in its onStart.
                ArrayList<Establishment> establishments = getIntent()
                        .getParcelableArrayListExtra(EstablishmentsFragment.EXTRA_ESTABLISHMENTS);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(EstablishmentsFragment.EXTRA_ESTABLISHMENTS, establishments);
                mFragment.setArguments(bundle);
            } else {
                // Returning right after finish skips presenter creation, since there is no
                // fragment for it to attach to.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mFragment, R.id.contentFrame);
        }

        // Runs on every onCreate, recreation included, so a restored fragment always receives a
        // fresh presenter.
        new EstablishmentsPresenter(
                new AsyncServicesSessionApiImpl(),
                mUserHelper,
                mCashierHelper,
                getSettingsHelper(),
                mFragment);
    }

    @Override
    protected Toolbar getToolbar() {
        mToolbar.setTitle(R.string.establishments_title);
        return mToolbar;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_establishments;
    }

}
