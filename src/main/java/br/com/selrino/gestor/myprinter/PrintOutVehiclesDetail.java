/*
 * Groups the vehicles of a printout with a count, a date-time string and a user name;
 * PrintOutCashier holds one as paidVehiclesDetail. count is set separately from vehicles, so
 * nothing here keeps it equal to the list size.
 */
package br.com.selrino.gestor.myprinter;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PrintOutVehiclesDetail {

    @Expose
    private int count;

    @Expose
    private String currentDateTime;

    @Expose
    private String userName;

    @Expose
    private List<PrintOutVehicle> vehicles;

    public String getUserName() {
        return userName;
    }

    public String getCurrentDateTime() {
        return currentDateTime;
    }

    public int getCount() {
        return count;
    }

    public List<PrintOutVehicle> getVehicles() {
        return vehicles;
    }

    /**
     * Stores the caller's list itself, so later additions to it appear here without changing
     * count.
     */
    public void setVehicles(List<PrintOutVehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentDateTime(String currentDateTime) {
        this.currentDateTime = currentDateTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
