/*
 * Hosts the last-paid-invoice screen. onCreate builds the database-backed helpers, then reuses the
 * fragment already in the content frame or creates one carrying the invoice from the launching
 * intent. It then constructs a presenter that receives that fragment as its view, together with
 * the helpers and an async invoice API. The options menu comes from the activity's menu resource.
 * The WhatsApp receipt item is made visible unless either flavor value equals "bitech".
 */
package br.com.selrino.gestor.invoice.lastpaid;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.AsyncServicesInvoiceApiImpl;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

public class LastPaidInvoiceActivity extends BaseActivity {

    /**
     * Key of the serialized Invoice in the launching intent. The same string is reused as the
     * fragment's argument key, which the fragment reads through its own identical constant.
     */
    public static final String EXTRA_LAST_PAID_INVOICE = "EXTRA_LAST_PAID_INVOICE";

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper dbHelper = App.getDbHelper(this);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);
        ClientHelper clientHelper = new ClientHelper(dbHelper);
        InvoiceHelper invoiceHelper = new InvoiceHelper(dbHelper);
        // The printer helper comes from the base activity and gets this activity as its context
        // before it is handed to the presenter.
        PrinterHelper printerHelper = getPrinterHelper();
        printerHelper.setContext(this);

        LastPaidInvoiceFragment lastPaidInvoiceFragment = (LastPaidInvoiceFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager has already restored the fragment with its saved
        // arguments, so it is neither given new arguments nor added a second time.
        if (lastPaidInvoiceFragment == null) {
            lastPaidInvoiceFragment = LastPaidInvoiceFragment.newInstance();

            // Without extras the fragment gets no arguments and binds nothing. With extras but no
            // invoice it gets a null invoice, which it also skips.
            if (getIntent().getExtras() != null) {
                Invoice invoice = (Invoice) getIntent().getSerializableExtra(EXTRA_LAST_PAID_INVOICE);
                Bundle bundle = new Bundle();
                bundle.putSerializable(EXTRA_LAST_PAID_INVOICE, invoice);
                lastPaidInvoiceFragment.setArguments(bundle);
            }
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), lastPaidInvoiceFragment, R.id.contentFrame);
        }
        // Runs on every onCreate, so a restored fragment is also paired with a new presenter. The
        // activity keeps no reference to the presenter.
        new LastPaidInvoicePresenter(lastPaidInvoiceFragment, new AsyncServicesInvoiceApiImpl(), financialHelper, transactionHelper, clientHelper, printerHelper, invoiceHelper);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If either flavor equals "bitech", the WhatsApp item is left as the menu resource defines
        // it. The null check covers a menu that lacks the item.
        boolean isBitech = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        if (!isBitech) {
            MenuItem mnuWhatsapp = menu.findItem(R.id.action_send_receipt_by_whatsapp);
            if (mnuWhatsapp != null) {
                mnuWhatsapp.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_last_paid_invoice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Toolbar getToolbar() {
        // The title is set each time the base class asks for the toolbar, so the toolbar always
        // carries it when returned.
        mToolbar.setTitle(R.string.last_paid_invoice);
        return mToolbar;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_last_paid_invoice;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
