/*
 * Holds one payment method configured for an establishment, as an ORMLite row in payment_methods
 * and as a Gson-mapped object. The key is establishmentPaymentMethodId, which is supplied rather
 * than generated. primitivePaymentMethodId and accountId are plain columns that can repeat across
 * rows. Its name also serves as its text form.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PaymentMethod.TABLE_NAME)
public class PaymentMethod {
    public static final String TABLE_NAME = "payment_methods";
    public static final String PRIMITIVE_PAYMENTMETHODID_COLUMN = "primitivePaymentMethodId";
    public static final String ACCOUNT_ID_COLUMN = "accountId";
    public static final String ESTABILISHMENT_PAYMENT_METHOD_ID_COLUMN = "establishmentPaymentMethodId";
    public static final String PAYMENT_METHOD_NAME_COLUMN = "paymentMethodName";

    @Expose
    @DatabaseField
    private int primitivePaymentMethodId;

    @Expose
    @DatabaseField
    private int accountId;

    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int establishmentPaymentMethodId;

    @Expose
    @DatabaseField
    private String paymentMethodName;

    @Expose
    @DatabaseField
    private int receivingDays;

    @Expose
    @DatabaseField
    private double receivingFee;

    /**
     * These boxed getters wrap int fields, so they never return null, and an unset value reads as
     * 0.
     */
    public Integer getPrimitivePaymentMethodId() { return primitivePaymentMethodId; }
    public String getPaymentMethodName() { return paymentMethodName; }
    public Integer getEstablishmentPaymentMethodId() { return establishmentPaymentMethodId; }
    public int getAccountId() { return accountId; }
    public int getReceivingDays() { return receivingDays; }
    public double getReceivingFee() { return receivingFee; }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    /**
     * Returns the bare name, so anything that shows the object through toString displays that
     * name. It returns null when the name is unset.
     */
    @Override
    public String toString() {
        return paymentMethodName;
    }
}
