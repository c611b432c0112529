/*
 * Drives the screen that opens a cashier with a starting cash amount. onCreate caches the user
 * preferences and the establishment setting from the activity. onViewCreated then wires the
 * activity's submit button, prefills the amount with the cash reserve and starts the presenter.
 * Submitting turns the formatted amount back into a number and passes it to openCashier. On
 * success the new cashier id is saved and the activity finishes, and in no-cashier mode the
 * initial screen is also launched with a sync flag. A close-type session callback logs the user
 * out instead.
 */
package br.com.selrino.gestor.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.login.LoginActivity;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.MoneyTextWatcher;

import butterknife.BindView;

import java.util.List;

public class OpenCashierFragment extends BaseFragment
        implements View.OnClickListener, CashierContract.View {
    private CashierContract.Presenter mPresenter;
    private Button mSubmit;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Both cached fields are set in onCreate and stay null if no activity was attached at that
     * point.
     */
    private CurrentUserSharedPreferences mPreferences;
    private EstablishmentSetting mEstablishmentSetting;


    @BindView(R.id.cashierAmount)
    protected EditText mAmount;

    @BindView(R.id.cashierAmountSuggested)
    protected TextView mAmountSuggested;

    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;

    public static OpenCashierFragment newInstance() {
        return new OpenCashierFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        mPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        mEstablishmentSetting = ((BaseActivity) getActivity()).
                getSettingsHelper().getState();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_open_cashier;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        mSubmit = getActivity().findViewById(R.id.submitButton);
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        ((Toolbar) getActivity().findViewById(R.id.toolbar))
                .setTitle(R.string.activity_open_cashier_title);

        mProgressBar.setVisibility(View.GONE);
        mSubmit.setText(getString(R.string.activity_open_cashier_button));

        if (mSubmit != null) {
            mSubmit.setOnClickListener(this);
        }

        mAmount.addTextChangedListener(new ValorMonetarioWatcher.Builder()
                .comSimboloReal().comMantemZerosAoLimpar()
                .build());

        // The cash reserve is both the prefilled amount and the trigger for the suggestion label.
        // A reserve of 0 hides the label but still fills the field with zero.
        Double cashRegister = mEstablishmentSetting.getCashReserve();
        if (cashRegister > 0) {
            mAmountSuggested.setVisibility(View.VISIBLE);
        } else {
            mAmountSuggested.setVisibility(View.GONE);
        }
        mAmount.setText(MoneyTextWatcher.toCurrencyFormatText(cashRegister));

        mPresenter.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.clearSubscriptions();
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmit) {
            String amount = mAmount.getText().toString();
            // The field holds formatted currency text, so unText turns it back into the number
            // that openCashier expects.
            mPresenter.openCashier(MoneyTextWatcher.unText(amount));
        }
    }

    @Override
    public void closeSessionInPreferences(Session session, int type) {
        // Only the CLOSE type ends the session and logs out; any other type is ignored here.
        if (type == CashierContract.Presenter.CLOSE.intValue()) {
            mPreferences.closeSession(session);
            logout();
        }
    }

    @Override
    public void setupClosingState(List<String> account, Double mClosingAmount) {
        /* No need to implement this method */
    }

    @Override
    public void setPresenter(CashierContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showErrorMessage(String error) {
        error = TextUtils.isEmpty(error) ? getString(R.string.generic_error) : error;
        // -1: short snackbar duration
        showSnackbar(mCoordinatorLayout, error, -1, R.drawable.snackbar_background_error,
                android.R.color.white);
    }

    @Override
    public void showProgressAndDisableAction(boolean shouldShow) {
        mProgressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        mSubmit.setEnabled(!shouldShow);
    }

    /**
     * The id is stored as a string in the preferences.
     */
    @Override
    public void onOpenCashierSuccess(Cashier cashier) {
        if (getActivity() == null) {
            return;
        }
        CurrentUserSharedPreferences pref = ((BaseActivity) getActivity()).getUserPreferences();
        String id = Integer.toString(cashier.getCashierId());

        pref.setCurrentOpenedCashier(id);
        // Right after finish the activity is still attached, so the mode check and launch below
        // still run.
        getActivity().finish();

        CashierActivity cashierActivity = (CashierActivity) getActivity();
        if (cashierActivity.isNoCashierMode()) {
            Intent intent = new Intent(getActivity(), InitialActivity.class);
            // Opens the initial screen with the sync extra set to true.
            intent.putExtra("sync", true);
            startActivity(intent);
        }
    }

    @Override
    public void onCloseCashierSuccess(PrintOutCashier cashier) {
        /* No need to implement this method */
    }

    /**
     * Clears the user from the preferences, opens the login screen and finishes the current
     * activity, in that order.
     */
    private void logout() {
        if (getActivity() == null) {
            return;
        }
        mPreferences.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
