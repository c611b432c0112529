/*
 * Sets up the login screen: it builds the user and cashier helpers over the application's database
 * helper, reuses or adds the login fragment in the content frame, and creates a LoginPresenter
 * that connects the fragment to the user and sync APIs, those helpers and the settings helper.
 */
package br.com.selrino.gestor.login;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.AsyncServicesSyncApiImpl;
import br.com.selrino.gestor.api.AsyncServicesUserApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.utils.ActivityUtils;

public class  LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserHelper userHelper = new UserHelper(App.getDbHelper(this));
        CashierHelper cashierHelper = new CashierHelper(App.getDbHelper(this));

        // After a configuration change the fragment manager keeps the earlier fragment, so looking
        // it up first avoids adding a second copy.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), loginFragment, R.id.contentFrame);
        }

        // The presenter registers itself with the fragment
        new LoginPresenter(loginFragment, new AsyncServicesUserApiImpl(),
                new AsyncServicesSyncApiImpl(), userHelper, cashierHelper, getSettingsHelper());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    /**
     * Returning null tells the base activity this screen has no toolbar.
     */
    @Override
    protected Toolbar getToolbar() {
        return null;
    }

}
