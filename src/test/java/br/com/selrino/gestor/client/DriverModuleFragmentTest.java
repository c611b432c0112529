/*
 * Walks from the main screen through the scanner to a reservation and checks its client tab. A
 * code typed in the scanner's manual-entry dialog leads the main screen to start a reservation
 * screen. Its second tab must then fill the name, CPF and document-type radio from the data the
 * test server returns.
 */
package br.com.selrino.gestor.client;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.reservation.ReservationActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The client tab of a reservation read at the scanner shows the reservation's client.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverModuleFragmentTest {

    /**
     * JUnit starts this rule before each test and stops it after, so every test gets its own
     * server for the app's network calls.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void theClientTabOfAReservationShowsItsClient() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        initial.findViewById(R.id.scannerAction).performClick();
        Activity scanner = TestSupport.launchNext(initial);
        scanner.findViewById(R.id.fab).performClick();
        // The fab opens the manual-code dialog asynchronously, so this waits until the latest
        // dialog is a MaterialDialog whose custom view is an EditText; otherwise the cast below
        // could hit an earlier dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof EditText);
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.getCustomView()).setText("CENTRO-0001");
        code.getActionButton(DialogAction.POSITIVE).performClick();
        // Coming back to the main screen first is what lets the next activity started from it, the
        // reservation found by the code, be taken by launchNext.
        TestSupport.backTo(initial);
        ReservationActivity reservation = TestSupport.launchNext(initial);

        ((ViewPager) reservation.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager is the client tab, and its fields fill asynchronously, so the name
        // is awaited before the CPF and radio are read.
        TestSupport.waitFor(() -> text(reservation, R.id.name).equals("Mariana Alves"));
        assertEquals("987.654.321-00", text(reservation, R.id.cpf));
        assertEquals(R.id.radioCpf, ((RadioGroup) reservation.findViewById(R.id.gbrCpfCnpj)).getCheckedRadioButtonId());
    }

    /**
     * Casts without a check, so the id must name an EditText in the activity's current layout.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
