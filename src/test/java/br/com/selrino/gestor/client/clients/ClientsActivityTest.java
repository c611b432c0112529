/*
 * Checks the clients screen opened from the drawer. The first test waits for both tabs to fill
 * from the synced clients, narrows the recurring tab with the toolbar search and opens the
 * remaining client's form. The second stores a client whose only vehicle has a model and no plate
 * before the screen opens, and expects the rotary row to still show its name.
 */
package br.com.selrino.gestor.client.clients;

import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Client;

import com.j256.ormlite.dao.Dao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The clients screen from the drawer: both tabs filled from the synced clients, the search
 * filtering the visible tab, a tap opening the client's form.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsActivityTest {

    /**
     * Each test runs against the served clients of this rule, started before and stopped after it.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void theTabsListTheSyncedClientsAndTheSearchFiltersThem() throws Exception {
        ClientsActivity clients = TestSupport.openFromDrawer(TestSupport.openMainScreen(), R.id.nav_clients);

        RecyclerView recurring = clients.findViewById(R.id.recyclerViewRecurringClients);
        RecyclerView rotary = clients.findViewById(R.id.recyclerViewRotaryClients);
        // The lists fill asynchronously, so the first recurring row is awaited before reading
        // either tab.
        TestSupport.waitFor(() -> recurring.findViewHolderForAdapterPosition(0) != null);
        assertTrue(TestSupport.textOf(recurring).contains("Carlos Pereira"));
        // The served data holds one rotary client.
        assertEquals(1, rotary.getAdapter().getItemCount());

        SearchView search = (SearchView) ((Toolbar) clients.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // A query that matches nothing empties the recurring adapter, and a lower-case name then
        // brings back one row, so matching ignores case.
        search.setQuery("zzz", false);
        TestSupport.waitFor(() -> recurring.getAdapter().getItemCount() == 0);
        search.setQuery("carlos", false);
        TestSupport.waitFor(() -> recurring.getAdapter().getItemCount() == 1);

        // Tapping the card of the filtered row opens the recurring form already filled with that
        // client.
        recurring.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        AddEditRecurringClientActivity form = TestSupport.launchNext(clients);
        assertEquals("Carlos Pereira", ((EditText) form.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aClientWhoseVehicleHasNoPlateIsListedWithoutPlates() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        Dao<Client, Integer> stored = App.getDbHelper(initial).getClientDao();
        Client client = stored.queryForEq("name", "Mariana Alves").get(0);
        // The vehicles field holds JSON, here one vehicle with a model and no plate key.
        client.setVehicles("[{\"vehicleModel\": \"HB20\"}]");
        stored.update(client);
        // The screen is opened only after the update so its lists load the changed record.
        ClientsActivity clients = TestSupport.openFromDrawer(initial, R.id.nav_clients);

        RecyclerView rotary = clients.findViewById(R.id.recyclerViewRotaryClients);
        TestSupport.waitFor(() -> rotary.findViewHolderForAdapterPosition(0) != null);
        assertTrue(TestSupport.textOf(rotary).contains("Mariana Alves"));
    }
}
