/*
 * Drives the login screen: once the view exists it takes the user and sync preferences from the
 * hosting BaseActivity, jumps straight to InitialActivity when a stored user and session exist,
 * prefills the remembered email and password, and wires the login, sign-up and reset-password
 * links. User actions go to LoginContract.Presenter, which calls back into the view methods here
 * to toggle the progress bar, show snackbars or dialogs, and open InitialActivity or
 * EstablishmentsActivity. setPresenter must run before onResume or onStop, since both use
 * mPresenter. Password reset takes two steps: the email dialog sends a request, and a successful
 * reply makes the presenter open the code-and-new-password dialog.
 */
package br.com.selrino.gestor.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.establishment.EstablishmentsActivity;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.NetworkAvailability;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends BaseFragment implements LoginContract.View {

    /**
     * Extra key under which goToEstablishmentsActivity stores the establishment list, so the
     * receiving activity must read the same key.
     */
    public static final String ESTABLISHMENTS_KEY = "EXTRA_ESTABLISHMENTS";

    @BindView(R.id.mainContent) protected CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.tiEmail) protected TextInputLayout mEmail;
    @BindView(R.id.tiPassword) protected TextInputLayout mPassword;
    @BindView(R.id.tvLinkSignUp) protected TextView mSignUp;
    @BindView(R.id.tvLinkResetPassword) protected TextView mResetPassword;
    @BindView(R.id.tvAppVersion) protected TextView mVersion;
    @BindView(R.id.btnLogin) protected MaterialButton mLogin;
    @BindView(R.id.cbSavePassword) protected CheckBox mSavePassword;
    @BindView(R.id.loadingProgress) protected ProgressBar mProgressBar;

    /**
     * Inputs of the redefine-password dialog, assigned in createRedefinePasswordDialog after
     * show() and read by its positive callback, so they always point at the most recently opened
     * dialog.
     */
    private EditText mCode;
    private EditText mEditPassword;
    private EditText mPasswordConfirmation;

    private CurrentUserSharedPreferences mCurrentUserSharedPreferences;
    private SyncSharedPreferences mSyncSharedPreferences;

    /**
     * Kept as a field so dismissMigrationDialog can close it from a presenter callback, and so
     * onResume can dismiss an earlier one before creating another.
     */
    private ProgressDialog mProgressDialog;

    private LoginContract.Presenter mPresenter;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a host activity the preferences can't be obtained, so nothing below is wired.
        if (getActivity() == null) {
            return;
        }

        mCurrentUserSharedPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        mSyncSharedPreferences = ((BaseActivity) getActivity()).getSyncPreferences();

        // The spinner starts hidden and is shown only while a request is pending.
        showProgress(false);

        // A stored user plus an open session means login already happened, so the fragment hands
        // over to InitialActivity and finishes its activity; the rest of this method still runs on
        // the finishing screen.
        if (mCurrentUserSharedPreferences.thereIsCurrentUser() && mCurrentUserSharedPreferences.getCurrentSession() != null) {
            startActivity(new Intent(getActivity(), InitialActivity.class));
            getActivity().finish();
        }

        mLogin.setOnClickListener(view1 -> {
            // Validation runs first and marks the failing field; authenticate is reached only when
            // every check passes.
            if (validFields()) {
                authenticate();
            }
        });

        mSignUp.setOnClickListener(view1 -> signUp());

        mResetPassword.setOnClickListener(view1 -> createEnterEmailDialog());

        if (mEmail.getEditText() != null) {
            mEmail.getEditText().setText(mCurrentUserSharedPreferences.getLastEmail());
        }

        if (mPassword.getEditText() != null) {
            mPassword.getEditText().setText(mCurrentUserSharedPreferences.getLastPassword());
        }

        // The checkbox mirrors whether a password is remembered: an empty stored password leaves
        // it unchecked, anything else checks it.
        if (mCurrentUserSharedPreferences.getLastPassword().isEmpty()) {
            mSavePassword.setChecked(false);
        } else{
            mSavePassword.setChecked(true);
        }

        String appVersion = App.getAppVersion();

        mVersion.setText(appVersion);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the presenter's disposables stops pending requests from calling back into a
        // stopped view; clear, unlike dispose, leaves the container usable for requests after the
        // screen restarts.
        mPresenter.clearSubscriptions();
    }

    @Override
    public void onResume() {
        super.onResume();
        Integer oldUserId = mSyncSharedPreferences.getOldUserId();

        // A stored old user id of 0 means there is nothing to migrate; any other value starts the
        // migration every time the screen resumes until clearOldUserId resets it.
        if(oldUserId != 0){
            // Closing any earlier dialog first keeps repeated resumes from stacking several
            // progress dialogs.
            dismissMigrationDialog();
            mProgressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the user waits until the presenter's callback calls
            // dismissMigrationDialog.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(R.string.init_migration_message);
            mProgressDialog.show();
            mPresenter.migrateOldSystem(oldUserId);
        }
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress(boolean showing) {
        mProgressBar.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorMessage(String message) {
        if (getActivity() == null) {
            return;
        }

        ActivityUtils.hideKeyboard(getActivity());

        // A null or empty message falls back to the generic error text; the presenter passes null
        // for failures that aren't HTTP errors.
        showSnackbar(
                mCoordinatorLayout,
                TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message,
                Snackbar.LENGTH_SHORT,
                R.drawable.snackbar_background_error,
                android.R.color.white);
    }

    @Override
    public void showWarningMessageDialog() {
        GeneralMessages.warningDialog(
                getString(R.string.migration_warning_message),
                getActivity()
        );
    }

    @Override
    public CurrentUserSharedPreferences getCurrentPreferences() {
        return mCurrentUserSharedPreferences;
    }

    @Override
    public void goToInitialActivity(Session session) {
        if (getActivity() == null) {
            return;
        }

        // The session is stored before InitialActivity starts, so the new screen finds it, and the
        // "sync" extra is set to true for it.
        mCurrentUserSharedPreferences.openSession(session);

        Intent startActivity = new Intent(getActivity(), InitialActivity.class);
        startActivity.putExtra("sync", true);
        startActivity(startActivity);
        getActivity().finish();
    }

    @Override
    public void goToEstablishmentsActivity(List<Establishment> establishments) {
        if (getActivity() == null) {
            return;
        }

        Intent startActivity = new Intent(getActivity(), EstablishmentsActivity.class);
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type.
        startActivity.putParcelableArrayListExtra(ESTABLISHMENTS_KEY, new ArrayList<>(establishments));
        startActivity(startActivity);
        getActivity().finish();
    }

    @Override
    public void showAuthenticationError() {
        if (getActivity() == null) {
            return;
        }

        GeneralMessages.errorDialog(
                getActivity().getString(R.string.login_problem_error),
                getActivity()
        );
    }

    @Override
    public void createRedefinePasswordDialog() {
        if (getActivity() == null) {
            return;
        }

        // autoDismiss(false) keeps the dialog open when the positive button is pressed, so a
        // validation failure only shows a toast and the user can correct the input; the dialog is
        // dismissed explicitly on success or cancel.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_reset_password_title))
                .customView(R.layout.item_reset_password, true)
                .positiveText(R.string.confirmation_ok)
                .negativeText(R.string.confirmation_cancel)
                .onNegative((dialog1, which) -> dialog1.dismiss())
                .onPositive((dialog2, which1) -> {

                    String code = mCode.getText().toString();
                    String password = mEditPassword.getText().toString();
                    String passwordConfirmation = mPasswordConfirmation.getText().toString();

                    // Code, password and confirmation are all required; any empty one stops
                    // submission.
                    if (
                            TextUtils.isEmpty(code)
                            || TextUtils.isEmpty(password)
                            || TextUtils.isEmpty(passwordConfirmation)
                    ) {
                        GeneralMessages.displayToast(getString(R.string.all_fields_required), getActivity());
                        return;
                    }

                    // For example password "abc" and confirmation "abc" close the dialog and send
                    // a map with keys code, password and passwordConfirm; "abc" against "abd" only
                    // shows the mismatch toast.
                    if (password.equals(passwordConfirmation)) {
                        dialog2.dismiss();
                        Map<String, String> params = new HashMap<>();
                        params.put("code", code);
                        params.put("password", password);
                        params.put("passwordConfirm", passwordConfirmation);
                        showProgress(true);
                        mPresenter.redefinePassword(params);
                    } else {
                        GeneralMessages.displayToast(getString(R.string.password_confirmation_mismatch), getActivity());
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();

        // The custom view is looked up after show(), once it has been inflated into the dialog.
        View view = dialog.getCustomView();

        if (view != null) {
            TextInputLayout inputLayoutPassword = view.findViewById(R.id.inputLayoutPassword);
            TextInputLayout inputLayoutPasswordConfirmation = view.findViewById(R.id.inputLayoutPasswordConfirmation);

            mCode = view.findViewById(R.id.secureCode);
            mEditPassword = view.findViewById(R.id.password);
            mPasswordConfirmation = view.findViewById(R.id.passwordConfirmation);

            // The watcher hides or shows both password layouts as the code field empties or fills,
            // for example typing "1" shows them and deleting it hides them again.
            mCode.addTextChangedListener(codeTextWatcher(inputLayoutPassword, inputLayoutPasswordConfirmation));
        }
    }

    @Override
    public void showSuccessMessage(String message) {
        showSnackbar(
                mCoordinatorLayout,
                message,
                Snackbar.LENGTH_SHORT,
                R.drawable.snackbar_background_success,
                android.R.color.white);
    }

    @Override
    public void dismissMigrationDialog() {
        // The null check covers screens where no migration dialog was ever created.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void clearOldUserId() {
        mSyncSharedPreferences.clearOldUserId();
    }

    private Boolean validFields() {
        if (mEmail.getEditText() == null || mPassword.getEditText() == null) {
            return false;
        }
        String email = mEmail.getEditText().getText().toString().trim();
        String password = mPassword.getEditText().getText().toString().trim();

        if (email.isEmpty()) {
            mEmail.setErrorEnabled(true);
            mEmail.setError(getString(R.string.empty_email_warning));
            return false;
        }
        mEmail.setErrorEnabled(false);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setErrorEnabled(true);
            mEmail.setError(getString(R.string.email_format_error));
            return false;
        }
        mEmail.setErrorEnabled(false);
        if (password.isEmpty()) {
            mPassword.setErrorEnabled(true);
            mPassword.setError(getString(R.string.empty_password_warning));
            return false;
        }
        mPassword.setErrorEnabled(false);

        return true;
    }

    private void authenticate() {
        if (getActivity() == null) {
            return;
        }

        if (mEmail.getEditText() == null || mPassword.getEditText() == null) {
            return;
        }

        String email = mEmail.getEditText().getText().toString().trim();
        String password = mPassword.getEditText().getText().toString().trim();

        // The email is always remembered; the password is stored only when the checkbox is ticked
        // and otherwise erased, so the next launch prefills accordingly.
        mCurrentUserSharedPreferences.setLastEmail(email);

        if(mSavePassword.isChecked()){
            mCurrentUserSharedPreferences.setLastPassword(password);
        } else{
            mCurrentUserSharedPreferences.clearLastPassword();
        }

        // When no network is available no request is sent and the progress bar stays hidden.
        if (NetworkAvailability.isNetworkAvailable(getActivity())) {
            showProgress(true);
            // The current date and time is formatted with DateTimeUtil's formatter and sent
            // alongside the credentials.
            mPresenter.authenticateUser(email, password, DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter()));
        }
    }

    private void signUp() {
        if (getActivity() == null) {
            return;
        }

        // The sign-up address is the admin site base with a path appended; the intent is started
        // only when some installed app can handle it.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getAdminWebSite() + "cadastro-inicial"));

        if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(viewIntent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void createEnterEmailDialog() {
        if (getActivity() == null) {
            return;
        }

        // First step of password reset: this dialog closes on either button and sends the entered
        // email, without validation, to the presenter's single-string redefinePassword.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_reset_password_title)
                .customView(R.layout.item_enter_email, false)
                .positiveText(R.string.confirmation_ok)
                .negativeText(R.string.confirmation_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive(((dialog, which) -> {
                    dialog.dismiss();
                    View view = dialog.getCustomView();

                    if (view == null) {
                        return;
                    }

                    // This local variable shadows the mEmail field; it is the email input inside
                    // the dialog, not the login form's layout.
                    EditText mEmail = view.findViewById(R.id.email);

                    if (mEmail == null) {
                        return;
                    }

                    String email = mEmail.getText().toString();
                    showProgress(true);
                    mPresenter.redefinePassword(email);
                }))
                .show();
    }

    private TextWatcher codeTextWatcher(TextInputLayout inputLayoutPassword, TextInputLayout inputLayoutPasswordConfirmation) {

        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code shows the password fields; an empty code hides them.
                boolean show = s.length() > 0;
                showFields(show, inputLayoutPassword, inputLayoutPasswordConfirmation);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Applies the same visibility to every layout passed in.
     */
    private void showFields(boolean show, TextInputLayout... views) {
        for (TextInputLayout view : views) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
