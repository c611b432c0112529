/*
 * Maps one priced item of a price table from JSON, with created_at and updated_at renamed to
 * camelCase fields by @SerializedName. The fields are primitives, so a missing JSON key leaves 0
 * and getters never return null even though they return boxed types. Setters take Integer and
 * unbox it, so passing null throws NullPointerException.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class E_ItemPrice {

    @SerializedName("itemId")
    @Expose
    private int itemId;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("period")
    @Expose
    private long period;
    @SerializedName("since")
    @Expose
    private long since;
    @SerializedName("establishmentId")
    @Expose
    private int establishmentId;
    @SerializedName("typePrice")
    @Expose
    private String typePrice;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Boxes the primitive field on each call, so a missing itemId comes back as 0, not null.
     */
    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Long getPeriod() {
        return period;
    }

    /**
     * The Integer is unboxed and widened to long, for example 90 is stored as 90L, and null fails
     * while unboxing.
     */
    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Long getSince() {
        return since;
    }

    public void setSince(Integer since) {
        this.since = since;
    }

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

}
