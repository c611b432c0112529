package br.com.selrino.gestor.cashier;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.login.LoginActivity;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Opening the cashier at the first login (no-cashier mode), and closing it, from the app's start
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest {

    /**
     * Each test gets a reseeded server and a teardown, so the cashier opened in one test does not
     * carry over.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void openingTheCashierStoresItWithItsAmountAndGoesOn() throws Exception {
        // The typed digits end up as the amount with two decimal places: "15000" is stored as
        // 150.0, as the assertion below checks.
        CashierActivity cashier = TestSupport.openCashier("15000");

        // The cashier is read back from the app's local database through App's shared db helper,
        // not from the screen.
        CashierHelper cashierHelper = new CashierHelper(App.getDbHelper(cashier));
        assertFalse(cashierHelper.getCurrentCashier().isClosed());
        assertEquals(150.0, cashierHelper.getTotalRevenueDetails().getInitialAmount(), 0.001);
    }

    @Test
    public void closingTheCashierKeepsItsReportToPrintAndTheSessionCanBeClosed() throws Exception {
        // The cashier screen has finished, and the next activity it started is the main screen.
        InitialActivity initial = TestSupport.launchNext(TestSupport.openCashier("15000"));
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_cashier, 0);
        CashierActivity closing = TestSupport.launchNext(initial);
        ((EditText) closing.findViewById(R.id.cashierObservation)).setText("Sem diferenças");
        // The closing form comes prefilled with the opening amount, R$ 150,00. Its account spinner
        // starts on the seeded Banco Centro.
        assertEquals("R$ 150,00", ((EditText) closing.findViewById(R.id.cashierAmount)).getText().toString());
        assertEquals("Banco Centro", ((Spinner) closing.findViewById(R.id.cashierAccount)).getSelectedItem());
        closing.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(closing::isFinishing);

        // getCurrentCashier still returns the cashier after it is closed, so its closing fields
        // can be checked.
        Cashier closed = new CashierHelper(App.getDbHelper(closing)).getCurrentCashier();
        assertTrue(closed.isClosed());
        assertEquals("Sem diferenças", closed.getClosingObservation());
        // No transactions were made, so the closing report's total equals the 150.00 opening
        // amount.
        assertEquals(150.0, closed.getClosingPrintAbstractObject().getTotal(), 0.001);
        // The main screen is resumed so it shows the closed-cashier container and the print
        // button.
        TestSupport.backTo(initial);
        assertEquals(View.VISIBLE, initial.findViewById(R.id.closedCashierContainer).getVisibility());
        assertEquals(View.VISIBLE, initial.findViewById(R.id.printClosingCashier).getVisibility());

        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout asks for confirmation, and the positive button is clicked first. The screen
        // started afterwards is the login, and no session is stored anymore.
        LoginActivity login = TestSupport.launchNext(initial);
        assertNull(new CurrentUserSharedPreferences(login).getCurrentSession());
    }
}
