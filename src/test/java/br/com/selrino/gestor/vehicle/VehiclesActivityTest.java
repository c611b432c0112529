/*
 * Opens the vehicles screen from the main screen's drawer and reads both pages of its pager, the
 * vehicles that left and those still in the lot. It then taps the first vehicle in the lot to open
 * its screen. The two public static helpers do the opening and tapping, so other tests can reach a
 * vehicle the same way.
 */
package br.com.selrino.gestor.vehicle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lists of vehicles in and out of the lot, from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesActivityTest {

    /**
     * JUnit applies this TestSupport rule around the test, and the screens run against what it
     * sets up.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    /**
     * The vehicles screen from the main screen's drawer.
     */
    public static VehiclesActivity openVehicles(InitialActivity initial) throws Exception {
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_vehicles, 0);
        // Returns the activity started by the drawer item's handler.
        return TestSupport.launchNext(initial);
    }

    /**
     * Taps the first row of the list on the page (0: vehicles that left, 1: in the lot).
     */
    public static void tapFirstRow(VehiclesActivity vehicles, int page) throws Exception {
        ViewPager pager = vehicles.findViewById(R.id.viewPager);
        // The page's fragment is taken from the pager's adapter and its view is read directly, so
        // that fragment must already have its view created.
        RecyclerView list = ((TabsViewPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.recyclerViewVehicles);
        // Waits until the first row has been bound, then clicks its card.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
    }

    @Test
    public void theListsShowTheVehiclesInAndOutOfTheLotAndATapOpensOne() throws Exception {
        VehiclesActivity vehicles = openVehicles(TestSupport.openMainScreen());
        TabsViewPagerAdapter pages = (TabsViewPagerAdapter) ((ViewPager) vehicles.findViewById(R.id.viewPager)).getAdapter();
        // Page 0 holds only the empty message, since no vehicle has left yet.
        assertEquals("Nenhum veículo finalizado\n", TestSupport.textOf(pages.getItem(0).getView()));
        // Page 1 starts with the one vehicle in the lot and its entry time.
        assertTrue(TestSupport.textOf(pages.getItem(1).getView()).startsWith("DEF4G56 - Onix / Preto\n10/01/2025 às 08:00:00\n"));

        tapFirstRow(vehicles, 1);
        // Tapping the row opens the vehicle's screen with the same service order id that the
        // scanner test uses.
        VehicleOnEstablishmentActivity vehicle = TestSupport.launchNext(vehicles);
        assertEquals("1DEF4G5620250110080000", vehicle.getIntent().getStringExtra(VehicleOnEstablishmentActivity.EXTRA_SERVICE_ORDER_ID));
        assertTrue(TestSupport.textOf(vehicle.findViewById(R.id.infoButton)).contains("DEF4G56 - Onix / Preto"));
    }
}
