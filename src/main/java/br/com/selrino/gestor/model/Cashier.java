/*
 * Holds a cashier session that is stored by ORMLite and exchanged as JSON by Gson. The transaction
 * list and the closing print summary each live twice: as raw JSON text in a database column, and
 * as an object field that only Gson fills. The getters for those objects parse the stored text
 * lazily and keep the result. The closing setters change only in-memory fields; writing the row
 * back is left to the caller.
 */
package br.com.selrino.gestor.model;

import br.com.selrino.gestor.myprinter.PrintOutCashier;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Caixa associado ao estacionamento.
 */
@DatabaseTable(tableName = Cashier.TABLE_NAME)
public class Cashier {

    public static final String TABLE_NAME = "cashiers";
    public static final String ID_COLUMN = "cashierId";
    public static final String OPENING_DATE_TIME_COLUMN = "openingDateTime";
    public static final String STATUS_COLUMN = "status";

    @Expose
    @DatabaseField(id = true, generatedId = false)
    private int cashierId;
    @Expose
    @DatabaseField
    private String openingTransactionId;
    @Expose
    private Transaction openingTransaction;
    /**
     * Gson reads the JSON key "transactions" into this list; the database column of that name is
     * the plain string field below.
     */
    @Expose
    @SerializedName("transactions")
    private List<String> transactionList;
    @DatabaseField
    private String transactions;
    @Expose
    @DatabaseField
    private double totalAmount;
    @Expose
    @DatabaseField
    private int automaticClosing;
    @Expose
    @DatabaseField
    private String openingDateTime;
    @Expose
    @DatabaseField
    private String closingDateTime;
    @Expose
    @DatabaseField
    private String closingObservation;
    @Expose
    @DatabaseField
    private int closingUserId;
    @Expose
    @DatabaseField
    private int accountId;
    @Expose
    @DatabaseField
    private int userId;
    /**
     * Gson fills this from the JSON key "closingPrintAbstract"; the column of that name keeps the
     * unparsed text below.
     */
    @Expose
    @SerializedName("closingPrintAbstract")
    private PrintOutCashier closingPrintAbstractObject;
    @DatabaseField
    private String closingPrintAbstract;
    @Expose
    @DatabaseField
    private int status;

    public int getCashierId() {
        return cashierId;
    }

    public String getOpeningTransactionId() {
        return openingTransactionId;
    }

    public Transaction getOpeningTransaction() {
        return openingTransaction;
    }

    public List<String> getTransactionList() {
        // A cached list wins over the stored text, even after setTransactions has replaced that
        // text.
        if (transactionList != null) return transactionList;
        transactionList = new Gson().fromJson(transactions, new TypeToken<List<String>>() {
        }.getType());
        // Gson returns null when the text is null, and an empty list is returned instead. That
        // empty list is not cached, so the next call parses again, and items added to it are lost.
        // Malformed JSON makes Gson throw, and nothing here catches it.
        if (transactionList != null) return transactionList;
        return new ArrayList<>();
    }

    /**
     * Parses the raw column text on every call and ignores the cached list. Null or malformed text
     * gives an empty array instead of an exception.
     */
    public JSONArray getTransactionsArray() {
        try {
            return new JSONArray(transactions);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * A status of 1 means closed, and setClosed writes that value.
     */
    public boolean isClosed() {
        return status == 1;
    }

    public PrintOutCashier getClosingPrintAbstractObject() {
        if (closingPrintAbstractObject != null) return closingPrintAbstractObject;
        // A null stored text parses to null, which is then returned and parsed again on the next
        // call.
        closingPrintAbstractObject = new Gson().fromJson(closingPrintAbstract, PrintOutCashier.class);
        return closingPrintAbstractObject;
    }

    public String getClosingPrintAbstract() {
        return closingPrintAbstract;
    }

    public void setClosed() {
        status = 1;
    }

    /**
     * Does not clear closingPrintAbstractObject, so a summary that was parsed earlier keeps being
     * returned.
     */
    public void setClosingPrintAbstract(String closingPrintAbstract) {
        this.closingPrintAbstract = closingPrintAbstract;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setClosingObservation(String closingObservation) {
        this.closingObservation = closingObservation;
    }

    public String getClosingObservation() {
        return closingObservation;
    }

    public void setClosingUserId(int closingUserId) {
        this.closingUserId = closingUserId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setTransactions(String transactions) {
        this.transactions = transactions;
    }

    public void setClosingDateTime(String closingDateTime) {
        this.closingDateTime = closingDateTime;
    }

    public String getClosingDateTime() {
        return closingDateTime;
    }

}
