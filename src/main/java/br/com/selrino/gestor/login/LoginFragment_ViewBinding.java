/*
 * Connects LoginFragment's view fields to views in an inflated layout by resource id, and clears
 * them again. The constructor must run after the layout is inflated, since each lookup fails when
 * a required view with the expected id and type is absent. unbind nulls every bound field and may
 * be called only once per binding.
 */
package br.com.selrino.gestor.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private LoginFragment target;

    public LoginFragment_ViewBinding(LoginFragment target, View source) {
        this.target = target;

        // The quoted field description is used in the failure message when the view is missing or
        // has the wrong type.
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'mEmail'", TextInputLayout.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.tiPassword, "field 'mPassword'", TextInputLayout.class);
        target.mSignUp = Utils.findRequiredViewAsType(source, R.id.tvLinkSignUp, "field 'mSignUp'", TextView.class);
        target.mResetPassword = Utils.findRequiredViewAsType(source, R.id.tvLinkResetPassword, "field 'mResetPassword'", TextView.class);
        target.mVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'mVersion'", TextView.class);
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'mLogin'", MaterialButton.class);
        target.mSavePassword = Utils.findRequiredViewAsType(source, R.id.cbSavePassword, "field 'mSavePassword'", CheckBox.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views that belong to a destroyed
        // layout.
        target.mCoordinatorLayout = null;
        target.mEmail = null;
        target.mPassword = null;
        target.mSignUp = null;
        target.mResetPassword = null;
        target.mVersion = null;
        target.mLogin = null;
        target.mSavePassword = null;
        target.mProgressBar = null;
    }
}
