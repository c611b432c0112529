package br.com.selrino.gestor.reservation;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.scanner.ScannerActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reservation found by its protocol from the main screen's scanner, and the vehicle's entry
 * started from it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @After
    public void systemClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Opens the scanner from the given screen and types the code in its dialog.
     */
    private static void typeCode(Activity from, int scannerStarter, String code) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        if (scannerStarter != 0) {
            from.findViewById(scannerStarter).performClick();
        }
        ScannerActivity scanner = TestSupport.launchNext(from);
        scanner.findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView()).setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(scanner::isFinishing);
        TestSupport.backTo(from);
    }

    @Test
    public void theReservationIsFoundByItsProtocolAndStartsTheVehiclesEntry() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2025-06-01T08:05:00-03:00").getMillis());
        typeCode(initial, R.id.scannerAction, "CENTRO-0001");
        ReservationActivity reservation = TestSupport.launchNext(initial);
        System.out.println("RES>>" + TestSupport.textOf(reservation.findViewById(R.id.mainContent)));

        reservation.findViewById(R.id.submitButton).performClick();
        typeCode(reservation, 0, "102");
        TestSupport.waitFor(reservation::isFinishing);
    }
}
