/*
 * Stores a described special price in its own items_special_price table, reusing the item id,
 * price, period, type and since columns inherited from ItemPrice.
 */
package br.com.selrino.gestor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ItemSpecialPrice.TABLE_NAME)
public class ItemSpecialPrice extends ItemPrice {
    public static final String TABLE_NAME = "items_special_price";
    public static final String DESCRIPTION_COLUMN = "description";

    @DatabaseField
    private String description;

    public ItemSpecialPrice(){
    }

    /**
     * Takes since before period, the reverse of ItemPrice's constructors, so swapped arguments
     * still compile but store the wrong values.
     */
    public ItemSpecialPrice(Integer itemId, Long since, Long period, Double price, String description, String typePrice) {
        this.itemId = itemId;
        this.price = price;
        this.since = since;
        this.period = period;
        this.typePrice = typePrice;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
