package br.com.selrino.gestor.helpers;

import android.text.TextUtils;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumCategorySource;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumCreateTransactionType;
import br.com.selrino.gestor.enums.EnumPaymentType;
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
import br.com.selrino.gestor.myprinter.PrintOutVehicle;
import br.com.selrino.gestor.myprinter.PrintOutVehiclesDetail;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.MoneyTextWatcher;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the current cashier and works out its totals. The cashiers table holds one row, the
 * current cashier, open or closed. Totals come from the active rows (status 1) of the current
 * cashier's transactions. The opening transaction counts only as the opening amount, and fee rows
 * are left out because they move no money in the cashier.
 */
public class CashierHelper {

    private DatabaseHelper mDbHelper;

    public CashierHelper(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Returns the stored cashier, open or closed, or null when there is none or the query fails.
     */
    public Cashier getCurrentCashier() {
        try {
            return mDbHelper.getCashierDao().queryBuilder().where().isNotNull(Cashier.ID_COLUMN).queryForFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces any stored cashier with the one the server sent. Its transaction id list and closing
     * print-out are kept as text in their columns.
     */
    public void createCurrentCashier(Cashier cashier) throws SQLException {
        Gson gson = new Gson();
        cashier.setTransactions(gson.toJson(cashier.getTransactionList()));
        if (cashier.getClosingPrintAbstractObject() != null) {
            cashier.setClosingPrintAbstract(gson.toJson(cashier.getClosingPrintAbstractObject()));
        }
        TableUtils.clearTable(mDbHelper.getConnectionSource(), Cashier.class);
        mDbHelper.getCashierDao().create(cashier);
    }

    /**
     * A newly opened cashier takes the place of the previous, closed one.
     */
    public void openCashier(Cashier cashier) throws SQLException {
        createCurrentCashier(cashier);
    }

    /**
     * Marks the cashier closed and writes it over its stored row. Closing time, observation and
     * account must already be set on it.
     */
    public void closeCurrentCashier(Cashier cashier) throws SQLException {
        cashier.setClosed();
        mDbHelper.getCashierDao().update(cashier);
    }

    /**
     * Receipts (positive amounts) split into operational (service orders and invoices) and
     * financial (any other source), expenses (negative amounts) count as financial, and the money
     * total is the opening amount plus every movement paid in money. With no cashier all parts
     * are 0.0.
     */
    public TotalRevenueDetail getTotalRevenueDetails() {
        TotalRevenueDetail detail = new TotalRevenueDetail();
        Cashier cashier = getCurrentCashier();
        if (cashier == null) {
            return detail;
        }

        Map<Integer, Category> categories = getCategories();
        Map<Integer, PaymentMethod> paymentMethods = byId(new FinancialHelper(mDbHelper).getAllPaymentMethods());
        double operational = 0, financial = 0, receipt = 0;
        double money = getOpeningAmount(cashier);
        detail.setInitialAmount(money);

        for (Transaction transaction : getCashierTransactions(cashier, categories)) {
            double amount = transaction.getAmount();
            EnumCategorySource source = getSource(categories, transaction);
            if (amount > 0) {
                receipt += amount;
                if (source == EnumCategorySource.SERVICE_ORDER || source == EnumCategorySource.INVOICE) {
                    operational += amount;
                } else {
                    financial += amount;
                }
            } else {
                financial += amount;
            }
            if (isMoney(paymentMethods, transaction)) {
                money += amount;
            }
        }

        detail.setTotalOperational(operational);
        detail.setTotalFinancial(financial);
        detail.setTotalReceipt(receipt);
        detail.setTotalMoney(money);
        return detail;
    }

    /**
     * One row per payment method, in the given order: the total received with it since the
     * opening transaction, which itself is left out.
     */
    public List<ReceiptTransaction> getAccountReceiptTransactions(List<PaymentMethod> paymentMethods, String openingTransactionId) {
        List<ReceiptTransaction> receipts = new ArrayList<>();
        Cashier cashier = getCurrentCashier();
        List<Transaction> transactions = cashier != null
                ? getCashierTransactions(cashier, getCategories()) : new ArrayList<>();

        for (PaymentMethod paymentMethod : paymentMethods) {
            double total = 0;
            for (Transaction transaction : transactions) {
                if (transaction.getAmount() > 0
                        && !transaction.getTransactionId().equals(openingTransactionId)
                        && paymentMethod.getEstablishmentPaymentMethodId() == transaction.getPaymentMethodId()) {
                    total += transaction.getAmount();
                }
            }
            receipts.add(new ReceiptTransaction(total, paymentMethod.getPaymentMethodName(),
                    paymentMethod.getEstablishmentPaymentMethodId()));
        }
        return receipts;
    }

    /**
     * Two rows: the cashier's expenses and its cash drains, each with its negative total and the
     * singular description of its kind ("Despesa", "Sangria").
     */
    public List<ExpenseTransaction> getAccountExpenseTransactions() {
        double expense = 0, cashDrain = 0;
        Cashier cashier = getCurrentCashier();
        if (cashier != null) {
            Map<Integer, Category> categories = getCategories();
            for (Transaction transaction : getCashierTransactions(cashier, categories)) {
                if (transaction.getAmount() >= 0) {
                    continue;
                }
                if (getSource(categories, transaction) == EnumCategorySource.CASH_DRAIN) {
                    cashDrain += transaction.getAmount();
                } else {
                    expense += transaction.getAmount();
                }
            }
        }

        List<ExpenseTransaction> expenses = new ArrayList<>();
        expenses.add(new ExpenseTransaction(expense, EnumCreateTransactionType.EXPENSE.getDescription()));
        expenses.add(new ExpenseTransaction(cashDrain, EnumCreateTransactionType.CASH_DRAIN.getDescription()));
        return expenses;
    }

    /**
     * Builds the closing report of the cashier from its transactions: receipts by payment method,
     * service orders by price type, their services, invoices, other receipts and expenses by
     * category, the paid vehicles, and the money summary. In the default mode cash drains have
     * their own summary line; otherwise they are listed and summed with the expenses. Either way
     * the summary total is the money left in the cashier.
     */
    public PrintOutCashier generateClosingCashierPrintOut(Cashier cashier, String accountName, String userName,
                                                          TransactionHelper transactionHelper,
                                                          ServiceOrderHelper serviceOrderHelper,
                                                          boolean defaultCloseCashierMode) {
        PrintOutCashier printOut = new PrintOutCashier();
        printOut.setDateTime("Fechamento: " + DateTimeUtil.toBrazilDateTime(cashier.getClosingDateTime()));
        printOut.setUserName("Operador: " + userName);
        printOut.setAccountName(!TextUtils.isEmpty(accountName) ? "Conta: " + accountName : "");
        printOut.setClosingObservation(!TextUtils.isEmpty(cashier.getClosingObservation())
                ? "Observação: " + cashier.getClosingObservation() : "");

        Map<Integer, Category> categories = getCategories();
        Map<Integer, PaymentMethod> paymentMethods = byId(transactionHelper.getFinancialHelper().getAllPaymentMethods());

        Map<String, double[]> paymentTypes = new LinkedHashMap<>();
        Map<String, double[]> rotary = new LinkedHashMap<>();
        Map<String, double[]> services = new LinkedHashMap<>();
        Map<String, double[]> recurrent = new LinkedHashMap<>();
        Map<String, double[]> receipts = new LinkedHashMap<>();
        Map<String, double[]> expenses = new LinkedHashMap<>();
        List<PrintOutVehicle> vehicles = new ArrayList<>();
        double recipe = 0, expense = 0, cashDrain = 0;

        for (Transaction transaction : getCashierTransactions(cashier, categories)) {
            double amount = transaction.getAmount();
            boolean money = isMoney(paymentMethods, transaction);
            EnumCategorySource source = getSource(categories, transaction);
            Category category = categories.get(transaction.getCategoryId());
            String categoryName = category != null ? category.getCategoryName() : "";

            if (amount < 0) {
                if (source == EnumCategorySource.CASH_DRAIN && defaultCloseCashierMode) {
                    cashDrain += amount;
                } else {
                    addTo(expenses, categoryName, amount);
                    expense += money ? amount : 0;
                }
                continue;
            }

            PaymentMethod paymentMethod = paymentMethods.get(transaction.getPaymentMethodId());
            addTo(paymentTypes, paymentMethod != null ? paymentMethod.getPaymentMethodName() : "", amount);
            recipe += money ? amount : 0;

            if (source == EnumCategorySource.SERVICE_ORDER) {
                addServiceOrder(transaction, serviceOrderHelper, rotary, services, vehicles);
            } else if (source == EnumCategorySource.INVOICE) {
                addTo(recurrent, transaction.getDescription(), amount);
            } else {
                addTo(receipts, categoryName, amount);
            }
        }

        PrintOutVehiclesDetail paidVehicles = new PrintOutVehiclesDetail();
        paidVehicles.setUserName(userName);
        paidVehicles.setCurrentDateTime(DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter()));
        paidVehicles.setVehicles(vehicles);
        paidVehicles.setCount(vehicles.size());

        printOut.setPaymentTypes(toPrintObjects(paymentTypes));
        printOut.setRotaryList(toPrintObjects(rotary));
        printOut.setServices(toPrintObjects(services));
        printOut.setRecurrentList(toPrintObjects(recurrent));
        printOut.setReceipts(toPrintObjects(receipts));
        printOut.setExpenses(toPrintObjects(expenses));
        printOut.setPaidVehiclesDetail(paidVehicles);
        printOut.setOpeningAmount(getOpeningAmount(cashier));
        printOut.setRecipe(recipe);
        printOut.setExpense(expense);
        printOut.setCashDrain(cashDrain);
        return printOut;
    }

    /**
     * Same content and order as the Bluetooth print of the report, as upper-case text without
     * accents for printers that take plain text.
     */
    public String formatClosingCashierPrintOutText(PrintOutCashier printOut) {
        String text = ">>>>>>>>>>>> Caixa <<<<<<<<<<<<\n\n";
        text += printOut.getDateTime() + "\n";
        text += printOut.getUserName() + "\n";
        if (!TextUtils.isEmpty(printOut.getAccountName())) {
            text += printOut.getAccountName() + "\n";
        }
        if (!TextUtils.isEmpty(printOut.getClosingObservation())) {
            text += printOut.getClosingObservation() + "\n";
        }
        text += formatSection(">>>>>> Meios de pagamento <<<<<<", printOut.getPaymentTypes());
        text += formatSection(">>>>>>>>>>> Rotativos <<<<<<<<<<", printOut.getRotaryList());
        text += formatSection(">>>>>>>>>>> Servicos <<<<<<<<<<<", printOut.getServices());
        text += formatSection(">>>>>>>>>>> Faturas <<<<<<<<<<<<", printOut.getRecurrentList());
        text += formatSection(">>>>>>>>> Recebimentos <<<<<<<<<", printOut.getReceipts());
        text += formatSection(">>>>>>>>>>> Despesas <<<<<<<<<<<", printOut.getExpenses());

        PrintOutVehiclesDetail paidVehicles = printOut.getPaidVehiclesDetail();
        if (paidVehicles != null && paidVehicles.getVehicles() != null) {
            text += "\n>>>>>>> Rotativos pagos <<<<<<<<\n\n";
            double total = 0;
            for (PrintOutVehicle vehicle : paidVehicles.getVehicles()) {
                text += "- " + vehicle.getPlate() + vehicle.getBrandColor() + " " + vehicle.getTotalPrice() + "\n";
                total += MoneyTextWatcher.unText(vehicle.getTotalPrice());
            }
            text += "Qtd: " + paidVehicles.getCount() + "\n";
            text += "Total: " + MoneyTextWatcher.toCurrencyFormatText(total) + "\n";
        }

        text += "\n>>>>>>>> Resumo em caixa <<<<<<<\n\n";
        text += "Abertura de caixa: " + MoneyTextWatcher.toCurrencyFormatText(printOut.getOpeningAmount()) + "\n";
        text += "Receita (dinheiro): " + MoneyTextWatcher.toCurrencyFormatText(printOut.getRecipe()) + "\n";
        text += "Despesa: " + MoneyTextWatcher.toCurrencyFormatText(printOut.getExpense()) + "\n";
        text += "Sangria: " + MoneyTextWatcher.toCurrencyFormatText(printOut.getCashDrain()) + "\n";
        text += "Saldo final em caixa: " + MoneyTextWatcher.toCurrencyFormatText(printOut.getTotal()) + "\n";

        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("[^\\p{ASCII}]", "");
        text += "\r\n\r\n";
        return text.toUpperCase();
    }

    /**
     * Active rows of the cashier, without the opening transaction and without fee rows. Empty on
     * failure.
     */
    private List<Transaction> getCashierTransactions(Cashier cashier, Map<Integer, Category> categories) {
        List<Transaction> transactions = new ArrayList<>();
        try {
            for (Transaction transaction : mDbHelper.getTransactionDao().queryBuilder()
                    .orderBy(Transaction.TRANSACTION_DATETIME_COLUMN, true).where()
                    .eq(Transaction.CASHIER_ID_COLUMN, cashier.getCashierId())
                    .and().eq(Transaction.STATUS, 1).query()) {
                if (!transaction.getTransactionId().equals(cashier.getOpeningTransactionId())
                        && getSource(categories, transaction) != EnumCategorySource.FEE) {
                    transactions.add(transaction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactions;
    }

    /**
     * The opening transaction's amount, or 0.0 when the cashier has none stored.
     */
    private double getOpeningAmount(Cashier cashier) {
        if (TextUtils.isEmpty(cashier.getOpeningTransactionId())) {
            return 0;
        }
        try {
            Transaction opening = mDbHelper.getTransactionDao().queryBuilder().where()
                    .eq(Transaction.ID_COLUMN, cashier.getOpeningTransactionId()).queryForFirst();
            return opening != null ? opening.getAmount() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private Map<Integer, Category> getCategories() {
        Map<Integer, Category> categories = new HashMap<>();
        try {
            for (Category category : mDbHelper.getCategoryDao().queryForAll()) {
                categories.put(category.getCategoryId(), category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    private Map<Integer, PaymentMethod> byId(List<PaymentMethod> paymentMethods) {
        Map<Integer, PaymentMethod> byId = new HashMap<>();
        for (PaymentMethod paymentMethod : paymentMethods) {
            byId.put(paymentMethod.getEstablishmentPaymentMethodId(), paymentMethod);
        }
        return byId;
    }

    /**
     * A transaction whose category is not stored counts as MANUAL, as Category does for unknown
     * sources.
     */
    private EnumCategorySource getSource(Map<Integer, Category> categories, Transaction transaction) {
        Category category = categories.get(transaction.getCategoryId());
        return category != null ? category.getEnumSourceType() : EnumCategorySource.MANUAL;
    }

    private boolean isMoney(Map<Integer, PaymentMethod> paymentMethods, Transaction transaction) {
        PaymentMethod paymentMethod = paymentMethods.get(transaction.getPaymentMethodId());
        return paymentMethod != null
                && EnumPaymentType.MONEY.getValue().equals(paymentMethod.getPrimitivePaymentMethodId());
    }

    /**
     * Adds the paid service order of the transaction: its stay amount under its price type, each
     * of its services under the service description, and its vehicle to the paid list. When the
     * order is not stored, the whole amount goes under the rotary contract.
     */
    private void addServiceOrder(Transaction transaction, ServiceOrderHelper serviceOrderHelper,
                                 Map<String, double[]> rotary, Map<String, double[]> services,
                                 List<PrintOutVehicle> vehicles) {
        ServiceOrder serviceOrder = null;
        try {
            serviceOrder = serviceOrderHelper.getById(transaction.getSourceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceOrder == null) {
            addTo(rotary, EnumContract.ROTARY.getDescription(), transaction.getAmount());
            return;
        }

        addTo(rotary, !TextUtils.isEmpty(serviceOrder.getTypePrice())
                ? serviceOrder.getTypePrice() : serviceOrder.getContractEnum().getDescription(), serviceOrder.getAmount());
        for (Service service : serviceOrder.getServicesList()) {
            addTo(services, service.getDescription(), service.getAmount());
        }

        PrintOutVehicle vehicle = new PrintOutVehicle();
        vehicle.setPlate(serviceOrder.getPlate());
        String model = serviceOrder.getVehicleModel();
        String color = serviceOrder.getVehicleColor();
        String brandColor = (TextUtils.isEmpty(model) ? "" : model)
                + (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color) ? "/" : "")
                + (TextUtils.isEmpty(color) ? "" : color);
        vehicle.setBrandColor(!brandColor.isEmpty() ? " (" + brandColor + ")" : "");
        vehicle.setTotalPrice(MoneyTextWatcher.toCurrencyFormatText(transaction.getAmount()));
        vehicles.add(vehicle);
    }

    /**
     * Groups by description: element 0 holds the amount, element 1 the count.
     */
    private void addTo(Map<String, double[]> groups, String description, double amount) {
        double[] group = groups.get(description);
        if (group == null) {
            group = new double[2];
            groups.put(description, group);
        }
        group[0] += amount;
        group[1]++;
    }

    /**
     * Amounts are written as plain decimals ("12.50") and counts as integers, which is what the
     * printer parses back.
     */
    private List<CashierPrintObject> toPrintObjects(Map<String, double[]> groups) {
        List<CashierPrintObject> objects = new ArrayList<>();
        for (Map.Entry<String, double[]> group : groups.entrySet()) {
            objects.add(new CashierPrintObject(group.getKey(),
                    String.format(Locale.US, "%.2f", group.getValue()[0]),
                    Integer.toString((int) group.getValue()[1])));
        }
        return objects;
    }

    private String formatSection(String title, List<CashierPrintObject> objects) {
        if (objects == null || objects.isEmpty()) {
            return "";
        }
        String text = "\n" + title + "\n\n";
        int count = 0;
        double total = 0;
        for (CashierPrintObject object : objects) {
            double amount = Double.parseDouble(object.getAmount());
            text += object.getDescription() + " - qtd: " + object.getTransactionCount() + "/"
                    + MoneyTextWatcher.toCurrencyFormatText(amount) + "\n";
            count += Integer.valueOf(object.getTransactionCount());
            total += amount;
        }
        return text + "Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(total) + "\n";
    }
}
