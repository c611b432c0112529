/*
 * Hosts the invoice payment screen. It builds the helpers on one shared DatabaseHelper, adds
 * InvoicePaymentFragment to contentFrame once (forwarding the invoice id from the launching
 * intent), and wires a new InvoicePaymentPresenter to that fragment on every onCreate. For the
 * "bitech" flavor it binds an OrderManagerHelper, which onDestroy unbinds. It also gives the
 * submit button a custom CoordinatorLayout behavior.
 */
package br.com.selrino.gestor.invoice.payment;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

public class InvoicePaymentActivity extends BaseActivity {
    /**
     * Used as the key both for the launching intent's extra and for the fragment's arguments
     * bundle.
     */
    public static final String EXTRA_INVOICE_ID = "EXTRA_INVOICE_ID";

    @BindView(R.id.collapsingToolbar)
    protected CollapsingToolbarLayout mCollapsingToolbarLayout;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.submitButton)
    protected MaterialButton mButton;

    private OrderManagerHelper mOrderManagerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarBackground(0);

        // Translucent status bar is only requested on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Turns off the collapsing layout's own title, so the title set on the Toolbar in
        // getToolbar is the one shown.
        mCollapsingToolbarLayout.setTitleEnabled(false);

        final DatabaseHelper dbHelper = App.getDbHelper(this);

        // Create our helpers
        ClientHelper mClientHelper = new ClientHelper(dbHelper);
        InvoiceHelper mInvoiceHelper = new InvoiceHelper(dbHelper);
        FinancialHelper mFinancialHelper = new FinancialHelper(dbHelper);
        // TransactionHelper takes the FinancialHelper as a dependency, so the FinancialHelper must
        // be built first.
        TransactionHelper mTransactionHelper = new TransactionHelper(dbHelper, mFinancialHelper);
        PrinterHelper mPrinterHelper = getPrinterHelper();
        // The printer helper gets this activity as its context.
        mPrinterHelper.setContext(this);

        InvoicePaymentFragment fragment = (InvoicePaymentFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        // After a recreation, the fragment manager restores the existing fragment along with its
        // arguments, so a new fragment and bundle are made only on first creation.
        if (fragment == null) {
            fragment = InvoicePaymentFragment.newInstance();

            // With no extras, the fragment gets no arguments; if the extra is absent, invoiceId is
            // null and is stored as null.
            if (getIntent().getExtras() != null) {
                String invoiceId = getIntent().getStringExtra(EXTRA_INVOICE_ID);

                Bundle args = new Bundle();
                args.putString(EXTRA_INVOICE_ID, invoiceId);
                fragment.setArguments(args);
            }

            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // Built on every onCreate, including recreations, against whichever fragment instance now
        // sits in contentFrame.
        InvoicePaymentPresenter mPresenter = new InvoicePaymentPresenter(fragment, mClientHelper,
                mInvoiceHelper, mTransactionHelper, mFinancialHelper, mPrinterHelper);

        // Either flavor getter matching "bitech" enables the order manager; otherwise
        // mOrderManagerHelper stays null, which onDestroy checks.
        if ("bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor())) {
            mOrderManagerHelper = new OrderManagerHelper(this);
            mOrderManagerHelper.bind();
            mPresenter.setOrderManagerHelper(mOrderManagerHelper);
        }

        // The cast requires the submit button's parent to be a CoordinatorLayout; any other parent
        // throws ClassCastException.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mButton.getLayoutParams();

        params.setBehavior(new FancyBehavior<MaterialButton>());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_invoice;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Toolbar getToolbar() {
        mToolbar.setTitle(R.string.title_activity_client_invoice);
        return mToolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_invoice_payment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when the flavor check in onCreate did not match, so there is nothing to unbind.
        if (mOrderManagerHelper != null) {
            mOrderManagerHelper.unbind();
        }
    }
}
