/*
 * Opens the paid-invoice screen from the paid tab and checks what it shows and does. It covers the
 * dates, the payment method spinner, a change of method confirmed by dialog, printing with no
 * printer, and sending the receipt by email. The second test refuses a malformed address, then
 * deletes every paid invoice and checks that a late invoice's payment screen reports no last paid
 * invoice. Both tests rely on InvoicesActivityTest's helpers for navigation.
 */
package br.com.selrino.gestor.invoice.lastpaid;

import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.invoice.InvoicesActivity;
import br.com.selrino.gestor.invoice.InvoicesActivityTest;
import br.com.selrino.gestor.invoice.payment.InvoicePaymentActivity;
import br.com.selrino.gestor.model.Invoice;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Carlos Pereira's paid December invoice (R$ 250,00 by credit card on 08/12/2024), opened from the
 * invoices screen's paid tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LastPaidInvoiceActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void thePaidInvoiceShowsItsPaymentWhichCanBeChangedPrintedAndSent() throws Exception {
        // Tab 2 holds the paid list, and its first row opens this screen.
        LastPaidInvoiceActivity lastPaid = InvoicesActivityTest.tapFirst(
                InvoicesActivityTest.openInvoicesTab(2), R.id.recyclerViewPaidInvoices);
        View content = lastPaid.getWindow().getDecorView();
        // The dates are checked as substrings of all the window's text, one for the due date and
        // one for the payment time.
        assertTrue(TestSupport.textOf(content).contains("10/12/2024"));
        assertTrue(TestSupport.textOf(content).contains("08/12/2024 às 10:15:00"));
        Spinner paymentType = lastPaid.findViewById(R.id.paymentType);
        assertEquals("Cartão de crédito", paymentType.getSelectedItem().toString());

        // Choosing position 0 brings up a confirmation; after its positive button, reading the
        // transaction back from the database shows payment method 1.
        paymentType.setSelection(0);
        // The already-true wait lets the selection's listener run, so that its dialog is the
        // latest one.
        TestSupport.waitFor(() -> true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        DatabaseHelper db = App.getDbHelper(lastPaid);
        assertEquals(1, new TransactionHelper(db, new FinancialHelper(db)).getById("1120241208101500").getPaymentMethodId());

        // No printer is connected in the test, so printing ends in this warning toast.
        shadowOf(lastPaid).clickMenuItem(R.id.action_print_receipt);
        assertEquals(lastPaid.getString(R.string.printer_not_connected_warning), ShadowToast.getTextOfLatestToast());

        // The email dialog is confirmed without editing its input, and the wait ends once the
        // success message with the client's address appears.
        shadowOf(lastPaid).clickMenuItem(R.id.action_send_receipt_by_email);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.textOf(content).contains("Recibo enviado para carlos@exemplo.com.br."));
    }

    @Test
    public void aMalformedEmailIsRefusedAndAClientWithNoPaidInvoiceHasNone() throws Exception {
        InvoicesActivity invoices = InvoicesActivityTest.openInvoicesTab(2);
        LastPaidInvoiceActivity lastPaid = InvoicesActivityTest.tapFirst(invoices, R.id.recyclerViewPaidInvoices);
        shadowOf(lastPaid).clickMenuItem(R.id.action_send_receipt_by_email);
        MaterialDialog email = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An address with nothing after the at sign is refused with the format error toast.
        email.getInputEditText().setText("carlos@");
        email.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(lastPaid.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());

        // Deleting every invoice whose transactionId is set removes the paid ones, leaving the
        // client with none.
        DeleteBuilder<Invoice, Integer> paid = App.getDbHelper(lastPaid).getInvoiceDao().deleteBuilder();
        paid.where().isNotNull("transactionId");
        paid.delete();
        // The paid screen is closed and the invoices screen resumed before the test switches to
        // the late tab.
        lastPaid.finish();
        TestSupport.backTo(invoices);
        ((ViewPager) invoices.findViewById(R.id.viewPager)).setCurrentItem(1);
        InvoicePaymentActivity payment = InvoicesActivityTest.tapFirst(invoices, R.id.recyclerViewClientsOffDate);
        // The warning shown when a late invoice opens is dismissed, so the menu can be used.
        ShadowDialog.getLatestDialog().dismiss();
        // With no paid invoice left, the recent invoice action shows the not-found message.
        shadowOf(payment).clickMenuItem(R.id.recent_invoice);
        TestSupport.waitFor(() -> TestSupport.textOf(payment.getWindow().getDecorView())
                .contains(payment.getString(R.string.last_paid_invoice_not_found)));
    }
}
