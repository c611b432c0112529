/*
 * Drives the rotary-client form that the clients screen's fab opens on tab 0. The first test adds
 * a client, checks the list row, the stored record and its presence among unsynced clients, then
 * edits a seeded client. The second test submits after each correction and checks that field's
 * message. It ends by trying a second client with a CPF already used, which is refused and leaves
 * the stored count unchanged. newRotaryForm, save and assertShows keep to one order: open on tab
 * 0, submit, then wait for either the form finishing or a message with the form still open.
 */
package br.com.selrino.gestor.client.addeditrotary;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.client.clients.ClientsActivity;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.model.Client;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Adding and editing a rotary client from the clients screen, and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEditRotaryClientActivityTest {

    /**
     * JUnit runs this server rule around each test, so both tests start from the same served data.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void aRotaryClientIsAddedAndEditedAndTheListShowsIt() throws Exception {
        ClientsActivity clients = TestSupport.openFromDrawer(TestSupport.openMainScreen(), R.id.nav_clients);
        AddEditRotaryClientActivity form = newRotaryForm(clients);
        type(form, R.id.name, "Ana Souza");
        type(form, R.id.cpf, "52998224725");
        type(form, R.id.phone, "11977776666");
        // The plate is typed in lower case; the list row below shows it in upper case.
        type(form, R.id.plate, "abc1234");
        type(form, R.id.card, "305");
        save(form, clients);

        RecyclerView rotary = clients.findViewById(R.id.recyclerViewRotaryClients);
        // Waiting for a second row means both the seeded rotary client and the new one have
        // loaded.
        TestSupport.waitFor(() -> rotary.findViewHolderForAdapterPosition(1) != null);
        // The new client sits at position 0 and the seeded one at position 1.
        assertTrue(TestSupport.textOf(rotary.findViewHolderForAdapterPosition(0).itemView).contains("ABC1234"));
        Client ana = new ClientHelper(App.getDbHelper(clients)).findClientByDocument("52998224725");
        assertEquals("Ana Souza", ana.getName());
        // The card typed becomes a one-element card list.
        assertEquals("[305]", ana.getCardsList().toString());
        // A newly saved client is among those not yet synced, so it is sent on the next sync.
        assertTrue(new SyncHelper(App.getDbHelper(clients)).createNotSyncedClientJsonArray().toString().contains("Ana Souza"));

        // Position 1 is the seeded client, whose stored name the opened form must show.
        rotary.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        AddEditRotaryClientActivity edit = TestSupport.launchNext(clients);
        assertEquals("Mariana Alves", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        type(edit, R.id.name, "Mariana Alves Costa");
        save(edit, clients);
        TestSupport.waitFor(() -> TestSupport.textOf(rotary).contains("Mariana Alves Costa"));
    }

    @Test
    public void eachWrongOrMissingFieldShowsItsMessageAndNothingIsSaved() throws Exception {
        ClientsActivity clients = TestSupport.openFromDrawer(TestSupport.openMainScreen(), R.id.nav_clients);
        AddEditRotaryClientActivity form = newRotaryForm(clients);
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(form.getString(R.string.name_required), error(form, R.id.tiName));

        type(form, R.id.name, "Ana Souza");
        // A CPF that differs from the valid one only in its last digit is rejected, and the error
        // lands on tiCpf.
        type(form, R.id.cpf, "52998224726");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(form.getString(R.string.cpf_format_error), error(form, R.id.tiCpf));

        type(form, R.id.cpf, "52998224725");
        // An email already held by a seeded client is refused; messages like this one are looked
        // for in the window's text rather than on a layout.
        type(form, R.id.email, "carlos@exemplo.com.br");
        assertShows(form, R.string.email_exists);

        type(form, R.id.email, "ana@exemplo.com.br");
        // Once the email is new, the plate is the next field still missing.
        assertShows(form, R.string.plate_required);

        type(form, R.id.plate, "ABC1234");
        save(form, clients);
        AddEditRotaryClientActivity second = newRotaryForm(clients);
        type(second, R.id.name, "Outra Ana");
        type(second, R.id.cpf, "52998224725");
        type(second, R.id.plate, "DEF5678");
        // The CPF saved just before is now taken, so a second client with it is refused even with
        // a different name and plate.
        assertShows(second, R.string.document_cpf_exists);
        // Two rotary clients remain, the seeded one and the first added, so the refused form
        // stored nothing.
        assertEquals(2, new ClientHelper(App.getDbHelper(clients)).getAllRotaryClients().size());
    }

    /**
     * The fab opens the form for the tab shown, so tab 0 is selected before each tap to get a
     * rotary form.
     */
    private static AddEditRotaryClientActivity newRotaryForm(ClientsActivity clients) throws Exception {
        ((ViewPager) clients.findViewById(R.id.viewPager)).setCurrentItem(0);
        clients.findViewById(R.id.fab).performClick();
        return TestSupport.launchNext(clients);
    }

    private static void save(Activity form, ClientsActivity clients) throws Exception {
        form.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(form::isFinishing);
        TestSupport.backTo(clients);
    }

    /**
     * Passes only if the message shows and the form is still open, so a save that went through
     * fails it.
     */
    private static void assertShows(Activity form, int message) throws Exception {
        form.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> TestSupport.textOf(form.getWindow().getDecorView()).contains(form.getString(message)));
        assertFalse(form.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a failed comparison reports
     * that instead of throwing.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((TextInputLayout) activity.findViewById(id)).getError());
    }
}
