/*
 * Drives one payment to the end and then checks the receipt screen of the paid vehicle. DEF4G56 is
 * paid at 09:30 through VehicleOnEstablishmentActivity. The vehicles list is reopened from the
 * screen started after the payment, and its first row opens the receipt. On the receipt, the
 * payment method is changed, printing is tried with no printer connected, and the receipt is sent
 * by email. The helpers borrowed from the other two activity tests bring their fixture with them,
 * so the plate, the entry time and the clock are the same here.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

import android.widget.Spinner;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.vehicle.VehiclesActivity;
import br.com.selrino.gestor.vehicle.VehiclesActivityTest;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivityTest;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A vehicle that left: DEF4G56 paid in cash at 09:30, opened from the list of vehicles that left.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleOffEstablishmentActivityTest {

    /**
     * As a JUnit rule, this ExternalResource has its before step run ahead of each test method and
     * its after step run once the method ends.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void theReceiptShowsThePaymentWhichCanBeChangedPrintedAndSentByEmail() throws Exception {
        VehicleOnEstablishmentActivity paying = VehicleOnEstablishmentActivityTest.openVehicleAt("09:30");
        paying.findViewById(R.id.submitButton).performClick();
        // Submitting asks for confirmation in a MaterialDialog, and its positive button completes
        // the payment at the fixed 09:30 clock.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        VehiclesActivity vehicles = VehiclesActivityTest.openVehicles(TestSupport.launchNext(paying));
        VehiclesActivityTest.tapFirstRow(vehicles, 0);
        VehicleOffEstablishmentActivity receipt = TestSupport.launchNext(vehicles);
        // The details are read as one text from the view pager after the info button is pressed.
        // Each expected value ends in a newline, so it has to match up to the end of its line.
        receipt.findViewById(R.id.infoButton).performClick();
        String shown = TestSupport.textOf(receipt.findViewById(R.id.viewPager));
        assertTrue(shown, shown.contains("DEF4G56 - Onix / Preto\n"));
        assertTrue(shown, shown.contains("Dinheiro\n"));
        assertTrue(shown, shown.contains("10/01/2025 às 09:30:00\n"));
        // The stay from 08:00 to 09:30 costs R$ 10,00 for the first hour plus R$ 5,00 for the
        // started second hour. This screen writes the amount with a comma and no space after the
        // symbol.
        assertTrue(shown, shown.contains("R$15,00\n"));

        ((Spinner) receipt.findViewById(R.id.paymentType)).setSelection(1);
        // Picking another spinner entry asks for confirmation. Once it is confirmed, the stored R$
        // 15,00 transaction is expected to carry payment method id 2.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, App.getDbHelper(receipt).getTransactionDao().queryForAll().stream()
                .filter(t -> t.getAmount() == 15.0).findFirst().get().getPaymentMethodId());

        // Clears earlier toasts, so the latest toast read below can only come from this print
        // attempt.
        ShadowToast.reset();
        shadowOf(receipt).clickMenuItem(R.id.action_print_service_order);
        assertEquals("Nenhuma impressora conectada.", ShadowToast.getTextOfLatestToast());

        shadowOf(receipt).clickMenuItem(R.id.action_send_email);
        MaterialDialog email = latestDialog();
        email.getInputEditText().setText("ana@exemplo.com.br");
        // The success text is waited for on the window rather than asserted at once.
        email.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.textOf(receipt.getWindow().getDecorView())
                .contains("Comprovante enviado com sucesso!"));
    }

    /**
     * Robolectric keeps the dialog shown most recently. The cast expects it to be a
     * MaterialDialog, and any other dialog type fails with a ClassCastException.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
