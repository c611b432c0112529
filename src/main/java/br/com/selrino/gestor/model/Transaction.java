/*
 * Holds one financial transaction both as a row of the ORMLite table "transactions" and as an
 * object Gson can serialize. Its dates are String columns, its category, payment method, account,
 * situation, user and cashier references are int columns, and its amount is a double. The public
 * column-name constants repeat the field names, which ORMLite uses as column names by default. A
 * local synced flag (0 or 1) and a lastSync string sit beside the data and are changed through
 * setSynced, setNotSynced and setLastSync. Both constructors start status at 1.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Transaction.TABLE_NAME)
public class Transaction implements Cloneable{

    /**
     * These constants are the column names to pass to ORMLite query builders. If a field is
     * renamed without updating its constant, queries built from that constant no longer match the
     * table.
     */
    public static final String TABLE_NAME = "transactions";
    public static final String TRANSACTION_DATETIME_COLUMN = "transactionDateTime";
    public static final String PAYMENT_DATETIME_COLUMN = "paymentDateTime";
    public static final String PREVISION_DATETIME_COLUMN = "previsionDateTime";
    public static final String CONFIRMATION_DATETIME_COLUMN = "confirmationDateTime";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String PAYMENT_METHOD_ID_COLUMN = "paymentMethodId";
    public static final String ACCOUNTID_COLUMN = "accountId";
    public static final String CATEGORY_ID_COLUMN = "categoryId";
    public static final String PAYMENTCODE_COLUMN = "paymentCode";
    public static final String SITUATIONID_COLUMN = "situationId";
    public static final String USERID_COLUMN = "userId";
    public static final String CASHIER_ID_COLUMN = "cashierId";
    public static final String SOURCEID = "sourceId";
    public static final String ID_COLUMN = "transactionId";
    public static final String AMOUNT_COLUMN = "amount";
    public static final String RPS_NUMBER_COLUMN = "rpsNumber";
    public static final String RPS_SERIES_COLUMN = "rpsSeries";
    public static final String RPS_GENERATE = "rpsGenerate";
    public static final String STATUS = "status";
    public static final String LAST_SYNC = "lastSync";
    public static final String LINKED_TRANSACTION_COLUMN = "linkedTransactionId";
    /**
     * Filtering on this column with the value 1 selects exactly the rows for which isSynced
     * returns true.
     */
    public static final String SYNCED_FLAG = "synced";

    /**
     * The primary key is a String that ORMLite does not generate, so the caller must assign it
     * before the row is created. Two objects with the same transactionId map to the same row.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private String transactionId;

    @Expose
    @DatabaseField
    private int categoryId;

    @Expose
    @DatabaseField
    private String sourceId;

    @Expose
    @DatabaseField
    private double amount;

    /**
     * All date-times are kept as Strings, so database ordering and comparison on them follow the
     * text order of whatever format callers write.
     */
    @Expose
    @DatabaseField
    private String transactionDateTime;

    @Expose
    @DatabaseField
    private String paymentDateTime;

    @Expose
    @DatabaseField
    private String previsionDateTime;

    @Expose
    @DatabaseField
    private String confirmationDateTime;

    @Expose
    @DatabaseField
    private String description;

    @Expose
    @DatabaseField
    private int paymentMethodId;

    @Expose
    @DatabaseField
    private int accountId;

    @Expose
    @DatabaseField
    private String paymentCode;

    @Expose
    @DatabaseField
    private int situationId;

    @Expose
    @DatabaseField
    private int userId;

    @Expose
    @DatabaseField
    private int cashierId;

    /**
     * Holds another transaction's transactionId as a String. Nothing in this class checks that the
     * referenced row exists.
     */
    @Expose
    @DatabaseField
    private String linkedTransactionId;

    // No need to have GSON keep track of this field
    @DatabaseField
    private int synced;

    @Expose
    @DatabaseField
    private int rpsNumber;

    @Expose
    @DatabaseField
    private String rpsSeries;

    @Expose
    @DatabaseField
    private int rpsGenerate;

    @Expose
    @DatabaseField
    private int status;

    @Expose
    @DatabaseField
    private String lastSync;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows. It sets status to 1
     * and leaves synced at the int default of 0, so a new object reads as not synced until
     * setSynced is called. Values loaded from a row overwrite both fields afterwards.
     */
    public Transaction() {
        status = 1;
    }

    /**
     * The boxed Integer and Double parameters are unboxed into primitive fields, so passing null
     * for any of them throws a NullPointerException, while the String parameters may be null. The
     * object starts unsynced with status 1. rpsNumber, rpsSeries, rpsGenerate, linkedTransactionId
     * and lastSync keep their defaults.
     */
    public Transaction(String transactionId, Integer categoryId, String sourceId,
                       Double amount, String transactionDateTime, String paymentDateTime,
                       String previsionDateTime, String confirmationDateTime, String description,
                       Integer paymentMethodId, Integer accountId, String paymentCode,
                       Integer situationId, Integer userId, Integer cashierId) {
        this.transactionId = transactionId;
        this.categoryId = categoryId;
        this.sourceId = sourceId;
        this.amount = amount;
        this.transactionDateTime = transactionDateTime;
        this.paymentDateTime = paymentDateTime;
        this.previsionDateTime = previsionDateTime;
        this.confirmationDateTime = confirmationDateTime;
        this.description = description;
        this.paymentMethodId = paymentMethodId;
        this.accountId = accountId;
        this.paymentCode = paymentCode;
        this.situationId = situationId;
        this.userId = userId;
        this.cashierId = cashierId;
        this.synced = 0;
        this.status = 1;
    }

    public int getCashierId() { return this.cashierId; }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getLastSync() { return this.lastSync; }

    public double getAmount() {
        return this.amount;
    }

    public String getTransactionDateTime() {
        return this.transactionDateTime;
    }

    public String getPrevisionDateTime() {
        return this.previsionDateTime;
    }

    public String getConfirmationDateTime() {
        return this.confirmationDateTime;
    }

    public String getDescription() {
        return this.description;
    }

    public int getPaymentMethodId() {
        return this.paymentMethodId;
    }

    public int getAccountId() {
        return this.accountId;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public String getPaymentCode(){
        return this.paymentCode;
    }

    public int getSituationId() {
        return this.situationId;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getSourceId() { return this.sourceId; }

    /**
     * Returns true only for the stored value 1. Any other value, including 0, counts as not
     * synced.
     */
    public Boolean isSynced() { return this.synced == 1; }

    public String getLinkedTransactionId() { return this.linkedTransactionId; }

    /**
     * Object.clone makes a field-by-field copy, and the Cloneable marker on the class is what lets
     * super.clone succeed. Every field is a primitive or an immutable String, so the copy can be
     * changed without touching the original. Callers must cast the result back to Transaction.
     */
    @Override
    public Object clone() throws
            CloneNotSupportedException {
        return super.clone();
    }

    public int getRpsGenerate() {
        return rpsGenerate;
    }

    public int getStatus() { return status; }

    public String getRpsSeries() { return rpsSeries; }

    public int getRpsNumber() { return rpsNumber; }

    public String getPaymentDateTime() { return paymentDateTime; }

    public void setLastSync(String date) { this.lastSync = date; }

    public void setCashierId(int cashierId) { this.cashierId = cashierId; }

    public void setPaymentCode(String paymentCode) { this.paymentCode = paymentCode; }

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public void setAmount(double amount) { this.amount = amount; }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setPrevisionDateTime(String previsionDateTime) {
        this.previsionDateTime = previsionDateTime;
    }

    public void setConfirmationDateTime(String confirmationDateTime) {
        this.confirmationDateTime = confirmationDateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSituationId(int situationId) {
        this.situationId = situationId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * setSynced and setNotSynced change only this object. The row keeps its old flag until the
     * object is written back through ORMLite.
     */
    public void setSynced() { this.synced = 1; }

    public void setNotSynced() { this.synced = 0; }

    public void setRpsNumber(int rpsNumber) {
        this.rpsNumber = rpsNumber;
    }

    public void setRpsSeries(String rpsSeries) {
        this.rpsSeries = rpsSeries;
    }

    public void setLinkedTransactionId(String linkedTransactionId) { this.linkedTransactionId = linkedTransactionId; }

    public void setRpsGenerate(int rpsGenerate) {
        this.rpsGenerate = rpsGenerate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPaymentDateTime(String paymentDateTime) { this.paymentDateTime = paymentDateTime; }
}
