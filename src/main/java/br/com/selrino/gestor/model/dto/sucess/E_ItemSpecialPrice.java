/*
 * Adds a description to the item price fields, and Gson also reads the inherited fields from JSON;
 * E_SpecialPrices holds its items as this type.
 */
package br.com.selrino.gestor.model.dto.sucess;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class E_ItemSpecialPrice extends E_ItemPrice{
    @SerializedName("description")
    @Expose
    private String description;

    public String getDescription() {
        return description;
    }
}
