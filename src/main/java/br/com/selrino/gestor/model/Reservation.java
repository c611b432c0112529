/*
 * Describes one reservation that is stored as an ORMLite row in the reservations table, serialized
 * by Gson for its @Expose fields, and passed between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must read and write the same fifteen fields in the same
 * order, since a Parcel carries values without names. The synced column is local state: it has no
 * @Expose and is changed in code only through setSynced and setNotSynced.
 */
package br.com.selrino.gestor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Reservation.TABLE_NAME)
public class Reservation implements Parcelable {
    public static final String TABLE_NAME = "reservations";
    public static final String RESERVATION_ID_COLUMN = "reservationId";
    public static final String PROTOCOL_COLUMN = "protocol";
    public static final String TYPE_PRICE_COLUMN = "typePrice";
    public static final String START_DATE_TIME_COLUMN = "startDateTime";
    public static final String END_DATE_TIME_COLUMN = "endDateTime";
    public static final String PLATE_COLUMN = "plate";
    public static final String VEHICLE_MODEL_COLUMN = "vehicleModel";
    public static final String VEHICLE_COLOR_COLUMN = "vehicleColor";
    public static final String RESERVATION_TYPE_ID_COLUMN = "reservationTypeId";
    public static final String AMOUNT_COLUMN = "amount";
    public static final String TRANSACTION_ID_COLUMN = "transactionId";
    public static final String SERVICE_ORDER_ID_COLUMN = "serviceOrderId";
    public static final String SITUATION_ID_COLUMN = "situationId";
    public static final String CLIENT_ID_COLUMN = "clientId";
    /**
     * Names the column of the synced field, which the two setters below set to 1 or 0.
     */
    public static final String SYNCED_FLAG = "synced";

    /**
     * Android looks up this static CREATOR field to rebuild Reservation objects and arrays from a
     * Parcel; without it unmarshalling a Reservation fails.
     */
    public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel source) {
            return new Reservation(source);
        }

        @Override
        public Reservation[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new Reservation[size];
        }
    };

    /**
     * The key is not generated, so it must be set with setReservationId before the row is stored,
     * or every unset instance shares id 0.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int reservationId;

    @Expose
    @DatabaseField
    private String protocol;

    @Expose
    @DatabaseField
    private String typePrice;

    /**
     * Start and end times are kept as raw strings; this class does no parsing or format check on
     * them.
     */
    @Expose
    @DatabaseField
    private String startDateTime;

    @Expose
    @DatabaseField
    private String endDateTime;

    @Expose
    @DatabaseField
    private String plate;

    @Expose
    @DatabaseField
    private String vehicleModel;

    @Expose
    @DatabaseField
    private String vehicleColor;

    @Expose
    @DatabaseField
    private int reservationTypeId;

    @Expose
    @DatabaseField
    private double amount;

    @Expose
    @DatabaseField
    private String transactionId;

    @Expose
    @DatabaseField
    private String serviceOrderId;

    @Expose
    @DatabaseField
    private int situationId;

    @Expose
    @DatabaseField
    private String clientId;

    @DatabaseField
    private int synced;

    /**
     * Empty constructor that ORMLite and Gson use to create instances before filling their fields.
     */
    public Reservation() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; for example the readInt for
     * reservationTypeId must come after the eight leading values, one int and seven strings, or
     * every later value is read shifted.
     */
    protected Reservation(Parcel in) {
        this.reservationId = in.readInt();
        this.protocol = in.readString();
        this.typePrice = in.readString();
        this.startDateTime = in.readString();
        this.endDateTime = in.readString();
        this.plate = in.readString();
        this.vehicleModel = in.readString();
        this.vehicleColor = in.readString();
        this.reservationTypeId = in.readInt();
        // amount is the only double in the stream, read with readDouble to match writeDouble.
        this.amount = in.readDouble();
        this.transactionId = in.readString();
        this.serviceOrderId = in.readString();
        this.situationId = in.readInt();
        this.clientId = in.readString();
        this.synced = in.readInt();
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getTypePrice() {
        return typePrice;
    }

    public void setTypePrice(String typePrice) {
        this.typePrice = typePrice;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public int getReservationTypeId() {
        return reservationTypeId;
    }

    public void setReservationTypeId(int reservationTypeId) {
        this.reservationTypeId = reservationTypeId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getServiceOrderId() {
        return serviceOrderId;
    }

    public void setServiceOrderId(String serviceOrderId) {
        this.serviceOrderId = serviceOrderId;
    }

    public int getSituationId() {
        return situationId;
    }

    public void setSituationId(int situationId) {
        this.situationId = situationId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the raw int flag rather than a Boolean, so callers compare it with 1 or 0.
     */
    public int getSynced() {
        return synced;
    }

    /**
     * Stores 1; together with setNotSynced storing 0, these are the only setters for synced,
     * besides loading a row or a Parcel.
     */
    public void setSynced() {
        this.synced = 1;
    }

    public void setNotSynced() {
        this.synced = 0;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.reservationId);
        dest.writeString(this.protocol);
        dest.writeString(this.typePrice);
        dest.writeString(this.startDateTime);
        dest.writeString(this.endDateTime);
        dest.writeString(this.plate);
        dest.writeString(this.vehicleModel);
        dest.writeString(this.vehicleColor);
        dest.writeInt(this.reservationTypeId);
        dest.writeDouble(this.amount);
        dest.writeString(this.transactionId);
        dest.writeString(this.serviceOrderId);
        dest.writeInt(this.situationId);
        dest.writeString(this.clientId);
        dest.writeInt(this.synced);
    }

    @Override
    public String toString() {
        return "Reservation{" +
                "reservationId=" + reservationId +
                ", protocol='" + protocol + '\'' +
                ", typePrice='" + typePrice + '\'' +
                ", startDateTime='" + startDateTime + '\'' +
                ", endDateTime='" + endDateTime + '\'' +
                ", plate='" + plate + '\'' +
                ", vehicleModel='" + vehicleModel + '\'' +
                ", vehicleColor='" + vehicleColor + '\'' +
                ", reservationTypeId=" + reservationTypeId +
                ", amount=" + amount +
                ", transactionId='" + transactionId + '\'' +
                ", serviceOrderId='" + serviceOrderId + '\'' +
                ", situationId=" + situationId +
                ", clientId='" + clientId + '\'' +
                ", synced=" + synced +
                '}';
    }
}
