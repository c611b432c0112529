/*
 * Drives InitialActivity through Robolectric to pair a Bluetooth printer, connect it from the
 * toolbar's printer dialog, and read back what a vehicle ticket, a payment receipt, a transaction
 * and the closing cashier report write to the socket. PrinterService holds the socket statically,
 * so disconnect clears it after each test. TestSupport.printout is called just before each action
 * whose bytes it captures. Small helpers open drawer items, tap the first row of a list and
 * confirm the print dialog. The last two tests cover printing with nothing connected and the
 * flavour set by the shadow, which hides the printer item.
 */
package br.com.selrino.gestor.initial;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.PrinterService;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.transaction.TransactionsActivity;
import br.com.selrino.gestor.vehicle.VehiclesActivity;
import br.com.selrino.gestor.vehicle.VehiclesOnEstablishmentFragment;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Printing over Bluetooth from the main screen: the printer menu item lists the paired printers,
 * one is connected, and what the app prints is read back from the shadowed socket.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityPrinterTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @After
    public void disconnect() {
        // Leaving the static socket set would make the next test start already connected.
        PrinterService.setBluetoothSocket(null);
    }

    /**
     * Runs the toolbar's printer item and returns the dialog's list, one row per paired device.
     */
    private static ListView choosePrinter(InitialActivity initial) {
        ((Toolbar) initial.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_printer, 0);
        return (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /**
     * Runs a drawer item by id and returns the activity it launched, typed as the caller expects.
     */
    private static <T extends Activity> T open(InitialActivity initial, int item) throws Exception {
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.launchNext(initial);
    }

    /**
     * Taps the view in the list's first row, then "yes" in the dialog that asks whether to print.
     */
    private static void tap(RecyclerView list, int view) throws Exception {
        // Row 0 exists only once the list has laid out, so the wait comes before reading it.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(view).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Picks the fragment by type; get() fails the test if it is absent.
     */
    private static Fragment onEstablishment(VehiclesActivity vehicles) {
        return vehicles.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VehiclesOnEstablishmentFragment).findFirst().get();
    }

    private static void printTicket(VehiclesActivity vehicles) throws Exception {
        tap(onEstablishment(vehicles).getView().findViewById(R.id.recyclerViewVehicles), R.id.printer);
    }

    /**
     * The bytes are decoded as UTF-8, and each expected piece must appear somewhere, in any order.
     */
    private static void assertPrinted(ByteArrayOutputStream printed, String... lines) {
        String printout = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        for (String line : lines) {
            assertTrue(printout, printout.contains(line));
        }
    }

    /**
     * Submits the cashier closing screen, waits for it to finish and returns to the main screen,
     * where the closing report button is tapped next.
     */
    private static void closeCashier(InitialActivity initial) throws Exception {
        CashierActivity closing = open(initial, R.id.nav_cashier);
        closing.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(closing::isFinishing);
        TestSupport.backTo(initial);
    }

    @Test
    public void aPairedPrinterIsChosenAndPrintsTicketReceiptTransactionAndCashierReport() throws Exception {
        BluetoothDevice printer = TestSupport.pairPrinter("Impressora 58mm", "00:11:22:33:44:55");
        InitialActivity initial = TestSupport.openMainScreen();

        ListView devices = choosePrinter(initial);
        View row = devices.getAdapter().getView(0, null, devices);
        // Each row shows the device name and address on lines of their own.
        assertEquals("Impressora 58mm\n00:11:22:33:44:55\n", TestSupport.textOf(row));
        row.performClick();
        // The connection completes later, so the wait for the socket comes before checking the
        // success toast.
        TestSupport.waitFor(() -> PrinterService.getBluetoothSocket() != null);
        assertEquals(initial.getString(R.string.printer_connected_success), ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream printed = TestSupport.printout(PrinterService.getBluetoothSocket(), printer);
        VehiclesActivity vehicles = open(initial, R.id.nav_vehicles);
        printTicket(vehicles);
        // The QR code (on until turned off in the settings) goes as a bit image.
        assertPrinted(printed, "PLACA\n", "DEF4G56\n", "Entrada: 10/01/2025", "\u001b*!");

        ByteArrayOutputStream receipt = TestSupport.printout(PrinterService.getBluetoothSocket(), printer);
        TestSupport.waitFor(() -> true); // ButterKnife's click debouncer re-arms on the main looper
        RecyclerView inside = onEstablishment(vehicles).getView().findViewById(R.id.recyclerViewVehicles);
        inside.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        VehicleOnEstablishmentActivity exit = TestSupport.launchNext(vehicles);
        // Submit is clicked again on each check until a MaterialDialog is showing.
        TestSupport.waitFor(() -> {
            exit.findViewById(R.id.submitButton).performClick();
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        MaterialDialog pay = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) pay.findViewById(R.id.checkPrintedReceipt)).setChecked(true);
        pay.getActionButton(DialogAction.POSITIVE).performClick();
        assertPrinted(receipt, "DEF4G56\n", "Saida: ", "Pagamento: Dinheiro\n", "Total\n");

        printed = TestSupport.printout(PrinterService.getBluetoothSocket(), printer);
        // Finishing the payment launches the main screen again, which the rest of the test
        // continues from.
        initial = TestSupport.launchNext(exit);
        TransactionsActivity transactions = open(initial, R.id.nav_transactions);
        tap(transactions.findViewById(R.id.transactionsRecyclerView), R.id.cardView);
        assertPrinted(printed, "Categoria: Estacionamento avulso\n", "Pagamento: Dinheiro\n");

        TestSupport.backTo(initial);
        closeCashier(initial);
        printed = TestSupport.printout(PrinterService.getBluetoothSocket(), printer);
        initial.findViewById(R.id.printClosingCashier).performClick();
        // The report printed after closing carries the opening amount of 150.
        assertPrinted(printed, "Estacionamento Centro\n", "Resumo em caixa", "Abertura de caixa: R$ 150");
    }

    @Test
    public void withoutAConnectedPrinterOrWithBluetoothOffTheMessagesShow() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        // With no socket set, printing a ticket only shows the not-connected warning.
        printTicket(open(initial, R.id.nav_vehicles));
        assertEquals(initial.getString(R.string.printer_not_connected_warning), ShadowToast.getTextOfLatestToast());

        TestSupport.backTo(initial);
        // With nothing paired, the printer dialog shows the Bluetooth-on toast and an empty list.
        ListView devices = choosePrinter(initial);
        assertEquals(initial.getString(R.string.bluetooth_on_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, devices.getAdapter().getCount());
    }

    @Test
    @Config(shadows = TestSupport.LioFlavor.class, instrumentedPackages = "br.com.selrino.gestor.app")
    public void theBitechFlavorHidesThePrinterItemAndLeavesBluetoothAlone() throws Exception {
        // The printer is paired anyway, to show the flavour ignores it: the item is hidden, and
        // printing opens no socket and shows no toast.
        TestSupport.pairPrinter("Impressora 58mm", "00:11:22:33:44:55");
        InitialActivity initial = TestSupport.openMainScreen();
        assertFalse(((Toolbar) initial.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_printer).isVisible());

        printTicket(open(initial, R.id.nav_vehicles));
        assertNull(ShadowToast.getLatestToast());
        assertNull(PrinterService.getBluetoothSocket());
    }
}
