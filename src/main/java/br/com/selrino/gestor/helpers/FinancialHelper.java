/*
 * Reads financial reference data, namely the current cashier, accounts, payment methods and
 * transaction categories, through the ORMLite DAOs of the shared DatabaseHelper. getCashierAccount
 * and getCashierId both start from getCurrentCashier. The name-list methods return plain string
 * lists, while the by-name, by-id and by-source lookups return single rows. Database errors are
 * swallowed: lookups then give null, name lists an empty list and getCashierId zero. Where several
 * rows match, only the first row returned is used.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumAccountType;
import br.com.selrino.gestor.enums.EnumCategorySource;
import br.com.selrino.gestor.enums.EnumCreateTransactionType;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.enums.EnumTransactionType;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.PaymentMethod;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FinancialHelper {

    private DatabaseHelper mDbHelper;

    public FinancialHelper(DatabaseHelper helper) {
        this.mDbHelper = helper;
    }

    /**
     * Returns the first cashier row with a non-null cashierId, or null when there is none or the
     * query fails; no other condition decides which cashier is used.
     */
    private Cashier getCurrentCashier() {
        Cashier cashierModel = null;
        try {

            QueryBuilder<Cashier, Integer> queryBuilder = mDbHelper.getCashierDao().queryBuilder();
            cashierModel = queryBuilder.where().isNotNull("cashierId").queryForFirst();
        } catch (Exception e) {
            e.getCause();
            cashierModel = null;
        }

        return cashierModel;
    }

    public List<PaymentMethod> getAllPaymentMethods() {
        List<PaymentMethod> paymentMethodList = new ArrayList<>();

        try {
            // queryForAll replaces the empty list; on an error the empty list is returned.
            paymentMethodList = mDbHelper.getPaymentMethodDao().queryForAll();
        } catch (Exception e) {

        }

        return paymentMethodList;
    }

    /**
     * Uses the current cashier's account when a cashier row exists, otherwise the first account of
     * the cashier account type; null if neither is found or a query fails.
     */
    public Account getCashierAccount() {
        Cashier currentCashier = getCurrentCashier();
        Account account = null;

        try {
            if (currentCashier != null) {
                account = mDbHelper.getAccountDao().queryBuilder().where().eq("accountId", currentCashier.getAccountId()).queryForFirst();
            } else {
                account = mDbHelper.getAccountDao().queryBuilder().where().eq("accountTypeId", EnumAccountType.CASHIER.getValue()).queryForFirst();
            }
        } catch (Exception e) {

        }

        return account;
    }

    /**
     * Zero stands for no cashier row.
     */
    public int getCashierId() {
        Cashier currentCashier = getCurrentCashier();
        int cashierId = 0;
        if (currentCashier != null) {
            cashierId = currentCashier.getCashierId();
        }

        return cashierId;
    }

    public List<String> getPaymentMethodsNames() {
        List<String> paymentsNamesList = new ArrayList<>();
        try {
            // The raw query is mapped to its only column, giving one name per payment method.
            GenericRawResults<String> paymentMethodsNames = mDbHelper.getPaymentMethodDao().queryRaw(" select paymentMethodName from payment_methods", new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return resultColumns[0];
                }
            }, new String[0]);

            paymentsNamesList = paymentMethodsNames.getResults();
        }
        catch (Exception e) {

        }

        return paymentsNamesList;
    }

    /**
     * Maps the requested kind to a category source and a transaction type: RECEIPT and any other
     * unlisted value give manual receipt categories, EXPENSE gives manual expense categories, and
     * CASH_DRAIN gives cash-drain categories of the expense type. A null argument throws before
     * the query runs.
     */
    public List<String> getCategoriesNamesByType(EnumCreateTransactionType createTransactionType) {
        List<String> categoryList = new ArrayList<>();
        Integer transactionTypeId = 0;
        Integer categorySourceId = 0;

        if (createTransactionType.equals(EnumCreateTransactionType.RECEIPT)) {
            categorySourceId = EnumCategorySource.MANUAL.getValue();
            transactionTypeId = EnumTransactionType.RECEIPT.getValue();
        } else if (createTransactionType.equals(EnumCreateTransactionType.EXPENSE)) {
            categorySourceId = EnumCategorySource.MANUAL.getValue();
            transactionTypeId = EnumTransactionType.EXPENSE.getValue();
        } else if (createTransactionType.equals(EnumCreateTransactionType.CASH_DRAIN)) {
            categorySourceId = EnumCategorySource.CASH_DRAIN.getValue();
            transactionTypeId = EnumTransactionType.EXPENSE.getValue();
        } else {
            categorySourceId = EnumCategorySource.MANUAL.getValue();
            transactionTypeId = EnumTransactionType.RECEIPT.getValue();
        }

        try {
            // Both values are Integers taken from enums, so only numbers are concatenated into the
            // SQL.
            GenericRawResults<String> categories = mDbHelper.getCategoryDao().queryRaw(" select categoryName from categories where transactionTypeId = " + transactionTypeId + " and categorySourceId = " + categorySourceId, new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return resultColumns[0];
                }
            }, new String[0]);

            categoryList = categories.getResults();
        }
        catch (Exception e) {

        }

        return categoryList;
    }

    public List<String> getAccountsNames() {
        List<String> accountList = new ArrayList<>();
        try {
            GenericRawResults<String> accounts = mDbHelper.getAccountDao().queryRaw(" select accountName from accounts", new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return resultColumns[0];
                }
            }, new String[0]);

            accountList = accounts.getResults();
        }
        catch (Exception e) {

        }

        return accountList;
    }

    public List<String> getFinancialAccountsNames() {
        List<String> accountList = new ArrayList<>();
        try {
            // Leaves out accounts of the cashier type, so only the other accounts are listed.
            GenericRawResults<String> accounts = mDbHelper.getAccountDao().queryRaw(" select accountName from accounts where accountTypeId != " + EnumAccountType.CASHIER.getValue(), new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return resultColumns[0];
                }
            }, new String[0]);

            accountList = accounts.getResults();
        }
        catch (Exception e) {
        }

        return accountList;
    }

    public PaymentMethod getMoneyPaymentMethod() {
        PaymentMethod paymentMethodModel = null;
        try {
            QueryBuilder<PaymentMethod, Integer> queryBuilder = mDbHelper.getPaymentMethodDao().queryBuilder();
            // Returns the first method whose primitive payment type is MONEY.
            paymentMethodModel = queryBuilder.where().eq("primitivePaymentMethodId", EnumPaymentType.MONEY.getValue()).queryForFirst();
        }
        catch (Exception e) {

        }

        return paymentMethodModel;
    }

    public PaymentMethod getPaymentMethodByName(String name) {
        PaymentMethod paymentMethodModel = null;
        try {
            QueryBuilder<PaymentMethod, Integer> queryBuilder = mDbHelper.getPaymentMethodDao().queryBuilder();
            paymentMethodModel = queryBuilder.where().eq("paymentMethodName", name).queryForFirst();
        }
        catch (Exception e) {

        }

        return paymentMethodModel;
    }

    public PaymentMethod getPaymentMethodById(int paymentId) {
        PaymentMethod paymentMethodModel = null;
        try {
            QueryBuilder<PaymentMethod, Integer> queryBuilder = mDbHelper.getPaymentMethodDao().queryBuilder();
            // The id is compared with establishmentPaymentMethodId, so callers must pass that id.
            paymentMethodModel = queryBuilder.where().eq("establishmentPaymentMethodId", paymentId).queryForFirst();
        }
        catch (Exception e) {

        }

        return paymentMethodModel;
    }

    public Category getCategoryByName(String name, int transactionTypeId) {
        Category categoryModel = null;
        try {
            QueryBuilder<Category, Integer> queryBuilder = mDbHelper.getCategoryDao().queryBuilder();
            // Name and transaction type must both match, so a receipt category and an expense
            // category with the same name are told apart.
            categoryModel = queryBuilder.where().eq("categoryName", name).and().eq("transactionTypeId", transactionTypeId).queryForFirst();
        }
        catch (Exception e) {

        }

        return categoryModel;
    }

    public Account getAccountByName(String name) {
        Account accountModel = null;
        try {
            QueryBuilder<Account, Integer> queryBuilder = mDbHelper.getAccountDao().queryBuilder();
            accountModel = queryBuilder.where().eq("accountName", name).queryForFirst();
        }
        catch (Exception e) {

        }

        return accountModel;
    }

    /**
     * Returns the first category with the service-order source; the fee and invoice getters below
     * work the same way, each on its own source.
     */
    public Category getServiceOrderCategory() {
        Category categoryModel = null;

        try {
            QueryBuilder<Category, Integer> queryBuilder = mDbHelper.getCategoryDao().queryBuilder();
            categoryModel = queryBuilder.where().eq("categorySourceId", EnumCategorySource.SERVICE_ORDER.getValue()).queryForFirst();
        }
        catch (Exception e) {

        }

        return categoryModel;
    }

    public Category getFeeCategory() {
        Category categoryModel = null;

        try {
            QueryBuilder<Category, Integer> queryBuilder = mDbHelper.getCategoryDao().queryBuilder();
            categoryModel = queryBuilder.where().eq("categorySourceId", EnumCategorySource.FEE.getValue()).queryForFirst();
        }
        catch (Exception e) {

        }

        return categoryModel;
    }

    public Category getInvoiceCategory() {
        Category categoryModel = null;

        try {
            QueryBuilder<Category, Integer> queryBuilder = mDbHelper.getCategoryDao().queryBuilder();
            categoryModel = queryBuilder.where().eq("categorySourceId", EnumCategorySource.INVOICE.getValue()).queryForFirst();
        } catch (Exception e) {

        }

        return categoryModel;
    }

    public Category getReceiptCashDrainCategory() {
        Category categoryModel = null;

        try {
            QueryBuilder<Category, Integer> queryBuilder = mDbHelper.getCategoryDao().queryBuilder();
            // Filters on both source and type to take the receipt side of the cash drain;
            // getExpenseCashDrainCategory takes the expense side.
            categoryModel = queryBuilder.where().eq("categorySourceId", EnumCategorySource.CASH_DRAIN.getValue()).and().eq("transactionTypeId", EnumTransactionType.RECEIPT.getValue()).queryForFirst();
        } catch (Exception e) {

        }

        return categoryModel;
    }

    public Category getExpenseCashDrainCategory() {
        Category categoryModel = null;

        try {
            QueryBuilder<Category, Integer> queryBuilder = mDbHelper.getCategoryDao().queryBuilder();
            categoryModel = queryBuilder.where().eq("categorySourceId", EnumCategorySource.CASH_DRAIN.getValue()).and().eq("transactionTypeId", EnumTransactionType.EXPENSE.getValue()).queryForFirst();
        } catch (Exception e) {

        }

        return categoryModel;
    }
}
