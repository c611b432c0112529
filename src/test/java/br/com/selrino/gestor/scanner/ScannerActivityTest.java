/*
 * Checks what the scanner screen does with a decoded QR code when it is started from the main
 * screen's scanner button. An unreadable code leaves a message dialog behind, and a service order
 * id opens that vehicle's screen. Each code is handed straight to ScannerFragment.handleResult, so
 * no camera frames are involved. The scanner must be finishing after either code before the test
 * goes back to the main screen.
 */
package br.com.selrino.gestor.scanner;

import android.Manifest;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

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
 * Finding a vehicle in the lot by its ticket's QR code, from the main screen's scanner button; the
 * test hands the decoded code to the fragment as the camera's scanner view would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * JUnit applies this TestSupport rule around the test, and the main screen runs against what
     * it sets up.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void aTicketsCodeOpensItsVehicleAndAnUnknownCodeShowsItsMessage() throws Exception {
        // Granted once, before the first scanner starts, and it holds for both scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InitialActivity initial = TestSupport.openMainScreen();

        scan(initial, "XYZ");
        // After the scanner finishes on XYZ, the latest dialog holds the invalid QR code message.
        assertTrue(TestSupport.textOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getView())
                .contains("QR Code inválido."));

        scan(initial, "1DEF4G5620250110080000");
        // The scanned string reaches the vehicle screen unchanged, as its service order id extra.
        VehicleOnEstablishmentActivity vehicle = TestSupport.launchNext(initial);
        assertEquals("1DEF4G5620250110080000", vehicle.getIntent().getStringExtra(VehicleOnEstablishmentActivity.EXTRA_SERVICE_ORDER_ID));
    }

    private static void scan(InitialActivity initial, String code) throws Exception {
        initial.findViewById(R.id.scannerAction).performClick();
        // The fragment found in contentFrame gets a QR_CODE Result whose raw bytes and result
        // points are null, since only the text and format are set.
        ScannerActivity scanner = TestSupport.launchNext(initial);
        ((ScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.contentFrame))
                .handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The scanner closes itself after a valid code and after an invalid one.
        assertTrue(scanner.isFinishing());
        TestSupport.backTo(initial);
    }
}
