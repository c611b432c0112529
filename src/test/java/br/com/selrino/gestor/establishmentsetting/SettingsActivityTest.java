/*
 * Opens the settings screen from the main screen's drawer and checks each group of preferences
 * against the test server. One test clicks every manual preference once and checks where each
 * value is stored. It also checks that the establishment's own settings come from the sync, are
 * shown and cannot be changed. Other tests run the password change and card registration twice,
 * once failing and once succeeding, and sync the plates. The last test uses the toolbar menu. The
 * preference helper finds a preference by key inside whichever attached fragment is of the given
 * class, so both tabs must be attached when it is called.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen from the drawer, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit starts and stops this server rule around each test; the password, card, plate and
     * report calls reach it.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    /**
     * Fires the drawer's configuration action and takes the activity it starts from the main
     * screen.
     */
    private SettingsActivity openSettings() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_configuration, 0);
        return TestSupport.launchNext(initial);
    }

    /**
     * Only the first attached fragment of the given class is searched, and the key is the string
     * resource the preference is declared with; a tab that is not attached fails the test with
     * AssertionError.
     */
    private static Preference preference(SettingsActivity settings, Class<?> tab, int key) {
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return ((PreferenceFragmentCompat) fragment).findPreference(settings.getString(key));
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    @Test
    public void eachPreferenceIsStoredWhereTheAppReadsIt() throws Exception {
        SettingsActivity settings = openSettings();

        // The printer dialog starts on the custom printer; choosing the POS one stores the POS
        // printer type, checked below.
        preference(settings, ManualSettingsFragment.class, R.string.key_printer_mode).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.getCustomView().findViewById(R.id.printerGroup);
        assertEquals(R.id.customPrinter, group.getCheckedRadioButtonId());
        group.check(R.id.posPrinter);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Each of these preferences is clicked once; the assertions below give the value stored
        // after that click.
        for (int key : new int[]{R.string.key_printer_with_qrcode, R.string.key_cash_drain_mode,
                R.string.key_sync_service_order, R.string.key_deactivate_auto_money_payment,
                R.string.key_automatic_budget_sharing, R.string.key_advance_payment}) {
            preference(settings, ManualSettingsFragment.class, key).performClick();
        }

        CurrentUserSharedPreferences user = new CurrentUserSharedPreferences(settings);
        PrinterSharedPreferences printer = user.getPrinterSharedPreferences();
        assertEquals(PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI, printer.getPrinterType());
        // QR-code printing and the cash-drain mode are read back through the printer preferences,
        // the latter through getCloseCashierMode.
        assertFalse(printer.isPrintWithQRCode());
        assertFalse(printer.getCloseCashierMode());
        // Service-order sync is stored in the sync preferences, not the user's.
        assertTrue(new SyncSharedPreferences(settings).hasToSyncServiceOrder());
        assertTrue(user.isDeactivateAutoMoneyPayment());
        assertTrue(user.isAutomaticBudgetSharing());
        assertTrue(user.isAdvancePayment());
        // The establishment's own settings, from the stand-in's sync, are shown and not editable.
        CheckBoxPreference recurrent = (CheckBoxPreference) preference(settings, AutomaticSettingsFragment.class, R.string.key_recurrent_client);
        // The recurrent-client setting comes from the establishment's synced data: it shows as
        // checked but cannot be selected.
        assertTrue(recurrent.isChecked());
        assertFalse(recurrent.isSelectable());
        assertFalse(((CheckBoxPreference) preference(settings, AutomaticSettingsFragment.class, R.string.key_manual_time)).isChecked());
        assertFalse(((CheckBoxPreference) preference(settings, AutomaticSettingsFragment.class, R.string.key_manual_agreement)).isChecked());
    }

    @Test
    public void changingThePasswordShowsTheServersAnswer() throws Exception {
        SettingsActivity settings = openSettings();
        // A wrong current password shows the server's own message text, and the right one shows
        // the app's success string.
        String[][] attempts = {{"errada", "Senha atual incorreta."}, {TestSupport.ADMIN_PASSWORD, settings.getString(R.string.password_change_success)}};
        for (String[] attempt : attempts) {
            // The dialog is opened again for each attempt, so the latest dialog is always the one
            // just shown.
            preference(settings, ManualSettingsFragment.class, R.string.key_change_password).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.current_password)).setText(attempt[0]);
            ((EditText) dialog.findViewById(R.id.new_password)).setText("nova1234");
            ((EditText) dialog.findViewById(R.id.new_password_confirmation)).setText("nova1234");
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // The answer shows up as text inside mainContent, which is waited on since it comes
            // back from the server.
            TestSupport.waitFor(() -> TestSupport.textOf(settings.findViewById(R.id.mainContent)).contains(attempt[1]));
        }
    }

    @Test
    public void aScannedCardIsRegisteredUnlessTheServerHasIt() throws Exception {
        SettingsActivity settings = openSettings();
        // Card 101 is already registered, so the server's refusal is shown; card 777 is new and
        // gets the success string.
        String[][] attempts = {{"101", "Cartão 101 já cadastrado."}, {"777", settings.getString(R.string.card_code_establishment_association_success)}};
        for (String[] attempt : attempts) {
            preference(settings, ManualSettingsFragment.class, R.string.key_new_qr_code).performClick();
            ScannerActivity scanner = TestSupport.launchNext(settings);
            // The fab opens the manual-code dialog asynchronously, so the wait checks for a
            // showing MaterialDialog before the cast.
            scanner.findViewById(R.id.fab).performClick();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView()).setText(attempt[0]);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // Confirming the code closes the scanner at once, and settings shows the outcome after
            // the return.
            assertTrue(scanner.isFinishing());
            TestSupport.backTo(settings);
            TestSupport.waitFor(() -> TestSupport.textOf(settings.findViewById(R.id.mainContent)).contains(attempt[1]));
        }
        // Only the accepted card is stored locally as connected.
        assertTrue(new QrCodeHelper(App.getDbHelper(settings)).isConnected(777));
    }

    @Test
    public void syncingThePlatesRefillsTheVehicles() throws Exception {
        SettingsActivity settings = openSettings();
        VehicleHelper vehicles = new VehicleHelper(App.getDbHelper(settings));
        // A local plate is stored before the sync to show that syncing replaces the vehicle list
        // rather than adding to it.
        vehicles.createOrUpdateVehicle(new Vehicle("ZZZ9Z99", "Gol", "Azul"));

        preference(settings, ManualSettingsFragment.class, R.string.key_sync_plates).performClick();
        TestSupport.waitFor(() -> TestSupport.textOf(settings.findViewById(R.id.mainContent))
                .contains(settings.getString(R.string.sync_plates_success)));

        // After the success message, the local plate is gone and the plates from the server are
        // present.
        assertFalse(vehicles.getAll().contains("ZZZ9Z99"));
        assertTrue(vehicles.getAll().containsAll(Arrays.asList("JKL0M12", "NOP3Q45")));
    }

    @Test
    public void theMenuShowsTheDeviceAndSendsTheSyncReport() throws Exception {
        SettingsActivity settings = openSettings();
        Menu menu = ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.menu_device_info, 0);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The device info text includes the SDK level line, so this check depends on the API level
        // the test runs at.
        assertTrue(((TextView) info.findViewById(R.id.info_display)).getText().toString().contains("SDK: 35"));
        info.getActionButton(DialogAction.POSITIVE).performClick();

        // The export asks for confirmation first; the report is sent only after the positive
        // button, and its result shows up in mainContent.
        menu.performIdentifierAction(R.id.menu_export_sync, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.textOf(settings.findViewById(R.id.mainContent))
                .contains(settings.getString(R.string.message_report_sent)));
    }
}
