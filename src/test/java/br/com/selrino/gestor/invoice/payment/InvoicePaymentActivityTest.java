/*
 * Pays the late invoice from the invoices screen's late tab in three ways: cash with the change
 * calculator, a card through the LioFlavor shadow, and a receipt request for a client with no
 * email. Each test opens the payment screen with InvoicesActivityTest's helpers and confirms
 * through MaterialDialogs. It then reads the stored invoice, and the transaction it points to,
 * back through InvoiceHelper and TransactionHelper by INVOICE_ID. A completed payment finishes the
 * screen, and the main screen follows.
 */
package br.com.selrino.gestor.invoice.payment;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.invoice.InvoicesActivity;
import br.com.selrino.gestor.invoice.InvoicesActivityTest;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.Transaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying Carlos Pereira's late invoice (R$ 250,00 due 10/01/2025, 3 days of tolerance, a 2% fine)
 * from the invoices screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicePaymentActivityTest {

    /**
     * The late invoice's key in the invoice table, used to read it back after payment.
     */
    private static final String INVOICE_ID = "1202401050930002025-01-01 00:00:00";

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    /**
     * The late invoice's payment screen, its out-of-tolerance warning closed.
     */
    private static InvoicePaymentActivity openLateInvoice() throws Exception {
        // Opening a late invoice first shows the out-of-tolerance warning; its text is checked,
        // and the negative button closes it so the screen can be used.
        InvoicePaymentActivity payment = InvoicesActivityTest.tapFirst(
                InvoicesActivityTest.openInvoicesTab(1), R.id.recyclerViewClientsOffDate);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(payment.getString(R.string.client_out_of_tolerance_warning), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.NEGATIVE).performClick();
        return payment;
    }

    @Test
    public void payingInCashGivesTheChangeStoresThePaymentPrintsItAndSyncsIt() throws Exception {
        InvoicePaymentActivity payment = openLateInvoice();
        // 255,00 is the 250,00 invoice plus its 2% fine: 250 × 1.02 = 255.
        assertEquals("R$ 255,00", ((TextView) payment.findViewById(R.id.transaction_amount)).getText().toString());

        shadowOf(payment).clickMenuItem(R.id.calculator);
        MaterialDialog calculator = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The entry "30000" stands for 300,00, so the change is 300,00 − 255,00 = 45,00, which
        // this dialog formats with a dot.
        calculator.getInputEditText().setText("30000");
        calculator.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog change = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("R$ 45.00", ((TextView) change.getCustomView().findViewById(R.id.change)).getText().toString());
        change.dismiss();

        payment.findViewById(R.id.submitButton).performClick();
        // Ticking both boxes asks for a printed receipt and an emailed one; the printed one ends
        // in the printer warning, and the emailed one sets emailGenerate to 1.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.getCustomView().findViewById(R.id.checkPrintedReceipt)).setChecked(true);
        ((CheckBox) confirm.getCustomView().findViewById(R.id.checkReceipt)).setChecked(true);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(payment.getString(R.string.printer_not_connected_warning), ShadowToast.getTextOfLatestToast());
        InitialActivity initial = TestSupport.launchNext(payment);

        DatabaseHelper db = App.getDbHelper(initial);
        Invoice paid = new InvoiceHelper(db).getInvoice(INVOICE_ID);
        // A paid invoice moves to the OUT situation.
        assertEquals(EnumOperationSituation.OUT.getValue().intValue(), paid.getSituationId());
        assertEquals(1, paid.getEmailGenerate());
        Transaction transaction = new TransactionHelper(db, new FinancialHelper(db)).getById(paid.getTransactionId());
        assertEquals(255.0, transaction.getAmount(), 0.001);
        // The 2% penalty on 250 is exact, not a float's 254.9999998…
        assertEquals(255.0, transaction.getAmount(), 0.0);
        assertEquals(1, transaction.getPaymentMethodId());
        // The payment stays unsynced until runSync, after which the same invoice reads as synced.
        assertFalse(paid.isSynced());
        TestSupport.runSync();
        assertTrue(new InvoiceHelper(db).getInvoice(INVOICE_ID).isSynced());
    }

    /**
     * The Config swaps in TestSupport.LioFlavor as a shadow, and instrumentedPackages has
     * Robolectric instrument the app package so that shadow can take effect there.
     */
    @Test
    @Config(shadows = TestSupport.LioFlavor.class, instrumentedPackages = "br.com.selrino.gestor.app")
    public void aCardPaymentGoesThroughTheTerminal() throws Exception {
        InvoicePaymentActivity payment = openLateInvoice();
        Spinner paymentType = payment.findViewById(R.id.paymentType);
        // Spinner position 1 is the credit card, which is stored as payment method 2.
        paymentType.setSelection(1);
        assertEquals("Cartão de crédito", paymentType.getSelectedItem());
        payment.findViewById(R.id.submitButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        InitialActivity initial = TestSupport.launchNext(payment);

        DatabaseHelper db = App.getDbHelper(initial);
        Invoice paid = new InvoiceHelper(db).getInvoice(INVOICE_ID);
        Transaction transaction = new TransactionHelper(db, new FinancialHelper(db)).getById(paid.getTransactionId());
        assertEquals(2, transaction.getPaymentMethodId());
        // A non-empty payment code shows that the card path recorded one on the transaction.
        assertFalse(transaction.getPaymentCode().isEmpty());
        // The card's fee row is linked to the payment, so a later change of method finds it.
        assertEquals(INVOICE_ID, new TransactionHelper(db, new FinancialHelper(db))
                .getByLinkedTransactionId(transaction.getTransactionId()).getSourceId());
    }

    @Test
    public void aReceiptForAClientWithNoEmailAsksForItOnTheClientScreen() throws Exception {
        InvoicesActivity invoices = InvoicesActivityTest.openInvoicesTab(1);
        // The update has no where clause, so every client's email is emptied.
        UpdateBuilder<Client, Integer> noEmail = App.getDbHelper(invoices).getClientDao().updateBuilder();
        noEmail.updateColumnValue("email", "");
        noEmail.update();
        InvoicePaymentActivity payment = InvoicesActivityTest.tapFirst(invoices, R.id.recyclerViewClientsOffDate);
        // Dismisses the out-of-tolerance warning so the submit button can be reached.
        ShadowDialog.getLatestDialog().dismiss();
        payment.findViewById(R.id.submitButton).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.getCustomView().findViewById(R.id.checkReceipt)).setChecked(true);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // With the receipt box ticked and no email on file, the payment is not completed; a
        // snackbar appears instead, and its action leads to the client's edit screen.
        TestSupport.waitFor(() -> TestSupport.textOf(payment.getWindow().getDecorView())
                .contains(payment.getString(R.string.message_receipt)));
        payment.findViewById(R.id.snackbar_action).performClick();
        AddEditRecurringClientActivity client = TestSupport.launchNext(payment);
        ((EditText) client.findViewById(R.id.email)).setText("carlos@exemplo.com.br");
        // Saving the address finishes the client screen.
        client.findViewById(R.id.submitButton).performClick();
        assertTrue(client.isFinishing());

        // Back on the payment screen, the confirmation dialog shows again with the receipt box
        // still ticked, so confirming now completes the payment with an emailed receipt.
        TestSupport.backTo(payment);
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) again.getCustomView().findViewById(R.id.checkReceipt)).isChecked());
        again.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(payment.isFinishing());
        assertEquals(1, new InvoiceHelper(App.getDbHelper(payment)).getInvoice(INVOICE_ID).getEmailGenerate());
    }
}
