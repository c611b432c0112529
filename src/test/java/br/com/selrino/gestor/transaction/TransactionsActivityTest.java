/*
 * Exercises the cashier's transactions screen, opened from the main screen's drawer. It covers
 * listing and reprinting, creating revenues, expenses and cash drains, and card fees, and it
 * follows each stored amount through to the main screen's cash total, the unsynced data and the
 * cashier closing. Amounts are typed as cents and confirmed in a dialog, and each transaction
 * screen finishes once its transaction is stored. The fixed Joda clock is moved a minute between
 * transactions in one test, because their ids depend on the second they are made in. With no
 * printer connected, each print attempt ends in the same warning toast.
 */
package br.com.selrino.gestor.transaction;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.myprinter.PrintOutCashier;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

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
import static org.junit.Assert.assertTrue;

/**
 * The cashier's transactions and the creation of one, from the drawer of the main screen against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    /**
     * JUnit applies this TestSupport rule around each test method, and the screens run against
     * what it sets up.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    /**
     * performIdentifierAction runs the drawer item's handler as a tap on it would, and the
     * activity it starts is returned with the type that the caller assigns it to.
     */
    private static <T extends Activity> T open(InitialActivity initial, int menuItem) throws Exception {
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(menuItem, 0);
        return TestSupport.launchNext(initial);
    }

    /**
     * Presses the positive button of the latest dialog, which is the confirmation that follows a
     * submit or a tap on a row.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Types the amount (digits are cents), taps the submit button and confirms the dialog.
     */
    private static void submit(TransactionsActivity transactions, String typedAmount) {
        ((EditText) transactions.findViewById(R.id.transactionAmount)).setText(typedAmount);
        transactions.findViewById(R.id.submitButton).performClick();
        // The transaction is stored only after this confirmation, so the callers then wait for the
        // screen to finish or for a message.
        confirm();
    }

    /**
     * The user takes a while between two transactions: their ids hold the second they are made in.
     */
    private static void aMinuteLater() {
        // For example a clock at 10:00:00 becomes 10:01:00, and it stays fixed at the new value.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 60000);
    }

    private static void shows(Activity activity, String message) throws InterruptedException {
        // Polls the whole text under mainContent until the message appears in it.
        TestSupport.waitFor(() -> TestSupport.textOf(activity.findViewById(R.id.mainContent)).contains(message));
    }

    @Test
    public void theTransactionsAreListedWithTheirTotalsAndOneIsPrinted() throws Exception {
        // The transactions list is on the pager's second page.
        TransactionsActivity transactions = open(TestSupport.openMainScreen(), R.id.nav_transactions);
        ((ViewPager) transactions.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = transactions.findViewById(R.id.transactionsRecyclerView);
        // Waits until the first row has been bound before reading it.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        String row = TestSupport.textOf(list.findViewHolderForAdapterPosition(0).itemView);
        // The first row is the cash opening of R$ 150,00 in cash.
        assertTrue(row, row.startsWith("Abertura de caixa\nDinheiro\n") && row.endsWith("R$ 150,00\n"));
        assertEquals("2", TestSupport.textOf(transactions.findViewById(R.id.totalRecords)).trim());
        // The list holds two records that add up to R$ 400,00.
        assertEquals("R$ 400,00", TestSupport.textOf(transactions.findViewById(R.id.totalValue)).trim());
        // Tapping a row asks to print it, and with no printer connected the confirmation ends in
        // the warning toast.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        confirm();
        TestSupport.waitFor(() -> true);
        assertEquals(transactions.getString(R.string.printer_not_connected_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRevenueIsStoredReachesTheDashboardAndTheClosingAndIsPrinted() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        TransactionsActivity transactions = open(initial, R.id.nav_transactions);
        ((EditText) transactions.findViewById(R.id.transactionDescription)).setText("Chave extra");
        // Typed digits are cents, so 2500 is R$ 25,00. The type and payment spinners stay at their
        // first positions, which makes this a revenue.
        submit(transactions, "2500");
        TestSupport.waitFor(transactions::isFinishing);
        // Even after a successful store, printing fails for lack of a printer, and the toast says
        // so.
        assertEquals(transactions.getString(R.string.printer_not_connected_warning), ShadowToast.getTextOfLatestToast());

        TestSupport.backTo(initial);
        // The 150 of the cash opening plus the 25 revenue gives the 175 shown on the main screen.
        assertEquals("R$ 175,00", TestSupport.textOf(initial.findViewById(R.id.accountTotal)).trim());
        String main = TestSupport.textOf(initial.findViewById(R.id.mainContent));
        assertTrue(main, main.contains("Receita de R$ 25,00 lançada com sucesso!"));
        // The new revenue is among the transactions not yet synced, with its description.
        String toSync = new SyncHelper(App.getDbHelper(initial)).createNotSyncedTransactionJsonArray().toString();
        assertTrue(toSync, toSync.contains("\"description\":\"Chave extra\",\"situationId\":2"));
        CashierActivity closing = open(initial, R.id.nav_cashier);
        // The closing screen prefills the counted amount with the same cash total.
        assertEquals("R$ 175,00", ((EditText) closing.findViewById(R.id.cashierAmount)).getText().toString());
    }

    @Test
    public void expensesDrainsAndCardRevenuesAreCheckedAgainstTheCashAndTheCashierMustBeOpen() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        TransactionsActivity transactions = open(initial, R.id.nav_transactions);
        // A zero amount is refused with a message and the screen stays open.
        submit(transactions, "0");
        shows(transactions, "Por favor, valor não pode ser zero.");

        ((Spinner) transactions.findViewById(R.id.transactionType)).setSelection(1);
        // Choosing position 1 of the type spinner reloads the categories, so the test waits until
        // "Outras despesas" is the selected one.
        TestSupport.waitFor(() -> "Outras despesas".equals(((Spinner) transactions.findViewById(R.id.transactionCategory)).getSelectedItem()));
        // 20000 is R$ 200,00, more than the 150 in cash, so it is refused. The following 5000, or
        // R$ 50,00, is accepted.
        submit(transactions, "20000");
        shows(transactions, "Por favor, não existe essa quantia em dinheiro no caixa.");
        submit(transactions, "5000");
        TestSupport.waitFor(transactions::isFinishing);

        TestSupport.backTo(initial);
        // Keeps the next transaction's id apart from the expense stored a moment ago.
        aMinuteLater();
        TransactionsActivity drain = open(initial, R.id.nav_transactions);
        ((Spinner) drain.findViewById(R.id.transactionType)).setSelection(2);
        // Choosing a drain at position 2 shows the account field, and its default account is
        // "Banco Centro".
        TestSupport.waitFor(() -> drain.findViewById(R.id.transactionAccountContainer).getVisibility() == View.VISIBLE);
        assertEquals("Banco Centro", ((Spinner) drain.findViewById(R.id.transactionAccount)).getSelectedItem());
        submit(drain, "3000");
        TestSupport.waitFor(drain::isFinishing);

        TestSupport.backTo(initial);
        // 150 minus the 50 expense and the 30 drain leaves 70.
        assertEquals("R$ 70,00", TestSupport.textOf(initial.findViewById(R.id.accountTotal)).trim());
        aMinuteLater();
        TransactionsActivity card = open(initial, R.id.nav_transactions);
        ((Spinner) card.findViewById(R.id.transactionPaymentType)).setSelection(1);
        // A revenue of R$ 100,00 paid by card, the payment type at position 1.
        submit(card, "10000");
        TestSupport.waitFor(card::isFinishing);
        // A fee row of -3.5 is stored under category 9 for the 100 card revenue, which is 3.5
        // percent of it.
        assertEquals(-3.5, App.getDbHelper(card).getTransactionDao().queryForEq("categoryId", 9).get(0).getAmount(), 0.001);
        TestSupport.backTo(initial);
        aMinuteLater();
        CashierActivity closing = open(initial, R.id.nav_cashier);
        // The cash to close is still 70, so neither the card revenue nor its fee changed it.
        assertEquals("R$ 70,00", ((EditText) closing.findViewById(R.id.cashierAmount)).getText().toString());
        closing.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(closing::isFinishing);
        PrintOutCashier report = new CashierHelper(App.getDbHelper(closing)).getCurrentCashier().getClosingPrintAbstractObject();
        // The closing report's expense and cash drain together are the -50 and the -30 made above.
        assertEquals(-80.0, report.getExpense() + report.getCashDrain(), 0.001);
        TestSupport.backTo(initial);
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_transactions, 0);
        // With the cashier closed, the drawer item shows the permission error on the main screen
        // instead of opening the transactions.
        shows(initial, initial.getString(R.string.cashier_permission_error));
    }

    @Test
    public void anExpensePaidByCardHasItsFeeDeductedToo() throws Exception {
        TransactionsActivity expense = open(TestSupport.openMainScreen(), R.id.nav_transactions);
        ((Spinner) expense.findViewById(R.id.transactionType)).setSelection(1);
        TestSupport.waitFor(() -> "Outras despesas".equals(((Spinner) expense.findViewById(R.id.transactionCategory)).getSelectedItem()));
        ((Spinner) expense.findViewById(R.id.transactionPaymentType)).setSelection(1);
        submit(expense, "5000");
        TestSupport.waitFor(expense::isFinishing);
        // A 50 expense paid by card gets a -1.75 fee, the same 3.5 percent as the 100 revenue
        // above.
        assertEquals(-1.75, App.getDbHelper(expense).getTransactionDao().queryForEq("categoryId", 9).get(0).getAmount(), 0.001);
    }

    @Test
    @Config(shadows = TestSupport.LioFlavor.class, instrumentedPackages = "br.com.selrino.gestor.app")
    public void aCardRevenueOfTheLioBuildIsPaidThroughTheTerminal() throws Exception {
        TransactionsActivity card = open(TestSupport.openMainScreen(), R.id.nav_transactions);
        ((Spinner) card.findViewById(R.id.transactionPaymentType)).setSelection(1);
        submit(card, "10000");
        TestSupport.waitFor(card::isFinishing);

        // The revenue itself is found by its amount of 100.0, and after the terminal payment it
        // holds a payment code.
        Transaction paid = App.getDbHelper(card).getTransactionDao().queryForEq("amount", 100.0).get(0);
        assertFalse(paid.getPaymentCode().isEmpty());
    }
}
