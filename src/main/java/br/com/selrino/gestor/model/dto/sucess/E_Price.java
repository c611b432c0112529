/*
 * Maps a price table for an establishment from JSON: flag-like ints, tolerance and maximum period
 * as longs, a maximum value kept as text, its items and its special prices. Getters box the
 * primitives, so absent values read as 0, and setters unbox Integer arguments, so null throws
 * NullPointerException.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;

import java.util.List;

public class E_Price {

    @Expose
    private int establishmentId;
    @Expose
    private String typePrice;
    @Expose
    private int covenant;
    @Expose
    private int invisible;
    @Expose
    private int major;
    @Expose
    private long tolerance;
    @Expose
    private long maximumPeriod;
    @Expose
    private String maximumValue;
    /**
     * Starts as null, and stays null when the JSON has no items key, so callers must check before
     * looping.
     */
    @Expose
    private List<E_ItemPrice> items = null;
    /**
     * Same null rule as items; each entry brings its own list of special item prices.
     */
    @Expose
    private List<E_SpecialPrices> specialPrices = null;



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

    public Integer getCovenant() {
        return covenant;
    }

    public void setCovenant(Integer covenant) {
        this.covenant = covenant;
    }

    public Integer getInvisible() {
        return invisible;
    }

    public void setInvisible(Integer invisible) {
        this.invisible = invisible;
    }

    /**
     * Returns the major field, 0 when absent.
     */
    public Integer getDefault() {
        return major;
    }

    public void setDefault(Integer major) {
        this.major = major;
    }

    public Long getTolerance() {
        return tolerance;
    }

    /**
     * Takes an Integer although the field is long, so larger tolerances can only come in through
     * JSON.
     */
    public void setTolerance(Integer tolerance) {
        this.tolerance = tolerance;
    }

    public Long getMaximumPeriod() {
        return maximumPeriod;
    }

    public void setMaximumPeriod(Integer maximumPeriod) {
        this.maximumPeriod = maximumPeriod;
    }

    public String getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(String maximumValue) {
        this.maximumValue = maximumValue;
    }

    public List<E_ItemPrice> getItems() {
        return items;
    }

    public void setItems(List<E_ItemPrice> items) {
        this.items = items;
    }

    public List<E_SpecialPrices> getSpecialPrices() {
        return specialPrices;
    }

    public void setSpecialPrices(List<E_SpecialPrices> specialPrices) {
        this.specialPrices = specialPrices;
    }

}
