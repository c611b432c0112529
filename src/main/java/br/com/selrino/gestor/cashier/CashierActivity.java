/*
 * Runs the cashier screen. It builds the database-backed helpers and reads the current cashier. It
 * then fills the content frame with either the opening or the closing fragment and wires that
 * fragment to a CashierPresenter that receives those helpers. A NO_CASHIER_MODE intent extra
 * forces the opening fragment, hides the Up arrow, uses a separate menu and shows a first-login
 * notice that cannot be cancelled. Toolbar actions go through the same presenter: logout closes
 * the remote session, and the printer item builds a printout from mCurrentCashier and prints it as
 * plain text or as structured data, depending on the stored printer type.
 */
package br.com.selrino.gestor.cashier;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;

import org.joda.time.DateTime;

public class CashierActivity extends BaseActivity {
    /**
     * Intent extra key. Only its presence is checked, never its value, so any value switches the
     * screen into no-cashier mode.
     */
    public static final String NO_CASHIER_MODE = "no_cashier_mode";

    private CashierPresenter mPresenter;
    /**
     * Set in onCreate after super.onCreate returns, then read by the Up-arrow check, the menu
     * builder and isNoCashierMode.
     */
    private boolean mIsNoCashierMode = false;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.submitButton)
    protected MaterialButton mButton;

    /**
     * Snapshot read once from CashierHelper in onCreate, and both the menu and the print action
     * use this copy. Outside no-cashier mode isClosed is called on it without a null check, so a
     * cashier must exist then.
     */
    private Cashier mCurrentCashier;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_cashier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every helper shares the one DatabaseHelper from App. TransactionHelper receives the
        // FinancialHelper, which the presenter later takes back through getFinancialHelper.
        DatabaseHelper dbHelper = App.getDbHelper(this);
        CashierHelper cashierHelper = new CashierHelper(dbHelper);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);
        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(dbHelper,
                getSettingsHelper(), getPrinterHelper(), getVibrator());
        PrinterHelper printerHelper = getPrinterHelper();
        // The shared PrinterHelper gets this activity as its context before the presenter prints
        // through it.
        printerHelper.setContext(this);
        SyncSharedPreferences syncSharedPreferences = new SyncSharedPreferences(this);
        SyncHelper syncHelper = new SyncHelper(dbHelper);

        mCurrentCashier = cashierHelper.getCurrentCashier();

        // Branch order matters: the extra wins even when a cashier is open, and only otherwise
        // does the cashier's closed flag choose between opening and closing.
        if (getIntent().hasExtra(NO_CASHIER_MODE)) {
            mIsNoCashierMode = true;
            // After recreation the fragment manager already holds the fragment in contentFrame, so
            // it is reused and only added when absent. The cast assumes whatever sits there is an
            // OpenCashierFragment.
            OpenCashierFragment openCashierFragment =
                    (OpenCashierFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            if (openCashierFragment == null) {
                openCashierFragment = OpenCashierFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                        openCashierFragment, R.id.contentFrame);
            }

            // The presenter calls setPresenter on the fragment in its constructor, so every
            // onCreate wires a fresh presenter to the reused or new fragment.
            mPresenter = new CashierPresenter(openCashierFragment, cashierHelper, transactionHelper,
                    serviceOrderHelper, syncHelper, getUserPreferences(), syncSharedPreferences,
                    printerHelper);

        } else if (mCurrentCashier.isClosed()) {
            OpenCashierFragment openCashierFragment =
                    (OpenCashierFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            if (openCashierFragment == null) {
                openCashierFragment = OpenCashierFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                        openCashierFragment, R.id.contentFrame);
            }

            mPresenter = new CashierPresenter(openCashierFragment, cashierHelper, transactionHelper,
                    serviceOrderHelper, syncHelper, getUserPreferences(), syncSharedPreferences,
                    printerHelper);
        } else {
            // An open cashier gets the closing fragment, with the same reuse-or-add step and a
            // cast that assumes a CloseCashierFragment.
            CloseCashierFragment closeCashierFragment =
                    (CloseCashierFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            if (closeCashierFragment == null) {
                closeCashierFragment = CloseCashierFragment.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                        closeCashierFragment, R.id.contentFrame);
            }

            mPresenter = new CashierPresenter(closeCashierFragment, cashierHelper, transactionHelper,
                    serviceOrderHelper, syncHelper, getUserPreferences(), syncSharedPreferences,
                    printerHelper);
        }


        // The cast requires the submit button's parent to be a CoordinatorLayout. FancyBehavior is
        // attached as the button's coordinator behavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) mButton.getLayoutParams();
        layoutParams.setBehavior(new FancyBehavior<>());

        // Shown only after the fragment and presenter exist, on top of the opening screen.
        if (mIsNoCashierMode) {
            firstLoginDialog();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        // The opening title is used in every case, including when the closing fragment is shown.
        mToolbar.setTitle(R.string.activity_open_cashier_title);
        return mToolbar;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // No-cashier mode hides the Up arrow; every other case shows it.
        if(mIsNoCashierMode) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The no-cashier menu is checked first. The opening menu follows when the cashier is
        // closed or the settings state reports withdrawal, and otherwise the closing menu is used.
        if(mIsNoCashierMode) {
            getMenuInflater().inflate(R.menu.activity_no_cashier, menu);
        } else if (mCurrentCashier.isClosed() || getSettingsHelper().getState().isWithdrawal()) {
            getMenuInflater().inflate(R.menu.activity_open_cashier, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_close_cashier, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout sends the current establishment and session, the current time in the shared
        // date-time format and the last-sync marker. The result comes back through the fragment's
        // closeSessionInPreferences.
        if(id == R.id.menu_logout) {
            mPresenter.closeSession(
                    getUserPreferences().getCurrentEstablishment().getEstablishmentId(),
                    getUserPreferences().getCurrentSession().getSessionId(),
                    DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter()),
                    getSyncPreferences().getLastSync());
        }

        // Prints a preview of the cashier. The closing time is stamped only on the in-memory
        // mCurrentCashier and nothing is saved. An empty account name is passed because no closing
        // account has been chosen.
        if (id == R.id.menu_printer) {
                DateTime closingDateTime = DateTimeUtil.getCurrentDateTime();
                mCurrentCashier.setClosingDateTime(closingDateTime
                        .toString(DateTimeUtil.getDateTimeFormatter()));

                PrintOutCashier printOutCashier = mPresenter.
                        fetchPrintOutCashier(mCurrentCashier, "");

                // Plain-text printers receive the formatted string; any other printer type
                // receives the PrintOutCashier object itself.
                if(getUserPreferences().getPrinterSharedPreferences().getPrinterType().equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                    String text = mPresenter.fetchPrintOutCashierText(printOutCashier);
                    mPresenter.print(text);
                } else {
                    mPresenter.printData(printOutCashier);
                }
        }

        // Both handled items still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    public boolean isNoCashierMode() {
        return mIsNoCashierMode;
    }

    /**
     * Because autoDismiss and cancelable are off, the dialog closes only through the positive
     * button's explicit dismiss.
     */
    private void firstLoginDialog() {
        try {
            new MaterialDialog.Builder(CashierActivity.this)
                    .title(getString(R.string.first_login_title))
                    .titleColor(getResources().getColor(R.color.colorGreen))
                    .content(getString(R.string.first_login_content))
                    .autoDismiss(false)
                    .cancelable(false)
                    .positiveText(getString(R.string.confirmation_ok))
                    .onPositive(((dialog, which) -> dialog.dismiss()))
                    .show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is only logged; the screen stays
            // usable without it.
            e.printStackTrace();
        }
    }
}
