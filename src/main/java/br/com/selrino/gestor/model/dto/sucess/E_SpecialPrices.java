/*
 * Maps one special price rule from JSON: description, whether it is compulsory, tolerance, maximum
 * value, the week days and start and end times it applies to, and its own item prices. Snake_case
 * timestamps are renamed through @SerializedName. The primitive fields read as 0 when absent, and
 * the list fields stay null when absent. getWeekDaysJsonString re-serialises the week day list as
 * a JSON array string using org.json.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

public class E_SpecialPrices {
    @Expose
    @SerializedName("establishmentId")
    private int establishmentId;
    @Expose
    @SerializedName("typePrice")
    private String typePrice;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Kept as an int from the payload, with no boolean view here.
     */
    @Expose
    @SerializedName("compulsory")
    private int compulsory;
    @Expose
    @SerializedName("tolerance")
    private long tolerance;
    /**
     * Has no default list, so it is null whenever the JSON omits weekDays.
     */
    @Expose
    @SerializedName("weekDays")
    private List<String> weekDays;
    @Expose
    @SerializedName("maximumValue")
    private String maximumValue;
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("endTime")
    private String endTime;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("items")
    private List<E_ItemSpecialPrice> items = null;

    public Integer getEstablishmentId() {
        return establishmentId;
    }

    public void setEstablishmentId(Integer establishmentId) {
        this.establishmentId = establishmentId;
    }

    public String getTypePrice() {
        return typePrice;
    }

    public void setTypePrice(String typePrice) {
        this.typePrice = typePrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCompulsory() {
        return compulsory;
    }

    public void setCompulsory(Integer compulsory) {
        this.compulsory = compulsory;
    }

    public Long getTolerance() {
        return tolerance;
    }

    public void setTolerance(Integer tolerance) {
        this.tolerance = tolerance;
    }

    public List<String> getWeekDays() {
        return weekDays;
    }

    /**
     * Copies each string in list order into a new JSONArray, so the list "1", "3" becomes the text
     * ["1","3"] and an empty list gives []. A null weekDays list throws NullPointerException in
     * the loop.
     */
    public String getWeekDaysJsonString() {
        JSONArray array = new JSONArray();
        for (String weekDay: weekDays) {
            array.put(weekDay);
        }
        return array.toString();
    }

    public void setWeekDays(List<String> weekDays) {
        this.weekDays = weekDays;
    }

    public String getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(String maximumValue) {
        this.maximumValue = maximumValue;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<E_ItemSpecialPrice> getItems() {
        return items;
    }

    public void setItems(List<E_ItemSpecialPrice> items) {
        this.items = items;
    }

}
