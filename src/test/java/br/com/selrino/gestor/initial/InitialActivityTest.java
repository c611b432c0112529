package br.com.selrino.gestor.initial;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.client.clients.ClientsActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.establishmentsetting.SettingsActivity;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.invoice.InvoicesActivity;
import br.com.selrino.gestor.login.LoginActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.transaction.TransactionsActivity;
import br.com.selrino.gestor.vehicle.VehiclesActivity;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;
import br.com.selrino.gestor.vehicle.search.VehicleSearchActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen against the server stand-in: the dashboard, the syncs, the drawer and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    /**
     * JUnit runs this rule's before and after steps around every single test, since it is a plain
     * Rule and not a ClassRule.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void dashboardShowsTheLotAndTheCashierTakingsAndItsActionsOpenTheirScreens() throws Exception {
        // The asserted account total of R$ 165,00 matches 150,00 from this "15000" entry, plus the
        // 25,00 card row, minus the 10,00 expense row stored below.
        CashierActivity cashier = TestSupport.openCashier("15000");
        DatabaseHelper db = App.getDbHelper(cashier);
        int cashierId = new CashierHelper(db).getCurrentCashier().getCashierId();
        // Both rows go into the current cashier before the main screen is launched, so the
        // dashboard's first load already includes them; the "Dinheiro R$ 0,00" line shows that
        // neither counts as cash.
        store(db, cashierId, "card", 1, 2, 25.0);
        store(db, cashierId, "expense", 4, 1, -10.0);
        InitialActivity initial = TestSupport.launchNext(cashier);

        assertEquals("Vagas ocupadas: 1/50", ((TextView) initial.findViewById(R.id.vacancy)).getText().toString());
        String dashboard = TestSupport.textOf(initial.findViewById(R.id.openedCashierContainer));
        // These are substring checks on the container's joined text, so each label and its amount
        // must stay adjacent, in this order, each followed by a newline.
        assertTrue(dashboard, dashboard.contains("Dinheiro\nR$ 0,00\nCartão de crédito\nR$ 25,00\n"));
        assertTrue(dashboard, dashboard.contains("(-) Despesas\n-R$ 10,00\n"));
        assertEquals("R$ 165,00", ((TextView) initial.findViewById(R.id.accountTotal)).getText().toString());

        // The four dashboard actions are not in the drawer menu, so assertOpens clicks them as
        // views instead of going through the menu.
        assertOpens(initial, R.id.vehicleEntry, VehicleEntryActivity.class);
        assertOpens(initial, R.id.vehicleSearch, VehicleSearchActivity.class);
        assertOpens(initial, R.id.financialDetailsAction, VehiclesActivity.class);
        assertOpens(initial, R.id.scannerAction, ScannerActivity.class);
    }

    @Test
    public void initialSyncFillsTheTablesBehindItsProgressDialog() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();

        // The first ProgressDialog among all dialogs shown so far belongs to the initial sync;
        // get() throws if none was shown.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
        // The counts are read only once the dialog has closed, which marks the end of the initial
        // sync.
        TestSupport.waitFor(() -> !progress.isShowing());
        DatabaseHelper db = App.getDbHelper(initial);
        assertEquals(2, db.getClientDao().countOf());
        assertEquals(2, db.getInvoiceDao().countOf());
        assertEquals(1, db.getServiceOrderDao().countOf());
        assertEquals(2, db.getPriceDao().countOf());
        assertEquals(3, db.getPaymentMethodDao().countOf());
        // A stored last-sync value shows that the sync completed, not just that rows arrived.
        assertTrue(new SyncSharedPreferences(initial).hasLastSync());
    }

    @Test
    public void manualSyncRefillsTheSettingsAndRunsTheAutomaticSync() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        DatabaseHelper db = App.getDbHelper(initial);
        // Emptying the services table first is what lets the count of 2 below prove that the
        // manual sync refilled it.
        db.getServiceDao().deleteBuilder().delete();
        SyncSharedPreferences syncPreferences = new SyncSharedPreferences(initial);
        // Captured before the sync, so the wait below can detect a finished sync by a change in
        // this value.
        String lastSync = syncPreferences.getLastSync();

        // The network is marked as connected before the menu sync is tapped, and the test depends
        // on that order.
        TestSupport.connectNetwork(initial);
        shadowOf(initial).clickMenuItem(R.id.menu_sync);
        TestSupport.waitFor(() -> !lastSync.equals(syncPreferences.getLastSync()));

        assertEquals(2, db.getServiceDao().countOf());
    }

    @Test
    public void automaticSyncSendsWhatIsNotSyncedAndAppliesWhatTheServerChanged() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        // The post goes to the same automatic sync endpoint and carries this device's last sync
        // time plus a one-element service order JSON array, both URL-encoded into a form body.
        String lastSync = new SyncSharedPreferences(initial).getLastSync();
        // Another device enters a vehicle at the same lot.
        post("/api/2/establishment/1/sync/automatic", "lastSync=" + URLEncoder.encode(lastSync, "UTF-8")
                + "&arrayServiceOrders=" + URLEncoder.encode("[{\"serviceOrderId\":\"2XYZ1A2320250110090000\","
                + "\"plate\":\"XYZ1A23\",\"entryDateTime\":\"2025-01-10 09:00:00\",\"situationId\":1,"
                + "\"typePrice\":\"Carro\",\"rotary\":1,\"services\":[]}]", "UTF-8"));
        // A client edited here.
        ClientHelper clientHelper = new ClientHelper(App.getDbHelper(initial));
        // Changing the name and marking the client as not synced is what makes the automatic sync
        // upload it; updateClient persists both changes before the sync runs.
        Client client = clientHelper.getClientById("120240105093000");
        client.setName("Carlos P. Pereira");
        client.setNotSynced();
        clientHelper.updateClient(client);

        // The wait is on the vacancy text because it changes only once the server's extra vehicle
        // has been applied locally, taking the count from 1/50 to 2/50.
        TestSupport.runSync();
        TextView vacancy = initial.findViewById(R.id.vacancy);
        TestSupport.waitFor(() -> vacancy.getText().toString().equals("Vagas ocupadas: 2/50"));

        // Both sides are checked: the local client is now flagged as synced, and the server's
        // manual sync payload contains the edited name and the cashier opening entry.
        assertTrue(clientHelper.getClientById("120240105093000").isSynced());
        String server = get("/api/1/establishment/1/sync/manual");
        assertTrue(server.contains("Carlos P. Pereira"));
        assertTrue(server.contains("Abertura de caixa"));
    }

    @Test
    public void automaticSyncThatKeepsFailingNotifiesTheUser() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        SyncSharedPreferences syncPreferences = new SyncSharedPreferences(initial);
        // Starting at 28 puts the counter two failures short of 30, which is where this test
        // expects the notification to appear.
        syncPreferences.setNonSyncCounter(28);
        // With the server stopped every sync fails, so each runSync adds one to the counter.
        TestSupport.stopServer();
        NotificationManager notifications = initial.getSystemService(NotificationManager.class);

        TestSupport.runSync();
        assertEquals(29, syncPreferences.getNonSyncCounter());
        // At 29 no notification has been posted yet; the next failure brings the counter to 30 and
        // posts one, whose title is checked below.
        assertEquals(0, shadowOf(notifications).size());
        TestSupport.runSync();
        assertEquals(30, syncPreferences.getNonSyncCounter());
        assertEquals(initial.getString(R.string.title_notification),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void drawerShowsTheSessionAndOpensEachScreen() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        NavigationView drawer = initial.findViewById(R.id.navView);
        String header = TestSupport.textOf(drawer.getHeaderView(0));
        // The header must read the user name, the establishment name, one free line, and then a
        // date and time in dd/MM/yyyy às HH:mm:ss form, each ending in a newline.
        assertTrue(header, header.matches("Ana Souza\nEstacionamento Centro\n.*\n\\d\\d/\\d\\d/\\d{4} às \\d\\d:\\d\\d:\\d\\d\n"));

        // These ids are found in the drawer menu, so assertOpens triggers each one through
        // performIdentifierAction.
        assertOpens(initial, R.id.nav_clients, ClientsActivity.class);
        assertOpens(initial, R.id.nav_invoices, InvoicesActivity.class);
        assertOpens(initial, R.id.nav_cashier, CashierActivity.class);
        assertOpens(initial, R.id.nav_vehicles, VehiclesActivity.class);
        assertOpens(initial, R.id.nav_transactions, TransactionsActivity.class);
        assertOpens(initial, R.id.nav_configuration, SettingsActivity.class);
        // The web administration item starts an ACTION_VIEW intent with no component; nextIntent
        // keeps it rather than skipping it because of its action.
        drawer.getMenu().performIdentifierAction(R.id.nav_administrator_web, 0);
        Intent web = nextIntent(initial);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(initial.getString(R.string.settings_admin_web_site), web.getDataString());
    }

    @Test
    public void valetGetsTheReducedDrawer() throws Exception {
        // Logs in with the valet account at the first establishment and walks through the next two
        // screens to the cashier, whose submit must finish it before the main screen is launched.
        CashierActivity cashier = TestSupport.launchNext(TestSupport.launchNext(
                TestSupport.chooseEstablishment("manobrista@exemplo.com.br", "manobrista123", 0)));
        cashier.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(cashier::isFinishing);
        InitialActivity initial = TestSupport.launchNext(cashier);

        NavigationView drawer = initial.findViewById(R.id.navView);
        // A valet's menu holds exactly two items, in this order: vehicles, then logout.
        assertEquals(2, drawer.getMenu().size());
        assertEquals(R.id.nav_vehicles, drawer.getMenu().getItem(0).getItemId());
        assertEquals(R.id.nav_logout, drawer.getMenu().getItem(1).getItemId());
    }

    @Test
    public void logoutAsksThenClosesTheSessionWithWhatIsNotSynced() throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();

        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The latest dialog must be the logout question, and only its positive button leads on to
        // the login screen.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(initial.getString(R.string.dialog_logout_content), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        LoginActivity login = TestSupport.launchNext(initial);

        // The session is cleared, and the server already holds the cashier opening, which shows
        // that unsynced data went out during logout.
        assertNull(new CurrentUserSharedPreferences(login).getCurrentSession());
        assertTrue(get("/api/1/establishment/1/sync/manual").contains("Abertura de caixa"));
    }

    /**
     * A drawer menu item is tried first, and an id not in the menu is clicked as a view on the
     * screen. If nothing with a component was started within the idle time, nextIntent returns
     * null and getComponent throws, failing the test.
     */
    private static void assertOpens(InitialActivity initial, int viewOrItem, Class<?> screen) throws Exception {
        NavigationView drawer = initial.findViewById(R.id.navView);
        if (drawer.getMenu().findItem(viewOrItem) != null) {
            drawer.getMenu().performIdentifierAction(viewOrItem, 0);
        } else {
            initial.findViewById(viewOrItem).performClick();
        }
        Intent next = nextIntent(initial);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The next intent the screen started after the drawer's delay, system settings screens passed over. */
    private static Intent nextIntent(InitialActivity initial) throws Exception {
        // Advancing 300 ms of main-looper time lets delayed posts run before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next;
        // Drains the started-activity queue, passing over each intent that has neither a component
        // nor ACTION_VIEW; the loop also stops on null when the queue runs empty, and that null is
        // returned.
        do {
            next = shadowOf(initial).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && !Intent.ACTION_VIEW.equals(next.getAction()));
        return next;
    }

    /**
     * Writes a transaction row straight through the DAO, bypassing the app's own transaction code,
     * with a fixed date and time and status 1; the expense is stored as a negative amount.
     */
    private static void store(DatabaseHelper db, int cashierId, String id, int categoryId, int paymentMethodId,
                              double amount) throws Exception {
        Transaction transaction = new Transaction();
        transaction.setTransactionId(id);
        transaction.setCashierId(cashierId);
        transaction.setCategoryId(categoryId);
        transaction.setPaymentMethodId(paymentMethodId);
        transaction.setAmount(amount);
        transaction.setTransactionDateTime("2025-01-10 10:00:00");
        transaction.setStatus(1);
        db.getTransactionDao().create(transaction);
    }

    /**
     * Reads the whole response body as UTF-8; HttpURLConnection throws from getInputStream on an
     * error status, and that fails the test.
     */
    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Sends the form as the request body and fails the test unless the server answers 200.
     */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
