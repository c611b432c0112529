/*
 * Drives the monthly-client form that the clients screen's fab opens. The first test fills the
 * form, checks the postcode lookup, saves, and reads the stored client and its single first
 * invoice from the database. It then edits a seeded client through the same form and expects a
 * second invoice under that client's id. The second test submits repeatedly, adding one field at a
 * time, to see each required-field message. The helpers share one order: pick confirms a
 * number-picker dialog, and save submits, waits for the form to finish and returns to the clients
 * screen before later steps touch its views.
 */
package br.com.selrino.gestor.client.addeditrecurring;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.client.clients.ClientsActivity;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Adding a monthly client with its address from the postcode and its first invoice, and editing
 * one, from the clients screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEditRecurringClientActivityTest {

    /**
     * Each test gets its own server from this rule, started before and stopped after it.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void aMonthlyClientIsAddedWithItsFirstInvoiceAndEdited() throws Exception {
        ClientsActivity clients = TestSupport.openFromDrawer(TestSupport.openMainScreen(), R.id.nav_clients);
        clients.findViewById(R.id.fab).performClick();
        AddEditRecurringClientActivity form = TestSupport.launchNext(clients);
        type(form, R.id.name, "Paulo Lima");
        // The lookup for this postcode answers with no street, so it overwrites the street typed
        // just after and the wait below sees empty text.
        type(form, R.id.cep, "99999999");
        type(form, R.id.street, "Rua digitada");
        TestSupport.waitFor(() -> text(form, R.id.street).isEmpty());
        // A postcode the lookup resolves fills both street and city, which are then checked
        // without further typing.
        type(form, R.id.cep, "01001000");
        TestSupport.waitFor(() -> text(form, R.id.street).equals("Praça da Sé"));
        assertEquals("São Paulo", text(form, R.id.city));
        // The value is read in cents: typing 30000 is stored as an amount of 300.0, as the
        // assertions below check.
        type(form, R.id.invoiceValue, "30000");
        // Due day and tolerance are chosen in a number-picker dialog rather than typed, so pick
        // opens and confirms one for each.
        pick(form, R.id.dueDay, 15);
        pick(form, R.id.tolerance, 5);
        ((Spinner) form.findViewById(R.id.chargingType)).setSelection(1);
        type(form, R.id.plate, "XYZ9876");
        type(form, R.id.card, "401");
        save(form, clients);

        RecyclerView recurring = clients.findViewById(R.id.recyclerViewRecurringClients);
        // The recurring list refreshes only after the form closes, so the new name is awaited
        // before the database is read.
        TestSupport.waitFor(() -> TestSupport.textOf(recurring).contains("Paulo Lima"));
        // Values such as amount, due day and street are checked straight from the database, since
        // the list shows only part of them.
        Client paulo = new ClientHelper(App.getDbHelper(clients)).fetchClientByName("Paulo Lima");
        assertEquals(300.0, paulo.getAmount(), 0.001);
        assertEquals(15, (int) paulo.getInvoiceDueDay());
        assertEquals("Praça da Sé", paulo.getStreet());
        // Saving a new client creates exactly one invoice for it, with the same 300.0 amount.
        List<Invoice> invoices = App.getDbHelper(clients).getInvoiceDao().queryForEq("clientId", paulo.getClientId());
        assertEquals(1, invoices.size());
        assertEquals(300.0, invoices.get(0).getAmount(), 0.001);

        // Position 0 holds a seeded client rather than the one just added, as the name checked on
        // the opened form shows.
        recurring.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        AddEditRecurringClientActivity edit = TestSupport.launchNext(clients);
        assertEquals("Carlos Pereira", text(edit, R.id.name));
        // The form loads the seeded client's stored weekdays, here Monday, into its checkboxes.
        assertTrue(((CheckBox) edit.findViewById(R.id.monday)).isChecked());
        type(edit, R.id.name, "Carlos Pereira Filho");
        ((Spinner) edit.findViewById(R.id.chargingType)).setSelection(1);
        save(edit, clients);
        TestSupport.waitFor(() -> TestSupport.textOf(recurring).contains("Carlos Pereira Filho"));
        // Saving the edit with a charge type chosen leaves two invoices under the edited client's
        // id.
        assertEquals(2, App.getDbHelper(clients).getInvoiceDao().queryForEq("clientId", "120240105093000").size());
    }

    /**
     * Each submit adds one more valid field, so each message checked belongs to the first field
     * still missing.
     */
    @Test
    public void nameValueAndChargeTypeAreEachRequired() throws Exception {
        ClientsActivity clients = TestSupport.openFromDrawer(TestSupport.openMainScreen(), R.id.nav_clients);
        clients.findViewById(R.id.fab).performClick();
        AddEditRecurringClientActivity form = TestSupport.launchNext(clients);
        // With an empty form, the name error is set on its TextInputLayout rather than shown
        // elsewhere.
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(form.getString(R.string.name_required),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.tiName)).getError()));

        type(form, R.id.name, "Paulo Lima");
        // A value of 0 counts as missing and makes the separate valueValidation view visible.
        type(form, R.id.invoiceValue, "0");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.valueValidation).getVisibility());

        type(form, R.id.invoiceValue, "30000");
        pick(form, R.id.dueDay, 15);
        // With name, value and due day set but no charge type, the message appears in the window's
        // text and the form stays open, so nothing is saved.
        form.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> TestSupport.textOf(form.getWindow().getDecorView())
                .contains(form.getString(R.string.charge_required)));
        assertFalse(form.isFinishing());
    }

    /**
     * Assumes the field's click opens a dialog that becomes the latest one, then sets
     * numberPicker1 to the value and confirms it.
     */
    private static void pick(Activity form, int field, int value) {
        form.findViewById(field).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.getCustomView().findViewById(R.id.numberPicker1)).setValue(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Waits for the form to finish, so the save is done before the caller reads the clients screen
     * or the database.
     */
    private static void save(Activity form, ClientsActivity clients) throws Exception {
        form.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(form::isFinishing);
        TestSupport.backTo(clients);
    }

    /**
     * setText replaces the field's whole text, so typing a field twice, as the tests do, leaves
     * only the second value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
