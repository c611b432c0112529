/*
 * Exercises the screen of a vehicle still in the lot: pricing the stay, adding and removing a
 * service, and changing the price type, entry time, plate and client. It also covers paying in
 * cash or by card, canceling, printing and syncing. Every test starts from openVehicleAt, which
 * the other activity tests reuse as well: it opens the vehicles list, fixes the Joda clock and
 * waits until a total is shown. Results are checked in three places: on the screen, in the latest
 * dialog, and in the database through the app's DAOs, where serviceOrder reads the first stored
 * order and transactionOf reads that order's transaction.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.vehicle.VehiclesActivity;
import br.com.selrino.gestor.vehicle.VehiclesActivityTest;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle in the lot (DEF4G56, in since 10/01/2025 08:00 at "Carro": R$ 10,00 the first hour,
 * R$ 5,00 each next one), opened from the vehicles list with the clock at 09:30 that day.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleOnEstablishmentActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void theStayIsPricedFromTheTableAndServicesAddToIt() throws Exception {
        VehicleOnEstablishmentActivity vehicle = openVehicleAt("09:30");
        // From 08:00 to 09:30 there is one full hour at R$ 10.00 plus a started second hour at R$
        // 5.00, which gives R$ 15.00. The dialog shown on opening is expected to show the same
        // amount.
        assertEquals("R$ 15.00", total(vehicle));
        assertTrue(TestSupport.textOf(latestDialog().getView()).contains("R$ 15.00"));

        vehicle.findViewById(R.id.addService).performClick();
        rowOf(latestDialog().getCustomView().findViewById(R.id.recyclerView), 0).performClick();
        // Picking the first service offered raises the total from R$ 15.00 to R$ 75.00, so that
        // service adds R$ 60.00.
        waitForTotal(vehicle, "R$ 75.00");
        rowOf(vehicle.findViewById(R.id.recyclerView), 0).performClick();
        // Tapping the added service in the screen's own list and pressing the neutral button of
        // its dialog removes the service, and the total falls back to the stay alone.
        latestDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        waitForTotal(vehicle, "R$ 15.00");
    }

    @Test
    public void priceTypeEntryVehicleAndClientCanBeChanged() throws Exception {
        VehicleOnEstablishmentActivity vehicle = openVehicleAt("09:30");
        shadowOf(vehicle).clickMenuItem(R.id.change_service_order_price_type);
        MaterialDialog priceType = latestDialog();
        ((Spinner) priceType.getCustomView().findViewById(R.id.vehicle_type_spinner)).setSelection(2);
        ((EditText) priceType.getCustomView().findViewById(R.id.change_service_order_observation)).setText("Veículo é uma moto");
        // Spinner entry 2 is expected to be the "Moto" price type, as asserted on the saved order.
        // It prices the same 1h30 stay at R$ 12.00.
        priceType.getActionButton(DialogAction.POSITIVE).performClick();
        waitForTotal(vehicle, "R$ 12.00");

        shadowOf(vehicle).clickMenuItem(R.id.change_service_order_entry);
        MaterialDialog entry = latestDialog();
        ((EditText) entry.getCustomView().findViewById(R.id.entryTime)).setText("07:00");
        // Moving the entry back to 07:00 makes the stay 2h30 under the same price type, which is
        // expected to cost R$ 18.00.
        entry.getActionButton(DialogAction.POSITIVE).performClick();
        waitForTotal(vehicle, "R$ 18.00");

        shadowOf(vehicle).clickMenuItem(R.id.change_service_order_vehicle);
        MaterialDialog plate = latestDialog();
        ((EditText) plate.getCustomView().findViewById(R.id.licensePlate)).setText("XYZ9W87");
        // Only the plate dialog is confirmed here. Nothing is asserted until a client name is
        // typed on the second page of the view pager and the order is submitted.
        plate.getActionButton(DialogAction.POSITIVE).performClick();

        ((ViewPager) vehicle.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((EditText) vehicle.findViewById(R.id.name)).setText("Paulo Souza");
        vehicle.findViewById(R.id.submitButton).performClick();
        ServiceOrder saved = serviceOrder();
        // The client is looked up by the clientId that the saved order points to.
        assertEquals("Paulo Souza", App.getDbHelper(vehicle).getClientDao().queryForEq("clientId", saved.getClientId()).get(0).getName());
        assertEquals("Moto", saved.getTypePrice());
        // The typed entry time of 07:00 is expected to be stored with one second added, as
        // 07:00:01.
        assertEquals("2025-01-10 07:00:01", saved.getEntryDateTime());
        assertEquals("XYZ9W87", saved.getPlate());
    }

    @Test
    public void theExitIsPaidInCashWithItsChangeOnceAPaymentMethodIsChosen() throws Exception {
        // With automatic cash payment switched off in the user preferences, the first submit is
        // expected to stop and ask for a payment method.
        new CurrentUserSharedPreferences(RuntimeEnvironment.getApplication()).setDeactivateAutoMoneyPayment(true);
        VehicleOnEstablishmentActivity vehicle = openVehicleAt("09:30");
        vehicle.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> shown(vehicle).contains("Escolha a forma de pagamento."));

        ((Spinner) vehicle.findViewById(R.id.paymentType)).setSelection(1);
        // Spinner entry 1 is expected to be the method stored as id 1 below. The calculator reads
        // "2000" as R$ 20.00, because the change shown is R$ 5.00 against the R$ 15.00 total.
        shadowOf(vehicle).clickMenuItem(R.id.calculator);
        MaterialDialog calculator = latestDialog();
        calculator.getInputEditText().setText("2000");
        calculator.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("R$ 5.00\n", TestSupport.textOf(latestDialog().getCustomView().findViewById(R.id.change)));
        vehicle.findViewById(R.id.submitButton).performClick();
        // The second submit asks for confirmation. After it, the order is out at the fixed 09:30,
        // its transaction is stored, and InitialActivity is started next.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();

        ServiceOrder paid = serviceOrder();
        assertTrue(paid.isOut());
        assertEquals("2025-01-10 09:30:00", paid.getExitDateTime());
        Transaction payment = transactionOf(paid);
        assertEquals(15.0, payment.getAmount(), 0.001);
        assertEquals(1, payment.getPaymentMethodId());
        assertEquals(InitialActivity.class.getName(), shadowOf(vehicle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = TestSupport.LioFlavor.class, instrumentedPackages = "br.com.selrino.gestor.app")
    public void theExitIsPaidByCardThroughTheCieloTerminal() throws Exception {
        VehicleOnEstablishmentActivity vehicle = openVehicleAt("09:30");
        ((Spinner) vehicle.findViewById(R.id.paymentType)).setSelection(1);
        vehicle.findViewById(R.id.submitButton).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();

        ServiceOrder paid = serviceOrder();
        assertTrue(paid.isOut());
        Transaction payment = transactionOf(paid);
        assertEquals(15.0, payment.getAmount(), 0.001);
        // Under this configuration the same spinner entry 1 is expected to store payment method id
        // 2, together with a non-empty payment code.
        assertEquals(2, payment.getPaymentMethodId());
        assertFalse(payment.getPaymentCode().isEmpty());
    }

    @Test
    public void theServiceOrderIsCanceledWithItsReasonOnly() throws Exception {
        VehicleOnEstablishmentActivity vehicle = openVehicleAt("09:30");
        shadowOf(vehicle).clickMenuItem(R.id.cancel_service_order);
        MaterialDialog cancel = latestDialog();
        cancel.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming with an empty reason is expected to show this prompt and leave the order
        // uncanceled. The same dialog object is then reused to give the reason.
        TestSupport.waitFor(() -> shown(vehicle).contains("Informe o motivo do cancelamento."));
        assertFalse(serviceOrder().isCanceled());

        ((EditText) cancel.getCustomView().findViewById(R.id.cancelOsObservation)).setText("Entrada em duplicidade");
        // With the reason filled in, the order becomes canceled, its observations include the
        // reason, and InitialActivity is started next.
        cancel.getActionButton(DialogAction.POSITIVE).performClick();
        ServiceOrder canceled = serviceOrder();
        assertTrue(canceled.isCanceled());
        assertTrue(canceled.getObservations().contains("Entrada em duplicidade"));
        assertEquals(InitialActivity.class.getName(), shadowOf(vehicle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTicketIsPrintedAndTheServiceOrderSynced() throws Exception {
        VehicleOnEstablishmentActivity vehicle = openVehicleAt("09:30");
        // Cleared so that the toast checked below comes from this print attempt.
        ShadowToast.reset();
        shadowOf(vehicle).clickMenuItem(R.id.print_service_order);
        assertEquals("Nenhuma impressora conectada.", ShadowToast.getTextOfLatestToast());

        ((EditText) vehicle.findViewById(R.id.observation)).setText("Retrovisor quebrado");
        shadowOf(vehicle).clickMenuItem(R.id.sync_service_order);
        // The wait ends when the stored order reports it is synced. The observation typed on the
        // screen beforehand is expected to be saved with the order.
        TestSupport.waitFor(() -> serviceOrder().isSynced());
        assertTrue(serviceOrder().getObservations().contains("Retrovisor quebrado"));
    }

    /**
     * DEF4G56 opened from the vehicles list of the main screen, the clock set to the time of
     * 10/01/2025.
     */
    public static VehicleOnEstablishmentActivity openVehicleAt(String time) throws Exception {
        // The clock is fixed after the list is opened and before the row is tapped, so the vehicle
        // screen launched by the tap sees the chosen time as now. setCurrentMillisFixed keeps
        // Joda's current time at that instant until it is changed again.
        VehiclesActivity vehicles = VehiclesActivityTest.openVehicles(TestSupport.openMainScreen());
        // For "09:30", the text parsed is "2025-01-10 09:30:00", read with the app's own date-time
        // formatter.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2025-01-10 " + time + ":00",
                DateTimeUtil.getDateTimeFormatter()).getMillis());
        VehiclesActivityTest.tapFirstRow(vehicles, 1);
        VehicleOnEstablishmentActivity vehicle = TestSupport.launchNext(vehicles);
        // Returns only once totalAmount has text, so callers never read an empty total before the
        // screen has priced the stay.
        TestSupport.waitFor(() -> total(vehicle).length() > 0);
        return vehicle;
    }

    private static String total(VehicleOnEstablishmentActivity vehicle) {
        return ((TextView) vehicle.findViewById(R.id.totalAmount)).getText().toString();
    }

    private static void waitForTotal(VehicleOnEstablishmentActivity vehicle, String total) throws Exception {
        // Compares the whole text, so the "R$ " prefix and both decimals have to match exactly, as
        // in "R$ 15.00".
        TestSupport.waitFor(() -> total.equals(total(vehicle)));
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static View rowOf(RecyclerView list, int position) throws Exception {
        // A RecyclerView has no holder for a position until that row has been laid out, so this
        // waits for one before taking its item view.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String shown(VehicleOnEstablishmentActivity vehicle) {
        return TestSupport.textOf(vehicle.getWindow().getDecorView());
    }

    private static ServiceOrder serviceOrder() {
        try {
            // Takes the first of all stored service orders. Any exception is wrapped in an
            // unchecked one, so callers such as the waitFor condition in the sync test need not
            // declare it.
            return App.getDbHelper(RuntimeEnvironment.getApplication()).getServiceOrderDao().queryForAll().get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Transaction transactionOf(ServiceOrder serviceOrder) throws Exception {
        // Matches the transactionId column against the order's transactionId and takes the first
        // hit. When nothing matches, get(0) throws IndexOutOfBoundsException.
        return App.getDbHelper(RuntimeEnvironment.getApplication()).getTransactionDao()
                .queryForEq("transactionId", serviceOrder.getTransactionId()).get(0);
    }
}
