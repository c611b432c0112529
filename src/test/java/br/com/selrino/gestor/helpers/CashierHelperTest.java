/*
 * Exercises CashierHelper against the Robolectric database. setUp seeds the same accounts, payment
 * methods and categories before each test, and cleanup is left to TestSupport.tearDown. Cashiers
 * enter as server JSON parsed with the Expose-only Gson. Orders are paid through
 * ServiceOrderHelper.pay, and the other movements go through TransactionHelper. Totals, the
 * receipt and expense lists, and the closing print-out are then read back. recordADayOfWork builds
 * the one fixture whose numbers the totals test and the print-out test both trace, and the
 * builders at the end keep the shape of each kind of row in one place.
 */
package br.com.selrino.gestor.helpers;

import android.content.Context;

import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.CashierPrintObject;
import br.com.selrino.gestor.model.single.ExpenseTransaction;
import br.com.selrino.gestor.model.single.ReceiptTransaction;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cashier's life cycle and its money, with rows written the way the app writes them: server
 * JSON for the cashier and the tables, ServiceOrderHelper.pay and TransactionHelper for the
 * movements.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierHelperTest {

    /**
     * Only fields marked with Expose are filled, as for server data. Gson's fromJson reads
     * leniently, which is what lets the literals below use unquoted keys and single-quoted
     * strings.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private Context mContext;
    private DatabaseHelper mDb;
    /**
     * All helpers are rebuilt before each test over the same DatabaseHelper. The transaction and
     * service order helpers are also handed to pay and generateClosingCashierPrintOut as
     * arguments.
     */
    private CashierHelper mCashierHelper;
    private TransactionHelper mTransactionHelper;
    private ServiceOrderHelper mServiceOrderHelper;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Every helper below wraps this one DatabaseHelper, so rows written by one are read by the
        // others.
        mDb = App.getDbHelper(mContext);
        mCashierHelper = new CashierHelper(mDb);
        mTransactionHelper = new TransactionHelper(mDb, new FinancialHelper(mDb));
        mServiceOrderHelper = new ServiceOrderHelper(mDb, new SettingsHelper(mContext), null, null);

        // Account 1 ('Caixa') receives payment method 1 with no delay or fee. Account 2 ('Banco')
        // receives method 2 after 30 days with a fee of 2.
        mDb.getAccountDao().create(GSON.fromJson("{accountId:1,accountName:'Caixa',accountTypeId:1}", Account.class));
        mDb.getAccountDao().create(GSON.fromJson("{accountId:2,accountName:'Banco',accountTypeId:2}", Account.class));
        mDb.getPaymentMethodDao().create(GSON.fromJson("{establishmentPaymentMethodId:1,paymentMethodName:'Dinheiro',"
                + "primitivePaymentMethodId:1,accountId:1,receivingDays:0,receivingFee:0}", PaymentMethod.class));
        mDb.getPaymentMethodDao().create(GSON.fromJson("{establishmentPaymentMethodId:2,paymentMethodName:'Credito',"
                + "primitivePaymentMethodId:2,accountId:2,receivingDays:30,receivingFee:2}", PaymentMethod.class));
        // Each entry holds the id, the quoted name, transactionTypeId and categorySourceId.
        // Entries are split on commas, so a name must never contain one. Ids 3 and 4 share source
        // 3 with opposite types, and ids 5 and 6 are the two types of 'Sangria'.
        String[] categories = {"1,'Estacionamento',1,1", "2,'Abertura',1,6", "3,'Vendas',1,3", "4,'Compras',2,3",
                "5,'Sangria',2,4", "6,'Sangria',1,4", "7,'Taxa',2,7"};
        for (String c : categories) {
            // For example, "2,'Abertura',1,6" splits into four fields and becomes
            // {categoryId:2,categoryName:'Abertura',transactionTypeId:1,categorySourceId:6}.
            String[] f = c.split(",");
            mDb.getCategoryDao().create(GSON.fromJson("{categoryId:" + f[0] + ",categoryName:" + f[1]
                    + ",transactionTypeId:" + f[2] + ",categorySourceId:" + f[3] + "}", Category.class));
        }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    @Test
    public void openCloseAndReopenKeepOneCurrentCashier() throws Exception {
        CurrentUserSharedPreferences preferences = new CurrentUserSharedPreferences(mContext);

        // The transactions list comes back as a JSON array string, hence the escaped quotes around
        // T-open.
        mCashierHelper.createCurrentCashier(serverCashier(5, "T-open"));
        assertEquals(5, mCashierHelper.getCurrentCashier().getCashierId());
        assertEquals("[\"T-open\"]", mCashierHelper.getCurrentCashier().getTransactionsArray().toString());
        // The cashier permission in the preferences follows the open state: true here and false
        // after closing. thereIsCurrentCashier stays true because the closed cashier is still the
        // stored one.
        assertTrue(preferences.checkCashierPermission());

        Cashier cashier = mCashierHelper.getCurrentCashier();
        cashier.setClosingDateTime("2024-01-01 18:00:00");
        mCashierHelper.closeCurrentCashier(cashier);
        Cashier closed = mCashierHelper.getCurrentCashier();
        assertTrue(closed.isClosed());
        assertEquals("2024-01-01 18:00:00", closed.getClosingDateTime());
        assertFalse(preferences.checkCashierPermission());
        assertTrue(preferences.thereIsCurrentCashier());

        // The next cashier replaces the closed one and starts without the old movements.
        mDb.getTransactionDao().create(transaction("old", 5, 3, 1, 50, 1));
        mCashierHelper.openCashier(serverCashier(6, null));
        // openCashier leaves exactly one cashier row, and FinancialHelper reads the new id 6 from
        // it.
        assertEquals(1, mDb.getCashierDao().countOf());
        assertEquals(6, mCashierHelper.getCurrentCashier().getCashierId());
        assertFalse(mCashierHelper.getCurrentCashier().isClosed());
        assertEquals(6, new FinancialHelper(mDb).getCashierId());
        // Money is 0 because cashier 6 has no opening transaction and the 50 belongs to cashier 5.
        assertEquals(0.0, mCashierHelper.getTotalRevenueDetails().getTotalMoney(), 0.001);

        // An automatic sync that brings the same cashier closed on the server closes it here.
        Cashier fromServer = GSON.fromJson("{cashierId:6,status:1,closingDateTime:'2024-01-02 18:00:00'}", Cashier.class);
        // The server object carries only the id, status 1 and a closing time. Because the id
        // matches the current cashier, the sync marks it closed.
        new SyncHelper(mDb).updateCurrentCashier(fromServer, mCashierHelper);
        assertTrue(mCashierHelper.getCurrentCashier().isClosed());
    }

    @Test
    public void totalsCountOnlyTheCurrentCashiersActiveMovements() throws Exception {
        recordADayOfWork();

        // Receipts are 30 in money plus 50 by card (40 of parking and 10 of services). The card's
        // 2% fee is not taken off, and the 999 and 500 rows from recordADayOfWork appear nowhere.
        TotalRevenueDetail detail = mCashierHelper.getTotalRevenueDetails();
        assertEquals(100.0, detail.getInitialAmount(), 0.001);
        assertEquals(80.0, detail.getTotalReceipt(), 0.001);
        assertEquals(80.0, detail.getTotalOperational(), 0.001);
        assertEquals(-60.0, detail.getTotalFinancial(), 0.001);
        // The total adds the three figures: 100 + 80 - 60 = 120.
        assertEquals(120.0, detail.getTotal(), 0.001);
        // Opening 100 + cash receipt 30 - cash expense 20 - cash drain 40; card money is not in it.
        assertEquals(70.0, detail.getTotalMoney(), 0.001);

        // Receipts form one line per payment method for the cashier opened by 'T-open'. The
        // opening 100 is not among them, which is why the money line shows 30 and not 130.
        List<ReceiptTransaction> receipts = mCashierHelper.getAccountReceiptTransactions(
                new FinancialHelper(mDb).getAllPaymentMethods(), "T-open");
        assertEquals(2, receipts.size());
        assertEquals("Dinheiro", receipts.get(0).getDescription());
        assertEquals(30.0, receipts.get(0).getTotal(), 0.001);
        assertEquals("Credito", receipts.get(1).getDescription());
        assertEquals(50.0, receipts.get(1).getTotal(), 0.001);

        // Both expense lines are negative: the -20 of category 4 and the 40 drain recorded as -40.
        List<ExpenseTransaction> expenses = mCashierHelper.getAccountExpenseTransactions();
        assertEquals("Despesa", expenses.get(0).getDescription());
        assertEquals(-20.0, expenses.get(0).getTotal(), 0.001);
        assertEquals("Sangria", expenses.get(1).getDescription());
        assertEquals(-40.0, expenses.get(1).getTotal(), 0.001);
    }

    @Test
    public void closingPrintOutBalancesToTheMoneyInTheCashier() throws Exception {
        recordADayOfWork();
        Cashier cashier = mCashierHelper.getCurrentCashier();
        cashier.setClosingDateTime("2024-01-01 18:00:00");

        // With the last argument true, drains get their own figure. The balance is 100 + 30 - 20 -
        // 40 = 70, the same as getTotalMoney, so only the money receipt feeds it.
        PrintOutCashier printOut = mCashierHelper.generateClosingCashierPrintOut(cashier, "Banco", "Ana",
                mTransactionHelper, mServiceOrderHelper, true);
        assertEquals(100.0, printOut.getOpeningAmount(), 0.001);
        assertEquals(30.0, printOut.getRecipe(), 0.001);
        assertEquals(-20.0, printOut.getExpense(), 0.001);
        assertEquals(-40.0, printOut.getCashDrain(), 0.001);
        assertEquals(70.0, printOut.getTotal(), 0.001);
        // Amounts are compared as text with two decimals and counts as text, through assertLine.
        assertLine(printOut.getPaymentTypes(), 0, "Dinheiro", "30.00", "1");
        assertLine(printOut.getPaymentTypes(), 1, "Credito", "50.00", "1");
        // Both orders fall under vehicle type 'Carro': 30 + 40 = 70 over 2 vehicles, with the 10
        // of services on a line of their own.
        assertLine(printOut.getRotaryList(), 0, "Carro", "70.00", "2");
        assertLine(printOut.getServices(), 0, "Lavagem", "10.00", "1");
        assertLine(printOut.getExpenses(), 0, "Compras", "-20.00", "1");
        assertEquals(2, printOut.getPaidVehiclesDetail().getCount());

        // The JSON sent to the server and kept on the cashier reads back to the same report.
        cashier.setClosingPrintAbstract(new Gson().toJson(printOut));
        assertEquals(70.0, cashier.getClosingPrintAbstractObject().getTotal(), 0.001);

        String text = mCashierHelper.formatClosingCashierPrintOutText(printOut);
        assertTrue(text, text.contains("LAVAGEM - QTD: 1/R$ 10"));
        assertTrue(text, text.contains("SALDO FINAL EM CAIXA: R$ 70"));
        // The paid vehicles' amounts are read back from their text: 30 + 50, not 100 times that.
        assertTrue(text, text.contains("QTD: 2\nTOTAL: R$ 80,00"));

        // Without the cash drain mode, drains are listed and summed with the expenses.
        PrintOutCashier merged = mCashierHelper.generateClosingCashierPrintOut(cashier, "", "Ana",
                mTransactionHelper, mServiceOrderHelper, false);
        assertEquals(0.0, merged.getCashDrain(), 0.001);
        assertEquals(-60.0, merged.getExpense(), 0.001);
        assertEquals(70.0, merged.getTotal(), 0.001);
        assertEquals(2, merged.getExpenses().size());
    }

    /**
     * Cashier 5 opened with 100 in money; two orders paid (30 in money, 40 + 10 of services by
     * card with a 2% fee), a cash drain of 40 to the bank, an expense of 20 in money, and rows that
     * must not count: another cashier's and a deactivated one.
     */
    private void recordADayOfWork() throws Exception {
        // The opening transaction id 'T-open' matches the one named in the cashier JSON. It puts
        // 100 in money under category 2.
        mCashierHelper.openCashier(serverCashier(5, "T-open"));
        mTransactionHelper.create(transaction("T-open", 5, 2, 1, 100, 1));

        // Both methods are read back from the rows seeded in setUp, so their accounts and fees
        // come from the database.
        PaymentMethod money = new FinancialHelper(mDb).getPaymentMethodById(1);
        PaymentMethod credit = new FinancialHelper(mDb).getPaymentMethodById(2);
        // Ids are built from user, cashier and second, so each payment uses its own user.
        mServiceOrderHelper.pay(enter("AAA1111", 30, new ArrayList<>()), money, "", "",
                mTransactionHelper, "3", 1, null, false);
        // Parking 40 plus one service of 10, paid by card, makes the 50 card receipt.
        mServiceOrderHelper.pay(enter("BBB2222", 40, new ArrayList<>(Arrays.asList(new Service(1, "Lavagem", 10.0)))),
                credit, "", "", mTransactionHelper, "3", 2, null, false);
        // This drain is the -40 that shows up in the totals and in the print-out.
        mTransactionHelper.createCashDrain("Sangria", 3, "fim do turno", "Banco", 40.0);
        mTransactionHelper.create(transaction("expense", 5, 4, 1, -20, 1));
        // These two rows exist only to be left out: cashier 4 is not current, and status 0 marks
        // the row deactivated.
        mTransactionHelper.create(transaction("other-cashier", 4, 3, 1, 999, 1));
        mTransactionHelper.create(transaction("deactivated", 5, 3, 1, 500, 0));
    }

    /**
     * Inserts a rotary order in the IN situation for the plate. amountServices takes the first
     * service's amount, or 0 with no services, which covers the single-service orders here.
     */
    private ServiceOrder enter(String plate, double amount, List<Service> services) throws Exception {
        ServiceOrder serviceOrder = new ServiceOrder(plate + "-so", "000001", 1, plate, "2024-01-01 08:00:00",
                services, EnumContract.ROTARY.getValue(), EnumOperationSituation.IN.getValue(), "Carro", "{}", 0,
                "Prata", "Gol", "");
        serviceOrder.setAmount(amount);
        serviceOrder.setAmountServices(services.isEmpty() ? 0.0 : services.get(0).getAmount());
        mDb.getServiceOrderDao().create(serviceOrder);
        return serviceOrder;
    }

    /**
     * Without an opening id, the opening and transactions fields are left out entirely, as for
     * cashier 6. With one, serverCashier(5, "T-open") yields
     * ...,openingTransactionId:'T-open',transactions:['T-open']}.
     */
    private static Cashier serverCashier(int cashierId, String openingTransactionId) {
        String opening = openingTransactionId == null ? "" : ",openingTransactionId:'" + openingTransactionId
                + "',transactions:['" + openingTransactionId + "']";
        return GSON.fromJson("{cashierId:" + cashierId + ",accountId:1,userId:1,status:0,"
                + "openingDateTime:'2024-01-01 08:00:00'" + opening + "}", Cashier.class);
    }

    /**
     * Every row shares one timestamp. Status 1 rows count and status 0 rows do not, as the
     * deactivated row shows.
     */
    private static Transaction transaction(String id, int cashierId, int categoryId, int paymentMethodId,
                                           double amount, int status) {
        Transaction transaction = new Transaction();
        transaction.setTransactionId(id);
        transaction.setTransactionDateTime("2024-01-01 09:00:00");
        transaction.setCashierId(cashierId);
        transaction.setCategoryId(categoryId);
        transaction.setPaymentMethodId(paymentMethodId);
        transaction.setAmount(amount);
        transaction.setStatus(status);
        return transaction;
    }

    /**
     * Comparing the three fields as one list reports all of them at once when a line differs.
     */
    private static void assertLine(List<CashierPrintObject> lines, int index, String description, String amount,
                                   String count) {
        CashierPrintObject line = lines.get(index);
        assertEquals(Arrays.asList(description, amount, count),
                Arrays.asList(line.getDescription(), line.getAmount(), line.getTransactionCount()));
    }
}
