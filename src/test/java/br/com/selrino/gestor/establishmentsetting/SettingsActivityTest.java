package br.com.selrino.gestor.establishmentsetting;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen from the drawer, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    private SettingsActivity openSettings() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_configuration, 0);
        return TestSupport.launchNext(initial);
    }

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

        preference(settings, ManualSettingsFragment.class, R.string.key_printer_mode).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.getCustomView().findViewById(R.id.printerGroup);
        assertEquals(R.id.customPrinter, group.getCheckedRadioButtonId());
        group.check(R.id.posPrinter);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        for (int key : new int[]{R.string.key_printer_with_qrcode, R.string.key_cash_drain_mode,
                R.string.key_sync_service_order, R.string.key_deactivate_auto_money_payment,
                R.string.key_automatic_budget_sharing, R.string.key_advance_payment}) {
            preference(settings, ManualSettingsFragment.class, key).performClick();
        }

        CurrentUserSharedPreferences user = new CurrentUserSharedPreferences(settings);
        PrinterSharedPreferences printer = user.getPrinterSharedPreferences();
        assertEquals(PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI, printer.getPrinterType());
        assertFalse(printer.isPrintWithQRCode());
        assertFalse(printer.getCloseCashierMode());
        assertTrue(new SyncSharedPreferences(settings).hasToSyncServiceOrder());
        assertTrue(user.isDeactivateAutoMoneyPayment());
        assertTrue(user.isAutomaticBudgetSharing());
        assertTrue(user.isAdvancePayment());
        // The establishment's own settings, from the stand-in's sync, are shown and not editable.
        CheckBoxPreference recurrent = (CheckBoxPreference) preference(settings, AutomaticSettingsFragment.class, R.string.key_recurrent_client);
        assertTrue(recurrent.isChecked());
        assertFalse(recurrent.isSelectable());
        assertFalse(((CheckBoxPreference) preference(settings, AutomaticSettingsFragment.class, R.string.key_manual_time)).isChecked());
        assertFalse(((CheckBoxPreference) preference(settings, AutomaticSettingsFragment.class, R.string.key_manual_agreement)).isChecked());
    }
}
