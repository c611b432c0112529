/*
 * Covers searching the lot by plate from the main screen's search button. Typing into the search
 * box filters the vehicle list, and the empty view appears only when nothing matches. A row that
 * is found can print its ticket, and tapping it opens the vehicle's screen with its service order
 * id. List updates are waited for rather than checked at once.
 */
package br.com.selrino.gestor.vehicle.search;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * Searching a vehicle in the lot by its plate, from the main screen's search button.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleSearchActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void aTypedPlateListsItsVehicleToPrintOrOpenAndAnUnknownOneNothing() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        initial.findViewById(R.id.vehicleSearch).performClick();
        VehicleSearchActivity search = TestSupport.launchNext(initial);
        EditText searchBox = search.findViewById(R.id.descriptionEditText);
        RecyclerView list = search.findViewById(R.id.recyclerViewVehicles);
        View emptyView = search.findViewById(R.id.emptyView);

        searchBox.setText("def4");
        // A lowercase, partial plate is expected to match the one vehicle, so the search ignores
        // case and matches part of the plate.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, emptyView.getVisibility());
        searchBox.setText("XYZ");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // With no match the list has no items, and the empty view is shown in its place.
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        searchBox.setText("DEF4G56");
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row is expected to show the plate followed by the model and color.
        assertEquals("DEF4G56 - Onix / Preto", ((TextView) row.findViewById(R.id.plate)).getText().toString());

        ShadowToast.reset();
        // The printer button asks for confirmation first, and with no printer connected the
        // confirmed print ends in the no-printer toast.
        row.findViewById(R.id.printer).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Nenhuma impressora conectada.", ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor(() -> true);
        row.findViewById(R.id.cardView).performClick();
        VehicleOnEstablishmentActivity vehicle = TestSupport.launchNext(search);
        // Tapping the card opens VehicleOnEstablishmentActivity, and the intent extra is expected
        // to hold the found vehicle's service order id.
        assertEquals("1DEF4G5620250110080000", vehicle.getIntent().getStringExtra(VehicleOnEstablishmentActivity.EXTRA_SERVICE_ORDER_ID));
    }
}
