/*
 * Wraps the vehicle DAO from the shared database helper with plate-based operations: listing
 * distinct plates, looking up one vehicle, building display labels, inserting or updating a
 * vehicle from a service order, replacing the whole table with a server list, and turning plates
 * into a JSON array. Every method catches its own SQL or JSON exception and prints the stack
 * trace. Callers therefore get null, an empty list, a partly filled array or a failure status,
 * never the exception.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.sucess.PlatesResponse;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleHelper {

    /**
     * Supplies the vehicle DAO and the connection source; each method fetches the DAO from it on
     * every call.
     */
    private DatabaseHelper mDbHelper;

    public VehicleHelper(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Returns each distinct plate in the vehicles table through a raw query whose mapper keeps
     * only the first column of each row; on SQLException the initially empty list is returned.
     */
    public List<String> getAll() {
        RawRowMapper<String> orderRowMapper = (columnNames, resultColumns) -> resultColumns[0];

        List<String> plates = new ArrayList<>(0);
        try {
            String query = " select DISTINCT plate from vehicles";

            GenericRawResults<String> autocompleteResults = mDbHelper.getVehicleDao().queryRaw(
                    query,
                    orderRowMapper
            );

            plates = autocompleteResults.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return plates;
    }

    /**
     * Returns the first vehicle whose plate equals the argument exactly, or null when none matches
     * or the query throws.
     */
    public Vehicle getVehicleByPlate(String serviceOrderPlate) {
        Vehicle vehicle = null;
        try {
            QueryBuilder<Vehicle, Integer> vehicleQueryBuilder = mDbHelper.getVehicleDao().queryBuilder();
            Where<Vehicle, Integer> vehicleWhere = vehicleQueryBuilder.where();

            vehicle = vehicleWhere.eq("plate", serviceOrderPlate).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return vehicle;
    }

    /**
     * Builds one label per input plate, in the same order, with a separate query per plate. A
     * found vehicle with plate ABC1234, model Gol and color Prata gives "ABC1234 (Gol Prata)". A
     * null or empty model gives only the plate, and a plate with no row is copied as given. If a
     * query throws, that slot stays null.
     */
    public String[] createVehicleInfoArray(String[] plates) {
        String[] vehiclesInfo = new String[plates.length];
        Vehicle vehicle;
        for (int i = 0; i < plates.length; i++) {
            String vehicleInfo = "";
            try {
                QueryBuilder<Vehicle, Integer> vehicleQueryBuilder = mDbHelper.getVehicleDao().queryBuilder();
                Where<Vehicle, Integer> vehicleWhere = vehicleQueryBuilder.where();

                vehicle = vehicleWhere.eq("plate", plates[i]).queryForFirst();

                if (vehicle != null) {
                    String line = vehicle.getModel() == null || vehicle.getModel().isEmpty() ? "" : " (" + vehicle.getModel() + " " + vehicle.getColor() + ")";
                    vehicleInfo = vehicle.getPlate() + line;
                    vehiclesInfo[i] = vehicleInfo;
                } else {
                    vehiclesInfo[i] = plates[i];
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return vehiclesInfo;
    }

    /**
     * Updates model and color on the first vehicle matching the order's plate, or creates a new
     * vehicle from the order's plate, model and color. The lookup uses SQL LIKE, so the plate acts
     * as a pattern rather than being compared for equality.
     */
    public void persistVehicle(ServiceOrder serviceOrder) {
        try {
            QueryBuilder<Vehicle, Integer> vehicleQueryBuilder = mDbHelper.getVehicleDao().queryBuilder();
            Where<Vehicle, Integer> vehicleWhere = vehicleQueryBuilder.where();

            Vehicle vehicle = vehicleWhere.like("plate", serviceOrder.getPlate()).queryForFirst();

            if (vehicle != null) {
                vehicle.setVehicleModel(serviceOrder.getVehicleModel());
                vehicle.setVehicleColor(serviceOrder.getVehicleColor());

                mDbHelper.getVehicleDao().update(vehicle);
            } else {
                Vehicle newVehicle = new Vehicle(
                        serviceOrder.getPlate(),
                        serviceOrder.getVehicleModel(),
                        serviceOrder.getVehicleColor());

                mDbHelper.getVehicleDao().create(newVehicle);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each plain plate in a JSON object with empty model and color strings; a plate whose
     * put throws is left out of the array.
     */
    public JSONArray setPlates(List<String> plates) {
        JSONArray vehicles = new JSONArray();
        for (int i = 0; i < plates.size(); i++) {
            JSONObject vehicle = new JSONObject();
            try {
                vehicle.put("plate", plates.get(i));
                vehicle.put("vehicleModel", "");
                vehicle.put("vehicleColor", "");
                vehicles.put(vehicle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return vehicles;
    }

    public void persistPlatesFromServer(PlatesResponse response) {
        try {
            // The table is cleared before the response is checked, so a null response or null data
            // leaves the vehicles table empty.
            TableUtils.clearTable(mDbHelper.getConnectionSource(), Vehicle.class);
            if (response != null) {
                List<Vehicle> vehicles = response.getData();

                if (vehicles != null) {
                    mDbHelper.getVehicleDao().create(vehicles);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or updates by the DAO's id. Any exception, not only SQLException, yields a status
     * reporting neither created nor updated, with zero changed rows.
     */
    public Dao.CreateOrUpdateStatus createOrUpdateVehicle(Vehicle vehicle){
        Dao.CreateOrUpdateStatus status = null;
        try {
            status = mDbHelper.getVehicleDao().createOrUpdate(vehicle);
        } catch (Exception e) {
            status = new Dao.CreateOrUpdateStatus(false, false, 0);
        }
        return status;
    }
}
