/*
 * Represents one invoice as an ORMLite row in the invoices table, keyed by the caller-supplied
 * invoiceId, and as a Gson-mapped, Java-serializable object. Its service orders exist twice: as
 * JSON text in the orders column, set through setOrders, and as ordersList, which Gson fills from
 * the orders key. getOrdersList returns the list and parses the text only while the list is null,
 * while getOrdersArray always parses the text with org.json. State is read through derived checks:
 * paid from transactionId, canceled and pending from situationId, and synced from a 0/1 flag.
 */
package br.com.selrino.gestor.model;

import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.utils.Validation;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@DatabaseTable(tableName = Invoice.TABLE_NAME)
public class Invoice implements Serializable {
    public static final String TABLE_NAME = "invoices";
    public static final String SITUATION_ID_COLUMN = "situationId";
    public static final String USERID_COLUMN = "userId"; //Usuário que lançou a fatura
    public static final String INVOICE_ID_COLUMN = "invoiceId"; //Identificador da fatura
    public static final String CLIENT_ID_COLUMN = "clientId"; //Identificador do cliente
    public static final String AMOUNT_COLUMN = "amount"; //Valor da fatura
    public static final String REGISTER_DATETIME_COLUMN = "registerDateTime"; //Data e hora de operação
    public static final String CLOSING_DATETIME_COLUMN = "closingDateTime"; // Data e hora de fechamento
    public static final String DUE_DATETIME_COLUMN = "dueDateTime"; //Data e hora de vencimento
    public static final String PAYMENT_DATETIME_COLUMN = "paymentDateTime"; //Data e hora de pagamento
    public static final String USER_OUTPUTID_COLUMN = "userOutputId"; //Usuário que fez a baixa do pagamento
    public static final String TRANSACTION_ID_COLUMN = "transactionId"; // transação de pagamento
    public static final String OBSERVATIONS_COLUMN = "observations"; //Observações
    public static final String INVOICE_DATETIME_COLUMN = "invoiceDateTime"; // Registro da fatura
    public static final String ORDERS_COLUMN = "orders";
    public static final String SYNCED_FLAG = "synced";
    public static final String LAST_SYNC = "lastSync";
    public static final String EMAIL_GENERATE = "emailGenerate";

    /**
     * String primary key supplied by the caller, not generated by the database.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private String invoiceId;

    @Expose
    @DatabaseField
    private String clientId;

    @Expose
    @DatabaseField
    private String registerDateTime;

    @Expose
    @DatabaseField
    private String closingDateTime;

    @Expose
    @DatabaseField
    private String dueDateTime;

    @Expose
    @DatabaseField
    private String paymentDateTime;

    @Expose
    @DatabaseField
    private int userOutputId;

    @Expose
    @DatabaseField
    private String transactionId;

    @Expose
    @DatabaseField
    private String observations;

    @Expose
    @DatabaseField
    private String invoiceDateTime;

    @Expose
    @DatabaseField
    private String lastSync;

    @DatabaseField
    private int synced;

    @Expose
    @DatabaseField
    private int situationId;

    @Expose
    @DatabaseField
    private int userId;

    @Expose
    @DatabaseField
    private double amount;

    @Expose
    @DatabaseField
    private int status;

    @DatabaseField
    private String orders;

    @Expose
    @DatabaseField
    private int emailGenerate;

    @Expose
    @SerializedName(ORDERS_COLUMN)
    private List<ServiceOrder> ordersList;

    public int getSituationId() {
        return situationId;
    }

    public String getLastSync() {
        return lastSync;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public int getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }

    public Double getAmount() {
        return amount;
    }

    public String getRegisterDateTime() {
        return registerDateTime;
    }

    public String getClosingDateTime() {
        return closingDateTime;
    }

    public String getPaymentDateTime() {
        return paymentDateTime;
    }

    public int getUserOutputId() {
        return userOutputId;
    }

    public String getInvoiceDateTime() {
        return invoiceDateTime;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Paid is decided by transactionId alone, checked through Validation.isNullOrEmpty, and not by
     * paymentDateTime or situationId.
     */
    public Boolean isPaid() {
        return !Validation.isNullOrEmpty(getTransactionId());
    }

    /**
     * Compares situationId with the int value of the matching EnumOperationSituation constant;
     * isPending does the same with IN.
     */
    public Boolean isCanceled() {
        return situationId == EnumOperationSituation.CANCELED.getValue();
    }

    public Boolean isPending() {
        return situationId == EnumOperationSituation.IN.getValue();
    }

    public Integer getSynced() {
        return synced;
    }

    public String getObservations() {
        return observations;
    }

    /**
     * The parsed list is stored in ordersList, so once the list exists, setOrders no longer
     * changes this result. When orders is null, Gson yields null and a new empty list is returned
     * each time without being stored. Malformed JSON throws from Gson instead.
     */
    public List<ServiceOrder> getOrdersList() {
        if (ordersList != null) {
            return ordersList;
        }
        Type listType = new TypeToken<List<ServiceOrder>>() {}.getType();
        ordersList = new Gson().fromJson(orders, listType);
        return ordersList != null ? ordersList : new ArrayList<ServiceOrder>();
    }

    public JSONArray getOrdersArray() {
        JSONArray jsonArray;

        // The text is parsed anew on every call, independent of ordersList. Null or malformed text
        // gives an empty array instead of an exception.
        try {
            jsonArray = new JSONArray(orders);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    public int getEmailGenerate() { return emailGenerate; }

    public void setSituationId(int situationId) {
        this.situationId = situationId;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    /**
     * Unboxes into a primitive field, so null throws NullPointerException; setUserOutputId behaves
     * the same.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRegisterDateTime(String registerDateTime) {
        this.registerDateTime = registerDateTime;
    }

    public void setClosingDateTime(String closingDateTime) {
        this.closingDateTime = closingDateTime;
    }

    public void setDueDateTime(String dueDateTime) {
        this.dueDateTime = dueDateTime;
    }

    public void setPaymentDateTime(String paymentDateTime) {
        this.paymentDateTime = paymentDateTime;
    }

    public void setUserOutputId(Integer userOutputId) {
        this.userOutputId = userOutputId;
    }

    public void setInvoiceDateTime(String invoiceDateTime) {
        this.invoiceDateTime = invoiceDateTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    /**
     * Marks the invoice as synced by storing 1. setNotSynced stores 0, and isSynced checks for 1.
     */
    public void setSynced() {
        this.synced = 1;
    }

    public void setNotSynced() {
        this.synced = 0;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public boolean isSynced() {
        return synced == 1;
    }

    public void setEmailGenerate(int emailGenerate) { this.emailGenerate = emailGenerate; }
}
