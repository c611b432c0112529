/*
 * Stores a vehicle in the ORMLite table "vehicles", keyed by its plate string, and lets Android
 * pass it between components as a Parcelable. writeToParcel writes plate, model and color as three
 * strings. The protected Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package br.com.selrino.gestor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Vehicle.TABLE_NAME)
public class Vehicle implements Parcelable {

    public static final String TABLE_NAME = "vehicles";
    public static final String PLATE_COLUMN = "plate";
    public static final String VEHICLE_MODEL_COLUMN = "vehicleModel";
    public static final String VEHICLE_COLOR_COLUMN = "vehicleColor";

    public Vehicle() {
    }

    public Vehicle(String plate, String vehicleModel, String vehicleColor) {
        this.plate = plate;
        this.vehicleModel = vehicleModel;
        this.vehicleColor = vehicleColor;
    }

    /**
     * The plate is the primary key and is not generated, so it must be set before saving. Vehicle
     * objects with equal plates map to the same row.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private String plate;

    @Expose
    @DatabaseField
    private String vehicleModel;

    @Expose
    @DatabaseField
    private String vehicleColor;

    public String getPlate() { return this.plate; }

    public String getModel() { return this.vehicleModel; }

    public String getColor() { return this.vehicleColor; }

    public void setPlate(String plate) { this.plate = plate; }

    public void setVehicleModel(String vehicleModel) { this.vehicleModel = vehicleModel; }

    public void setVehicleColor(String vehicleColor) { this.vehicleColor = vehicleColor; }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * If the order or count of these writes changes without the same change in the Parcel
     * constructor, the reading side puts values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.plate);
        parcel.writeString(this.vehicleModel);
        parcel.writeString(this.vehicleColor);
    }

    protected Vehicle(Parcel in) {
        this.plate = in.readString();
        this.vehicleModel = in.readString();
        this.vehicleColor = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
