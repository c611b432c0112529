/*
 * Exercises the vehicle entry screen opened from the main screen's entry button. It stores entries
 * with a service, with an advance payment in cash or by terminal, or with mandatory printing, and
 * reads them back through the helpers. Plate, card, price and client checks each leave a message
 * while the screen stays open, and the driver tab saves a client with a CPF or a CNPJ. The
 * advance-payment preference is written before each opening, and submit leads to the scanner,
 * where a card is typed by hand, unless printing is mandatory. The Joda clock is fixed only where
 * the recurring client's vacancy depends on the date.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Vehicle entry and its driver tab, from the main screen's entry action against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleEntryActivityTest {

    /**
     * JUnit applies this TestSupport rule around each test method, and the screens run against
     * what it sets up.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void anEntryWithItsServiceAndScannedCardIsStored() throws Exception {
        // Advance payment is off, so submit goes straight to the card scanner.
        VehicleEntryActivity entry = openEntry(false);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("xyz-1234");
        // The brand and color fields offer suggestions whose first items are "Audi" and "Amarelo".
        assertEquals("Audi", ((AutoCompleteTextView) entry.findViewById(R.id.vehicleBrand)).getAdapter().getItem(0));
        assertEquals("Amarelo", ((AutoCompleteTextView) entry.findViewById(R.id.vehicleColor)).getAdapter().getItem(0));
        ((EditText) entry.findViewById(R.id.vehicleBrand)).setText("Gol");
        ((EditText) entry.findViewById(R.id.vehicleColor)).setText("Prata");
        // The service at position 1 of the services dialog is the one stored below as "Lavagem
        // simples".
        addService(entry, 1);
        entry.findViewById(R.id.submitButton).performClick();
        // Submit has opened the scanner, and 102 is given as the card.
        typeCard(entry, "102");
        TestSupport.waitFor(entry::isFinishing);

        // The entry is found as a pending order by card 102, using a helper built with nulls for
        // the collaborators this lookup does not need.
        ServiceOrder stored = new ServiceOrderHelper(App.getDbHelper(entry), null, null, null).searchPendingByQrCode(102);
        // The typed "xyz-1234" is stored upper-cased and without the dash.
        assertEquals("XYZ1234", stored.getPlate());
        assertEquals("Gol", stored.getVehicleModel());
        assertEquals("Prata", stored.getVehicleColor());
        // The price type defaults to "Carro" when none is picked.
        assertEquals("Carro", stored.getTypePrice());
        assertEquals("Lavagem simples", stored.getServicesList().get(0).getDescription());
    }

    @Test
    public void anAdvancePaymentInCashStoresTheOrderWithItsTransaction() throws Exception {
        // Payment method at position 1 is cash.
        ServiceOrder stored = payInAdvance(openEntry(true), 1);

        assertEquals("XYZ1234", stored.getPlate());
        assertEquals(1, stored.getPrePaid());
        // The prepaid order is linked to the transaction stored for its payment.
        assertFalse(stored.getTransactionId().isEmpty());
    }

    @Test
    public void withPrintingAskedTheEntryGoesWithoutCardAndItsTicketIsSentToThePrinter() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        // Printing is made mandatory in the stored settings before the entry screen is opened.
        App.getDbHelper(initial).getSettingsDao().updateBuilder()
                .updateColumnValue("print", EnumPrinter.MANDATORY.getValue()).update();
        VehicleEntryActivity entry = openEntry(initial, false);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        entry.findViewById(R.id.submitButton).performClick();
        // With mandatory printing, submit finishes the entry with no scanner step and no card.
        TestSupport.waitFor(entry::isFinishing);

        // The order can only be found by its plate, since it has no card.
        assertEquals("XYZ1234", new ServiceOrderHelper(App.getDbHelper(entry), null, null, null).searchPendingByPlate("XYZ1234").get(0).getPlate());
        assertEquals(entry.getString(R.string.printer_not_connected_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlateInTheLotAMalformedPlateAndRefusedCardsShowTheirMessages() throws Exception {
        VehicleEntryActivity entry = openEntry(false);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("DEF4G56");
        // DEF4G56 already has an open order in the lot, so the entry is refused with a message.
        entry.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(TestSupport.textOf(entry.findViewById(R.id.mainContent))
                .contains("Este veículo já tem uma ordem de serviço em aberto no pátio."));
        assertFalse(entry.isFinishing());

        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ12");
        entry.findViewById(R.id.submitButton).performClick();
        // XYZ12 fails the plate format. The dialog is dismissed so that the next dialog shown is a
        // new one.
        assertTrue(shownIn(ShadowDialog.getLatestDialog(), R.string.plate_wrong_format_warning));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        // Each card is paired by index with its message: a code with letters, a card already in
        // use and a card the establishment does not have.
        String[] cards = {"12ab", "101", "999"};
        int[] messages = {R.string.card_code_format_error, R.string.card_code_is_used_error,
                R.string.card_code_establishment_not_associated_error};
        for (int i = 0; i < cards.length; i++) {
            // Each submit starts the scanner again, and typeCard brings the entry back before the
            // check.
            entry.findViewById(R.id.submitButton).performClick();
            typeCard(entry, cards[i]);
            assertTrue(cards[i], shownIn(ShadowDialog.getLatestDialog(), messages[i]));
            // After every refused card the entry stays open for another try.
            assertFalse(entry.isFinishing());
        }
    }

    @Test
    public void anEntryWithNoPriceTypeOrServiceIsRefused() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        // Deleting every price leaves no price type or service to pick, so submit shows the
        // warning.
        App.getDbHelper(initial).getPriceDao().deleteBuilder().delete();
        VehicleEntryActivity entry = openEntry(initial, false);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        entry.findViewById(R.id.submitButton).performClick();

        assertTrue(shownIn(ShadowDialog.getLatestDialog(), R.string.service_order_no_price_type_or_services_warning));
        assertFalse(entry.isFinishing());
    }

    @Test
    public void aLateRecurringClientAndOneWithNoFreeSpaceAreWarned() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        VehicleEntryActivity entry = openEntry(initial, false);
        // The new-format button is pressed before ABC1D23 is typed.
        entry.findViewById(R.id.btnNewFormat).performClick();
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("ABC1D23");
        // Typing the plate alone shows the late-customer dialog, titled with the client's name.
        MaterialDialog late = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(entry.getString(R.string.late_customer, "Carlos Pereira"), late.getTitleView().getText().toString());
        late.getActionButton(DialogAction.POSITIVE).performClick();
        // After the warning is accepted, the entry is still stored and the screen finishes.
        entry.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(entry::isFinishing);

        TestSupport.backTo(initial);
        // The clock is fixed at 10:00 on 2025-01-08 in the app's time zone, after the first entry
        // was stored.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 1, 8, 10, 0, App.getDateTimeZone()).getMillis());
        VehicleEntryActivity again = openEntry(initial, false);
        again.findViewById(R.id.btnNewFormat).performClick();
        ((EditText) again.findViewById(R.id.licensePlate)).setText("ABC1D23");
        // The same plate now gets the no-vacancy title instead of the late one.
        assertEquals(again.getString(R.string.customer_without_vacancy, "Carlos Pereira"),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    @Config(shadows = TestSupport.LioFlavor.class, instrumentedPackages = "br.com.selrino.gestor.app")
    public void anAdvancePaymentByCardGoesThroughTheTerminalAndKeepsItsOrderId() throws Exception {
        VehicleEntryActivity entry = openEntry(true);
        // Payment method at position 2 goes through the card terminal under the Lio shadow.
        ServiceOrder stored = payInAdvance(entry, 2);

        // The order's transaction holds a payment code from the terminal.
        Transaction paid = new TransactionHelper(App.getDbHelper(entry), null).getById(stored.getTransactionId());
        assertFalse(paid.getPaymentCode().isEmpty());
    }

    @Test
    public void aDriverIsSavedOnTheClientAndLoadedBackAsCpf() throws Exception {
        VehicleEntryActivity entry = openEntry(false);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        ((ViewPager) entry.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((EditText) entry.findViewById(R.id.name)).setText("João Lima");
        ((EditText) entry.findViewById(R.id.cpf)).setText("52998224725");
        ((EditText) entry.findViewById(R.id.phone)).setText("11977776666");
        // Submit saves the driver from the second tab as the client of the plate.
        entry.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> true);

        Client saved = new ClientHelper(App.getDbHelper(entry)).searchClientByPlate("XYZ1234");
        assertEquals("João Lima", saved.getName());
        assertEquals("52998224725", saved.getDocumentId());
        // A CPF is stored with document type 1.
        assertEquals(1, saved.getDocumentIdType().intValue());
        assertEquals("11977776666", saved.getPhonesList().get(0));
        // Once loaded back, the CPF option is checked, the number is shown with its mask and the
        // CNPJ field is hidden.
        assertTrue(((RadioButton) entry.findViewById(R.id.rdbCpf)).isChecked());
        assertEquals("529.982.247-25", ((EditText) entry.findViewById(R.id.cpf)).getText().toString());
        assertEquals(View.GONE, entry.findViewById(R.id.tiCnpj).getVisibility());
    }

    @Test
    public void aMalformedCpfIsRefusedAndACnpjDriverIsSavedAsLegal() throws Exception {
        VehicleEntryActivity entry = openEntry(false);
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        ((ViewPager) entry.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((EditText) entry.findViewById(R.id.name)).setText("Lima Transportes");
        ((EditText) entry.findViewById(R.id.cpf)).setText("52998224724");
        // 52998224724 differs from the valid 52998224725 only in the last check digit, so the CPF
        // field shows the error and no client is saved.
        entry.findViewById(R.id.submitButton).performClick();
        assertEquals(entry.getString(R.string.cpf_format_error), ((TextInputLayout) entry.findViewById(R.id.tiCpf)).getError());
        ClientHelper clients = new ClientHelper(App.getDbHelper(entry));
        assertNull(clients.searchClientByPlate("XYZ1234"));
        // The refused driver is not taken for a loaded client: coming back keeps what was typed.
        TestSupport.leaveAndComeBack(entry);
        assertEquals("Lima Transportes", ((EditText) entry.findViewById(R.id.name)).getText().toString());

        // Choosing CNPJ lets the CNPJ field be filled, and that driver is saved with document type
        // 2.
        entry.findViewById(R.id.radioCnpj).performClick();
        ((EditText) entry.findViewById(R.id.cnpj)).setText("11222333000181");
        entry.findViewById(R.id.submitButton).performClick();
        Client saved = clients.searchClientByPlate("XYZ1234");
        assertEquals("11222333000181", saved.getDocumentId());
        assertEquals(2, saved.getDocumentIdType().intValue());
    }

    /**
     * Opens the entry from a fresh main screen.
     */
    private static VehicleEntryActivity openEntry(boolean advancePayment) throws Exception {
        return openEntry(TestSupport.openMainScreen(), advancePayment);
    }

    private static VehicleEntryActivity openEntry(InitialActivity initial, boolean advancePayment) throws Exception {
        // The preference is written before the tap so the entry screen that opens next reads the
        // new value.
        new CurrentUserSharedPreferences(initial).setAdvancePayment(advancePayment);
        initial.findViewById(R.id.vehicleEntry).performClick();
        return TestSupport.launchNext(initial);
    }

    /**
     * Enters a plate paid in advance with the payment method at the position, confirms the
     * extract and gives card 102.
     */
    private static ServiceOrder payInAdvance(VehicleEntryActivity entry, int paymentMethod) throws Exception {
        ((EditText) entry.findViewById(R.id.licensePlate)).setText("XYZ1234");
        ((Spinner) entry.findViewById(R.id.paymentType)).setSelection(paymentMethod);
        entry.findViewById(R.id.submitButton).performClick();
        // Waits for a dialog with a custom view, the payment extract, rather than any other
        // MaterialDialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        MaterialDialog extract = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("XYZ1234", ((TextView) extract.getCustomView().findViewById(R.id.plate)).getText().toString());
        // Confirming the extract opens the scanner for the card.
        extract.getActionButton(DialogAction.POSITIVE).performClick();
        typeCard(entry, "102");
        TestSupport.waitFor(entry::isFinishing);
        // The stored order is returned by card 102.
        return new ServiceOrderHelper(App.getDbHelper(entry), null, null, null).searchPendingByQrCode(102);
    }

    /**
     * On the scanner screen that the entry opened, types the card code and comes back.
     */
    private static void typeCard(VehicleEntryActivity entry, String card) throws Exception {
        ScannerActivity scanner = TestSupport.launchNext(entry);
        // The previous dialog is kept because an earlier MaterialDialog, such as the extract,
        // would pass a type check at once, so the wait looks for a different dialog instead.
        Dialog before = ShadowDialog.getLatestDialog();
        scanner.findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.getCustomView()).setText(card);
        // The code is submitted, and the entry is brought back to the front whether the card was
        // accepted or refused.
        code.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.backTo(entry);
    }

    private static boolean shownIn(Dialog dialog, int message) {
        // The message is looked up through the dialog's own context and searched for in all of its
        // window's text.
        return TestSupport.textOf(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(message));
    }

    private static void addService(VehicleEntryActivity entry, int position) throws Exception {
        // The add button opens a dialog listing the services, and the test waits for the row at
        // the position to bind before clicking it.
        entry.findViewById(R.id.addService).performClick();
        MaterialDialog services = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = services.getCustomView().findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
