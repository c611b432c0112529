/*
 * Drives the screen that closes a cashier. The screen reuses the hosting activity's submit button,
 * coordinator layout and toolbar, and onViewCreated starts the presenter, so setPresenter must be
 * called before the view is created. setupClosingState fills the account spinner and shows the
 * closing amount as read-only. On submit, an establishment that allows withdrawal sends the
 * selected account, the observation and the stored amount to closeCashier, and any other
 * establishment only sees a warning. After a successful close, the fragment prints the result in a
 * way that depends on the printer type, saves a summary in the user preferences and finishes the
 * activity.
 */
package br.com.selrino.gestor.cashier;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.MoneyTextWatcher;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class CloseCashierFragment extends BaseFragment
        implements View.OnClickListener, CashierContract.View {

    private CashierContract.Presenter mPresenter;
    private Button mSubmit;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Holds the amount received in setupClosingState, and onClick sends it to closeCashier. It is
     * null until setupClosingState runs.
     */
    private Double mClosingAmount;

    @BindView(R.id.cashierObservation)
    protected EditText mObservation;

    @BindView(R.id.cashierAccount)
    protected Spinner mAccounts;

    @BindView(R.id.cashierAmount)
    protected EditText mAmount;

    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;

    public static CloseCashierFragment newInstance() {
        return new CloseCashierFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_close_cashier;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The submit button, snackbar host and toolbar all belong to the activity, so none of them
        // can be wired up without it.
        if (getActivity() == null) {
            return;
        }

        mSubmit = getActivity().findViewById(R.id.submitButton);
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        ((Toolbar) getActivity().findViewById(R.id.toolbar))
                .setTitle(R.string.activity_close_cashier_title);

        mProgressBar.setVisibility(View.GONE);
        mSubmit.setText(getString(R.string.activity_close_cashier_button));

        if (mSubmit != null) {
            mSubmit.setOnClickListener(this);
        }

        // Formats what the user types in the amount field as currency.
        mAmount.addTextChangedListener(new ValorMonetarioWatcher.Builder()
                .comSimboloReal().comMantemZerosAoLimpar()
                .build());

        // The presenter starts only after the views are bound and the submit listener is attached,
        // so any callback it makes finds them ready.
        mPresenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the presenter's subscriptions each time the fragment stops, and onViewCreated
        // calls start again if the view is recreated.
        mPresenter.clearSubscriptions();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        if (v == mSubmit) {
            EstablishmentSetting state = ((BaseActivity) getActivity()).
                    getSettingsHelper().getState();
            // Closing is only allowed when the establishment setting permits withdrawal. The
            // account comes from the spinner's selected item's text, and the amount is
            // mClosingAmount rather than the text in the field.
            if (state.isWithdrawal()) {
                String account = mAccounts.getSelectedItem().toString();
                String observation = mObservation.getText().toString();
                mPresenter.closeCashier(account, observation, mClosingAmount);
            } else {
                closeCashierWarningDialog();
            }
        }
    }

    @Override
    public void setupClosingState(List<String> accounts, Double closingAmount) {
        if (getActivity() == null) {
            return;
        }

        // Each call replaces the spinner's adapter with a new one built from the given account
        // names.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, accounts);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAccounts.setAdapter(dataAdapter);
        mClosingAmount = closingAmount;
        mAmount.setText(MoneyTextWatcher.toCurrencyFormatText(closingAmount));
        // The field only displays the value, so the user cannot change the total being closed; the
        // value that is actually sent lives in mClosingAmount.
        mAmount.setEnabled(false);
    }

    @Override
    public void closeSessionInPreferences(Session session, int type) {
        /* Do nothing */
    }

    @Override
    public void setPresenter(CashierContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showErrorMessage(String error) {
        // A null or empty error falls back to the generic error string, so the snackbar never
        // shows blank.
        error = TextUtils.isEmpty(error) ? getString(R.string.generic_error) : error;
        // -1: short snackbar duration
        showSnackbar(mCoordinatorLayout, error, -1, R.drawable.snackbar_background_error,
                android.R.color.white);
    }

    @Override
    public void onOpenCashierSuccess(Cashier cashier) {
        /* Do nothing */
    }

    @Override
    public void onCloseCashierSuccess(PrintOutCashier cashier) {
        if (getActivity() == null) {
            return;
        }

        CurrentUserSharedPreferences pref = ((BaseActivity) getActivity()).getUserPreferences();
        String printerType = ((BaseActivity) getActivity()).getUserPreferences().getPrinterSharedPreferences().getPrinterType();
        // A plain-text printer gets text that the presenter builds from the cashier. Every other
        // printer type gets the PrintOutCashier object itself through printData.
        if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            String pringData = mPresenter.fetchPrintOutCashierText(cashier);
            mPresenter.print(pringData);
        } else {
            mPresenter.printData(cashier);
        }
        // Builds the message by wrapping the formatted total in fixed text that has spaces at both
        // ends, then stores it as the current closed-cashier message.
        String currentClosedCashierMessage = " de total " + MoneyTextWatcher.toCurrencyFormatText(cashier.getTotal()) + " em dinheiro ";
        pref.setCurrentClosedCashier(currentClosedCashierMessage);
        // The activity finishes only after the print has been requested and the message has been
        // saved.
        getActivity().finish();
    }

    @Override
    public void showProgressAndDisableAction(boolean shouldShow) {
        // Disabling the shared submit button while the progress bar is visible stops a second
        // close request from being made mid-call.
        mProgressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        mSubmit.setEnabled(!shouldShow);
    }

    /**
     * Shown in place of closing when withdrawal is disabled. Its single positive button only
     * dismisses it, and no close request is made.
     */
    private void closeCashierWarningDialog() {
        if (getActivity() == null) {
            return;
        }

        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_close_cashier_title))
                .titleColor(getResources().getColor(R.color.colorYellow))
                .content(getString(R.string.dialog_close_cashier_content))
                .positiveText(getString(R.string.dialog_warning_positive_button))
                .show();
    }
}
