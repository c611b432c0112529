package br.com.selrino.gestor.budget;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.PdfModel;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The budget made from the vehicle entry's driver tab, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetActivityTest {

    /**
     * Before each test the rule starts a freshly seeded server. After it, the rule stops the
     * server and calls TestSupport.tearDown.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void aBudgetOfTheChosenServicesIsWrittenAndShared() throws Exception {
        // Automatic sharing is off here, so the budget is made by hand from the menu.
        VehicleEntryActivity entry = openEntry(false);
        // GHI7J89 has the three-letters, digit, letter, two-digits shape. The format button is
        // tapped before the plate is typed.
        entry.findViewById(R.id.btnNewFormat).performClick();
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("GHI7J89");
        entry.findViewById(R.id.addService).performClick();
        // addService shows a MaterialDialog. Its custom view holds the list of services.
        RecyclerView services = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.recyclerView);
        // The rows arrive asynchronously, so the test waits until position 0 is bound before
        // clicking it.
        TestSupport.waitFor(() -> services.findViewHolderForAdapterPosition(0) != null);
        services.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((ViewPager) entry.findViewById(R.id.viewPager)).setCurrentItem(1);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(entry).clickMenuItem(R.id.action_send_budget));
        BudgetActivity budget = TestSupport.launchNext(entry);
        String shown = TestSupport.textOf(budget.findViewById(R.id.contentFrame));
        // Both names come from the seeded data. The shown text is passed as the assertion message,
        // so a failure prints the whole screen.
        assertTrue(shown, shown.contains("Mariana Alves") && shown.contains("Lavagem completa"));
        PdfModel model = budget.getIntent().getParcelableExtra(BudgetActivity.EXTRA_PDF_MODEL);
        assertEquals("(11) 3333-0001", model.getEstablishmentPhone());
        budget.findViewById(R.id.submitButton).performClick();
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity consumes each intent it returns. Intents that are not a chooser
        // are therefore passed over until the share chooser appears.
        TestSupport.waitFor(() -> (chooser[0] = shadowOf(budget).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));

        // The chooser wraps the send intent in EXTRA_INTENT. The PDF's content URI sits in that
        // intent's EXTRA_STREAM.
        Uri pdf = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://br.com.selrino.gestor.bitech.provider/pdf/orcamento_servico.pdf", pdf.toString());
        byte[] written = Files.readAllBytes(new File(budget.getExternalFilesDir(null), "orcamento_servico.pdf").toPath());
        // Every PDF file starts with the four bytes %PDF, so this checks a real PDF was written,
        // not just a file name.
        assertEquals("%PDF", new String(written, 0, 4));
    }

    @Test
    public void anEntryWithNoClientWhileBudgetsAreSharedShowsItsMessage() throws Exception {
        // Automatic sharing is on, so saving an entry needs a client.
        VehicleEntryActivity entry = openEntry(true);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        entry.findViewById(R.id.submitButton).performClick();
        // One looper pass lets the refusal message be posted before the text is read.
        TestSupport.waitFor(() -> true);

        assertTrue(TestSupport.textOf(entry.findViewById(R.id.mainContent))
                .contains(entry.getString(R.string.message_client_is_necessary_to_send_budget)));
    }

    /**
     * The preference is written before the entry screen is launched, so it is already set when
     * that screen starts.
     */
    private static VehicleEntryActivity openEntry(boolean automaticBudgetSharing) throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        new CurrentUserSharedPreferences(initial).setAutomaticBudgetSharing(automaticBudgetSharing);
        initial.findViewById(R.id.vehicleEntry).performClick();
        return TestSupport.launchNext(initial);
    }
}
