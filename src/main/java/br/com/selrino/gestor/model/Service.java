/*
 * Describes one service with an id, description and amount, stored as an ORMLite row in the
 * services table, serialized by Gson for its @Expose fields and passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel keep the same order: id, description,
 * amount.
 */
package br.com.selrino.gestor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Service.TABLE_NAME)
public class Service implements Parcelable {
    public static final String TABLE_NAME = "services";
    public static final String ID_COLUMN = "serviceId";
    public static final String AMOUNT_COLUMN = "amount";
    public static final String DESCRIPTION_COLUMN = "description";

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * The id comes from the caller and has no setter, so it stays fixed after construction or
     * loading.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int serviceId;

    @Expose
    @DatabaseField
    private String description;

    @Expose
    @DatabaseField
    private double amount;

    public Service() {

    }

    /**
     * The boxed id and amount are unboxed into primitive fields, so passing null for either throws
     * NullPointerException.
     */
    public Service(Integer serviceId, String description, Double amount) {
        this.serviceId = serviceId;
        this.amount = amount;
        this.description = description;
    }

    /**
     * Must read in the order writeToParcel writes: an int, a string, then a double.
     */
    protected Service(Parcel in) {
        this.serviceId = in.readInt();
        this.description = in.readString();
        this.amount = in.readDouble();
    }

    /**
     * Boxes the primitive id; this getter and getAmount never return null.
     */
    public Integer getServiceId() {
        return serviceId;
    }

    public Double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Unboxes its argument, so a null amount throws NullPointerException.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serviceId);
        dest.writeString(this.description);
        dest.writeDouble(this.amount);
    }

    @Override
    public String toString() {
        return "Service{" +
                "serviceId=" + serviceId +
                ", description='" + description + '\'' +
                ", amount=" + amount +
                '}';
    }
}
