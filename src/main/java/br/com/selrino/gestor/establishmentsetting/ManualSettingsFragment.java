/*
 * Shows manual establishment settings as a preference screen and forwards each user action to the
 * presenter, which does the work and calls back with progress and messages. onCreate loads the
 * preference XML, takes the progress bar and coordinator layout from the host activity, then
 * attaches one click listener per preference. onStart asks the presenter for a new card and onStop
 * clears its subscriptions. Check-box listeners pass the box's state after the click, and actions
 * that need the network do nothing while it is unavailable.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.utils.NetworkAvailability;

import com.afollestad.materialdialogs.MaterialDialog;

public class ManualSettingsFragment extends PreferenceFragmentCompat implements ManualSettingsContract.View {

    /**
     * Set by the presenter through setPresenter; onStart and every click listener call it, so it
     * must be set before the fragment starts.
     */
    private ManualSettingsContract.Presenter mPresenter;

    /**
     * Kept as fields so the click listeners can read each box's checked state after the user
     * toggles it.
     */
    private CheckBoxPreference mCashDrainModeCheckBox;
    private CheckBoxPreference mSyncServiceOrderCheckBox;

    /**
     * The snackbar anchor, taken from the host activity's layout rather than from this fragment's
     * own views.
     */
    private CoordinatorLayout mCoordinatorLayout;
    private ProgressBar mProgressBar;
    /**
     * Cached in onCreate and used for dialogs, network checks and posting work to the UI thread.
     */
    private Activity mActivity;

    /**
     * Filled each time the printer dialog is built; the dialog's confirm callback reads the
     * selected button from it.
     */
    private RadioGroup mPrinterRadioGroup;

    public static ManualSettingsFragment newInstance() {
        return new ManualSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity, nothing is loaded and every field stays null, so the rest of
        // onCreate is skipped.
        if (getActivity() == null) {
            return;
        }

        addPreferencesFromResource(R.xml.manual_preferences);

        mActivity = getActivity();
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);

        mProgressBar = getActivity().findViewById(R.id.loadingProgress);
        // The progress bar is hidden at start; if the activity has none, the field stays null.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        mCashDrainModeCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_cash_drain_mode));
        mSyncServiceOrderCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_sync_service_order));

        // All listeners are attached after addPreferencesFromResource, because each one looks up
        // its preference by key in the loaded hierarchy.
        preferenceQrCodeListener();
        preferenceChangePassword();
        preferenceSyncServiceOrder();
        preferenceModeCashDrain();
        preferenceSelectPrinter();
        preferenceSyncPlatesListener();
        preferencePrintWithQRCode();
        preferenceDeactivateAutoMoneyPayment();
        preferenceAutomaticBudgetSharing();

        // Assumes the host activity is a BaseActivity, which supplies the user preferences used
        // for the permission check.
        BaseActivity a = (BaseActivity) getActivity();
        // Permission 9 enables the advance payment option
        if (a.getUserPreferences().checkUserPermission(9)) {
            preferenceAdvancePayment();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Do nothing.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen requests a new card again.
        mPresenter.newCardApi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so the presenter's pending work is cleared whenever the fragment
        // stops.
        mPresenter.clearSubscriptions();
    }

    @Override
    public void setPresenter(@NonNull ManualSettingsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress(boolean showProgress) {
        // Posted to the UI thread, so the presenter may call this from a background thread.
        mActivity.runOnUiThread(() -> mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE));
    }

    @Override
    public void showErrorMessage(String message) {
        showSnackbar(message, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showErrorMessage(Integer message) {
        // The message is a string resource id, turned into text here before display.
        showSnackbar(getString(message), R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showSuccessMessage(String message) {
        showSnackbar(message, R.drawable.snackbar_background_success, android.R.color.white);
    }

    @Override
    public void showSuccessMessage(Integer message) {
        // Unlike the other message methods, this one posts to the UI thread before showing the
        // snackbar.
        mActivity.runOnUiThread(() ->
                showSnackbar(getString(message), R.drawable.snackbar_background_success, android.R.color.white));
    }

    private void preferenceSyncPlatesListener() {
        Preference button = findPreference(getString(R.string.key_sync_plates));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                // When offline, the click does nothing and shows no message, but it still counts
                // as handled.
                if (NetworkAvailability.isNetworkAvailable(mActivity)) {
                    mPresenter.syncPlatesApi();
                }
                // Returning true marks the click as consumed, so no further default handling runs.
                return true;
            });
        }
    }

    private void preferenceQrCodeListener() {
        Preference button = findPreference(getString(R.string.key_new_qr_code));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                if (NetworkAvailability.isNetworkAvailable(mActivity)) {
                    // Opens the scanner screen; any result from it is not handled here.
                    startActivity(new Intent(mActivity, ScannerActivity.class));
                }
                return true;
            });
        }
    }

    private void preferenceChangePassword() {
        Preference button = findPreference(getString(R.string.key_change_password));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                if (NetworkAvailability.isNetworkAvailable(mActivity)) {
                    // The dialog only opens when a network is available; its custom view holds the
                    // three password fields.
                    new MaterialDialog.Builder(mActivity)
                            .title(getString(R.string.dialog_change_password_title))
                            .customView(R.layout.dialog_change_password, true)
                            .negativeText(getString(R.string.confirmation_cancel))
                            .positiveText(getString(R.string.confirmation_ok))
                            .onPositive((dialog, which) -> {
                                View view = dialog.getCustomView();
                                if (view != null) {
                                    EditText passwordField = view.findViewById(R.id.current_password);
                                    EditText newPasswordField = view.findViewById(R.id.new_password);
                                    EditText newPasswordConfirmField = view.findViewById(R.id.new_password_confirmation);
                                    // The three texts are passed unchanged, so the presenter
                                    // handles empty or mismatched values.
                                    mPresenter.changePasswordApi(passwordField.getText().toString(),
                                            newPasswordField.getText().toString(),
                                            newPasswordConfirmField.getText().toString());
                                }
                            })
                            .onNegative((materialDialog, dialogAction) -> materialDialog.dismiss())
                            .show();
                }
                return true;
            });
        }
    }

    private void preferenceModeCashDrain() {
        Preference button = findPreference(getString(R.string.key_cash_drain_mode));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                // A check-box preference toggles itself before calling its click listener, so
                // isChecked() already holds the new value here.
                mPresenter.changeCashDrainMode(mCashDrainModeCheckBox.isChecked());
                return true;
            });
        }
    }

    private void preferenceSyncServiceOrder() {
        Preference button = findPreference(getString(R.string.key_sync_service_order));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                mPresenter.changeSyncServiceOrder(mSyncServiceOrderCheckBox.isChecked());
                return true;
            });
        }
    }

    private void preferencePrintWithQRCode() {
        CheckBoxPreference button = (CheckBoxPreference) findPreference(getString(R.string.key_printer_with_qrcode));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                // Reads the final local variable captured by the lambda; this is the same box the
                // listener is attached to.
                mPresenter.changePrintWithQRCode(button.isChecked());
                return true;
            });
        }
    }

    private void preferenceAdvancePayment() {
        CheckBoxPreference button = (CheckBoxPreference) findPreference(getString(R.string.key_advance_payment));

        if (button != null) {
            // Made visible here, and this method runs only when the permission check in onCreate
            // passes.
            button.setVisible(true);
            button.setOnPreferenceClickListener(preference -> {
                mPresenter.changeAdvancePayment(button.isChecked());
                return true;
            });
        }
    }

    private void preferenceDeactivateAutoMoneyPayment() {
        final CheckBoxPreference button = (CheckBoxPreference) findPreference(getString(R.string.key_deactivate_auto_money_payment));
        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                mPresenter.deactivateAutoMoneyPayment(button.isChecked());
                return true;
            });
        }
    }

    private void preferenceAutomaticBudgetSharing() {

        // True when either of the two flavor values from App equals the literal checked here; the
        // printer dialog applies the same test.
        boolean isBitechFlavor = "bitech".equals(App.getLioFlavor()) ||
                "bitech".equals(App.getLioBitechFlavor());

        final CheckBoxPreference autoBudgetSharing = (CheckBoxPreference) findPreference(getString(R.string.key_automatic_budget_sharing));
        if (autoBudgetSharing != null) {
            if (isBitechFlavor) {
                // For that flavor the option is hidden and gets no listener, so it cannot be
                // changed from this screen.
                autoBudgetSharing.setVisible(false);
            } else {
                autoBudgetSharing.setVisible(true);
                autoBudgetSharing.setOnPreferenceClickListener(preference -> {
                    mPresenter.automaticBudgetSharing(autoBudgetSharing.isChecked());
                    return true;
                });
            }
        }

    }

    private void preferenceSelectPrinter() {
        Preference button = findPreference(getString(R.string.key_printer_mode));

        if (button != null) {
            button.setOnPreferenceClickListener(preference -> {
                // Built without showing it, so the custom view's radio group can be found and
                // pre-selected before display.
                MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                        .title(R.string.dialog_printer_mode_title)
                        .customView(R.layout.dialog_printer_list, true)
                        .positiveText(R.string.confirmation_ok)
                        .onPositive((dialog1, which) -> {
                            // Maps the chosen radio button to a printer type constant; if no
                            // button is checked, the default branch returns without changing the
                            // mode.
                            switch (mPrinterRadioGroup.getCheckedRadioButtonId()) {
                                case R.id.posPrinter:
                                    mPresenter.changePrinterMode(PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI);
                                    break;

                                case R.id.plainText:
                                    mPresenter.changePrinterMode(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT);
                                    break;

                                case R.id.customPrinter:
                                    mPresenter.changePrinterMode(PrinterSharedPreferences.PRINTER_TYPE_CUSTOM);
                                    break;

                                case R.id.customPrinterTwo:
                                    mPresenter.changePrinterMode(PrinterSharedPreferences.PRINTER_TYPE_CUSTOM_TWO);
                                    break;

                                default:
                                    return;
                            }
                        })
                        .build();

                View view = dialog.getCustomView();
                if (view != null) {
                    // Stored in the field before show, because the onPositive callback above reads
                    // it only when the user confirms.
                    mPrinterRadioGroup = view.findViewById(R.id.printerGroup);
                    boolean isBitech = "bitech".equals(App.getLioFlavor()) ||
                            "bitech".equals(App.getLioBitechFlavor());

                    // For the special flavor, the second custom printer and the POS printer
                    // options are hidden, leaving two choices.
                    if (isBitech) {
                        RadioButton customPrinterTwo = view.findViewById(R.id.customPrinterTwo);
                        RadioButton posPrinter = view.findViewById(R.id.posPrinter);
                        customPrinterTwo.setVisibility(View.GONE);
                        posPrinter.setVisibility(View.GONE);
                    }

                    // -1 means no match: an unknown stored mode leaves every button unchecked. For
                    // example, the custom printer constant maps to 0, and the next switch then
                    // checks the customPrinter button.
                    int check = -1;
                    String selectedPrinter = mPresenter.getPrinterMode();
                    switch (selectedPrinter) {
                        case PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI:
                            check = 2;
                            break;
                        case PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT:
                            check = 3;
                            break;
                        case PrinterSharedPreferences.PRINTER_TYPE_CUSTOM:
                            check = 0;
                            break;
                        case PrinterSharedPreferences.PRINTER_TYPE_CUSTOM_TWO:
                            check = 1;
                            break;
                        default:
                            break;
                    }

                    switch (check) {
                        case 0:
                            mPrinterRadioGroup.check(R.id.customPrinter);
                            break;
                        case 1:
                            mPrinterRadioGroup.check(R.id.customPrinterTwo);
                            break;
                        case 2:
                            mPrinterRadioGroup.check(R.id.posPrinter);
                            break;
                        case 3:
                            mPrinterRadioGroup.check(R.id.plainText);
                            break;
                    }
                }

                // Shown only after pre-selection, so the dialog opens with the current mode
                // already marked.
                dialog.show();

                return true;
            });
        }
    }

    private void showSnackbar(String message, int drawableResource, int colorResource) {
        // If the fragment is detached, the message is dropped silently.
        if (getActivity() == null) {
            return;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        // Duration 0 is the long snackbar duration
        activity.showSnackbar(mCoordinatorLayout, message, 0, drawableResource, colorResource);
    }
}
