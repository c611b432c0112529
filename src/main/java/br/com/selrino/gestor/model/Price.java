/*
 * Maps one row of the prices table through ORMLite, keyed by the typePrice string, and gives
 * read-only accessors; the column-name constants let queries name columns without repeating string
 * literals.
 */
package br.com.selrino.gestor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Price.TABLE_NAME)
public class Price {

    public static final String TABLE_NAME = "prices";
    /**
     * Names the same column as TYPE_PRICE_COLUMN, because typePrice is the key field.
     */
    public static final String ID_COLUMN = "typePrice";
    public static final String TYPE_PRICE_COLUMN = "typePrice";
    public static final String MAJOR_COLUMN = "major";
    public static final String TOLERANCE_COLUMN = "tolerance";
    public static final String MAXIMUM_VALUE_COLUMN = "maximumValue";
    public static final String MAXIMUM_PERIOD_COLUMN = "maximumPeriod";
    public static final String COVENANT_COLUMN = "covenant";
    public static final String INVISIBLE_COLUMN = "invisible";

    /**
     * The key is supplied by the caller, not generated by the database.
     */
    @DatabaseField(id = true, generatedId = false)
    private String typePrice;

    @DatabaseField
    private int covenant;

    @DatabaseField
    private long tolerance;

    @DatabaseField
    private int major;

    @DatabaseField
    private long maximumPeriod;

    @DatabaseField
    private double maximumValue;

    @DatabaseField
    private int invisible;


    /**
     * Empty constructor that ORMLite uses to create instances when reading rows.
     */
    public Price() {
    }

    /**
     * Each boxed argument after typePrice is unboxed into a primitive field, so passing null for
     * any of them throws NullPointerException.
     */
    public Price(String typePrice, Integer covenant, Long tolerance, Integer major, Long maximumPeriod, Double maximumValue, Integer invisible) {

        this.typePrice = typePrice;
        this.covenant = covenant;
        this.tolerance = tolerance;
        this.major = major;
        this.maximumPeriod = maximumPeriod;
        this.maximumValue = maximumValue;
        this.invisible = invisible;
    }

    public Long getTolerance() {
        return tolerance;
    }

    /**
     * Only a stored 1 counts as true; 0, 2 or any other value gives false, and isMajor follows the
     * same rule.
     */
    public Boolean hasCovenant() {
        return (covenant == 1);
    }

    public Double getMaximumValue() {
        return maximumValue;
    }

    public Boolean isMajor() {
        return (major == 1);
    }

    public Long getMaximumPeriod() {
        return maximumPeriod;
    }

    public String getTypePrice() {
        return typePrice;
    }

    public int getInvisible() {
        return invisible;
    }
}
