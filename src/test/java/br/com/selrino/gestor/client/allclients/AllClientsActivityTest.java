/*
 * Checks the all-clients list that vehicle entry opens to bind a typed plate to a client. The test
 * types a plate, opens the list from the entry's menu, filters it by part of another plate, and
 * taps the single match. The list then closes, and the client's stored vehicles must hold its old
 * plate followed by the new one.
 */
package br.com.selrino.gestor.client.allclients;

import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list of all clients that the vehicle entry opens to bind the plate to a client.
 */
@RunWith(RobolectricTestRunner.class)
public class AllClientsActivityTest {

    /**
     * JUnit starts and stops this server rule around the test, which serves the clients listed.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void thePickedClientFromTheFilteredListGetsThePlate() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        initial.findViewById(R.id.vehicleEntry).performClick();
        VehicleEntryActivity entry = TestSupport.launchNext(initial);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("KLM4567");
        ((ViewPager) entry.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The bind action is tried once the plate is typed and page 1 shown; clickMenuItem returns
        // true only if the menu item was handled.
        assertTrue(shadowOf(entry).clickMenuItem(R.id.action_bind_vehicle));
        AllClientsActivity all = TestSupport.launchNext(entry);

        RecyclerView list = all.findViewById(R.id.recyclerViewAllClients);
        // The search waits for at least two rows so that it filters a list that has finished
        // loading.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        SearchView search = (SearchView) ((Toolbar) all.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // The lower-case fragment of a plate matches one client, so the search looks at plates and
        // ignores case; passing false changes the query without submitting it.
        search.setQuery("ghi7", false);
        // The holder for position 0 is awaited as well as the count, since the tap below needs a
        // bound row.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(TestSupport.textOf(list).contains("Mariana Alves"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        // The tap closes the list at once, handing the chosen client back to vehicle entry.
        assertTrue(all.isFinishing());

        TestSupport.backTo(entry);
        // The new plate is added after the client's existing one, joined by a comma and a space.
        assertEquals("GHI7J89, KLM4567", new ClientHelper(App.getDbHelper(entry))
                .getClientById("120240210140000").getVehiclesString());
    }
}
