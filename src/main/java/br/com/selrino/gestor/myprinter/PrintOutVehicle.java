/*
 * Holds one vehicle line of a printout: plate, brand and colour text, and total price as a
 * preformatted string, each marked @Expose for Gson. PrintOutVehiclesDetail keeps a list of these.
 */
package br.com.selrino.gestor.myprinter;

import com.google.gson.annotations.Expose;

public class PrintOutVehicle {

    @Expose
    private String plate;

    @Expose
    private String totalPrice;

    @Expose
    private String brandColor;

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getPlate() {
        return plate;
    }

    public String getBrandColor() {
        return brandColor;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setBrandColor(String brandColor) {
        this.brandColor = brandColor;
    }
}
