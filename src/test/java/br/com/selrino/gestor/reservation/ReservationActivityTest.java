/*
 * Drives the reservation screen under Robolectric. A reservation protocol is typed into the
 * manual-entry dialog of the main screen's scanner, and the reservation screen that opens is
 * checked. Its submit then starts the scanner again for the card that links a new service order to
 * the reservation. Joda's clock is fixed before each lookup, so whether the reservation is still
 * inside its tolerance depends only on the time a test passes in. One test follows the stored
 * client, service order and reservation rows. The other relaunches one reservation intent to reach
 * the expired, card-in-use and malformed-plate messages in turn.
 */
package br.com.selrino.gestor.reservation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.scanner.ScannerActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reservation found by its protocol from the main screen's scanner, and the vehicle's entry
 * started from it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationActivityTest {

    /**
     * JUnit applies this TestSupport rule around each test method, and the screens in these tests
     * run against what it sets up.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    /**
     * Opens the scanner with the given view of the screen (0: the screen has started it itself),
     * types the code in its dialog and comes back to the screen.
     */
    private static void typeCode(Activity from, int scannerStarter, String code) throws Exception {
        // The scanner screen uses the camera, so the permission is granted to the application
        // before any scanner is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Zero means the caller's screen launched the scanner on its own, as the reservation's
        // submit button does, so no view is clicked here.
        if (scannerStarter != 0) {
            from.findViewById(scannerStarter).performClick();
        }
        // launchNext hands back the activity that `from` started, which here is the scanner.
        ScannerActivity scanner = TestSupport.launchNext(from);
        // The fab opens the dialog for typing a code by hand, and the wait below polls until that
        // MaterialDialog is the latest dialog.
        scanner.findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView()).setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The screen is brought back only once the scanner is finishing after the positive button,
        // so `from` is resumed after the code was accepted.
        TestSupport.waitFor(scanner::isFinishing);
        TestSupport.backTo(from);
    }

    /**
     * From the main screen, the reservation of the stand-in's data file found by its protocol, at
     * the given time of the establishment.
     */
    private static ReservationActivity openReservation(String now) throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        // The clock is fixed before the code is typed because the lookup compares the
        // reservation's times with Joda's current time: 08:05 at -03:00 is five minutes after the
        // 08:00 start.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse(now).getMillis());
        typeCode(initial, R.id.scannerAction, "CENTRO-0001");
        // The reservation screen is the activity the main screen starts once the scanner has
        // returned the protocol.
        return TestSupport.launchNext(initial);
    }

    private static String latestDialogText() {
        // Reads the text of the whole window of whatever dialog was shown last, title and buttons
        // included.
        return TestSupport.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void theReservationIsFoundByItsProtocolAndStartsTheVehiclesEntry() throws Exception {
        // At 08:05 the reservation is still inside its tolerance, so the screen opens without the
        // expiry dialog.
        ReservationActivity reservation = openReservation("2025-06-01T08:05:00-03:00");
        // By the time the screen is open, the reservation's client is stored locally with its
        // single phone and card 202.
        Client client = new ClientHelper(App.getDbHelper(reservation)).getClientById("120240210140000");
        assertEquals(Collections.singletonList("(11) 98888-0002"), client.getPhonesList());
        assertEquals("202", client.getCardsString());
        String details = TestSupport.textOf(reservation.findViewById(R.id.viewPager));
        assertTrue(details, details.contains("GHI7J89 - HB20 / Branco\nProtocolo\nCENTRO-0001\n"));
        assertTrue(details, details.contains("01/06/2025 às 08:00:00\nFim\n01/06/2025 às 18:00:00\n"));
        assertTrue(details, details.contains("Carro\n") && details.contains("R$ 35,00\n"));

        // Submit launches the scanner by itself, hence 0 as the starter, and 102 is typed as the
        // entry's card.
        reservation.findViewById(R.id.submitButton).performClick();
        typeCode(reservation, 0, "102");
        TestSupport.waitFor(reservation::isFinishing);

        DatabaseHelper db = App.getDbHelper(reservation);
        // The new entry is found by card 102, and its plate and client id come from the
        // reservation.
        ServiceOrder entry = db.getServiceOrderDao().queryForEq("cardCode", 102).get(0);
        assertEquals("GHI7J89", entry.getPlate());
        assertEquals("120240210140000", entry.getClientId());
        // The only stored reservation now points at the new service order and carries the OUT
        // situation value.
        Reservation stored = db.getReservationDao().queryForAll().get(0);
        assertEquals(entry.getServiceOrderId(), stored.getServiceOrderId());
        assertEquals(EnumOperationSituation.OUT.getValue().intValue(), stored.getSituationId());
    }

    @Test
    public void anExpiredReservationAMalformedPlateAndACardInUseShowTheirMessages() throws Exception {
        // 08:16 is sixteen minutes after the 08:00 start, beyond the 00:15:00 tolerance quoted in
        // the message, so opening shows the expiry dialog instead.
        ReservationActivity expired = openReservation("2025-06-01T08:16:00-03:00");
        assertEquals("Reserva expirada\nA reserva passou do tempo de tolerância de 00:15:00 .\nOK\n", latestDialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the expiry dialog closes the reservation screen.
        assertTrue(expired.isFinishing());

        // A copy of the closed screen's intent still carries the reservation extra, and it is
        // relaunched with the clock set back to 08:05 so it is no longer expired.
        Intent intent = new Intent(expired.getIntent());
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2025-06-01T08:05:00-03:00").getMillis());
        ReservationActivity reservation = TestSupport.launch(intent);
        reservation.findViewById(R.id.submitButton).performClick();
        // Card 101 is refused as already in use, and the screen stays open so that another card
        // can be given.
        typeCode(reservation, 0, "101");
        assertEquals("Atenção\nEste cartão já está em uso.\nOK\n", latestDialogText());
        assertFalse(reservation.isFinishing());

        // The reservation is read from the copied intent, its plate gets a dash, and it is put
        // back under the same key so the next launch sees the changed plate.
        Reservation malformed = intent.getParcelableExtra(ReservationActivity.EXTRA_RESERVATION);
        malformed.setPlate("GHI-7J89");
        ReservationActivity wrongPlate = TestSupport.launch(intent.putExtra(ReservationActivity.EXTRA_RESERVATION, malformed));
        // The plate is checked on submit before any scanner is started, so no card is typed in
        // this case.
        wrongPlate.findViewById(R.id.submitButton).performClick();
        assertEquals("Atenção\nPlaca em formato inválido\nOK\n", latestDialogText());
    }
}
