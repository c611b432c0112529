/*
 * Holds one price entry for an item as a row in items_price, keyed by itemId, so the table keeps
 * at most one row per item id. Only the five annotated fields are stored. The special price id and
 * the start and end times live only in memory.
 */
package br.com.selrino.gestor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Time;

@DatabaseTable(tableName = ItemPrice.TABLE_NAME)
public class ItemPrice {
    public static final String TABLE_NAME = "items_price";
    public static final String ID_COLUMN = "itemId";
    public static final String PRICE_COLUMN = "price";
    public static final String PERIOD_COLUMN = "period";
    public static final String TYPE_PRICE_COLUMN = "typePrice";
    public static final String SINCE_COLUMN = "since";

    @DatabaseField(generatedId = false, id = true)
    protected int itemId;
    @DatabaseField
    protected double price;
    @DatabaseField
    protected long period;
    @DatabaseField
    protected String typePrice;
    @DatabaseField
    protected long since;

    /**
     * These are not database columns; they are set only by the seven-argument constructor or by
     * setSpecialPriceId.
     */
    private String specialPriceId;
    private String startTime;
    private String endTime;

    public ItemPrice(){
    }

    /**
     * Mind the argument order: period comes before since here, unlike in ItemSpecialPrice.
     * startTime and endTime stay null.
     */
    public ItemPrice(Integer itemId, Double price, Long period, Long since, String typePrice) {
        this.itemId = itemId;
        this.price = price;
        this.period = period;
        this.typePrice = typePrice;
        this.since = since;
    }

    public ItemPrice(Integer itemId, Double price, Long period, Long since, String startTime, String endTime, String typePrice) {
        this.itemId = itemId;
        this.price = price;
        this.period = period;
        this.since = since;
        this.startTime = startTime;
        this.endTime = endTime;
        this.typePrice = typePrice;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getItemId() { return itemId; }

    public Long getPeriod() { return period; }

    public String getTypePrice() { return typePrice; }

    public Long getSince() {
        return since;
    }

    /**
     * Time.valueOf needs text in hh:mm:ss form and throws IllegalArgumentException otherwise,
     * including when startTime was never set. getEndTime behaves the same.
     */
    public Time getStartTime() {
        return Time.valueOf(startTime);
    }

    public Time getEndTime() {
        return Time.valueOf(endTime);
    }

    public String getSpecialPriceId() { return specialPriceId; }

    public void setSpecialPriceId(String specialPriceId) { this.specialPriceId = specialPriceId; }
}
