/*
 * Maps a categories row and turns its two stored ints into enum constants by scanning each enum's
 * values. Any number or description that matches no constant falls back to a fixed default instead
 * of null.
 */
package br.com.selrino.gestor.model;

import br.com.selrino.gestor.enums.EnumCategorySource;
import br.com.selrino.gestor.enums.EnumTransactionType;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Category.TABLE_NAME)
public class Category {

    public static final String TABLE_NAME         = "categories";
    public static final String ID_COLUMN          = "categoryId";
    public static final String NAME_COLUMN        = "categoryName";
    /**
     * Holds a column name despite the _ID suffix.
     */
    public static final String TRANSACTION_TYPE_ID  = "transactionTypeId";
    public static final String CATEGORY_SOURCE_ID = "categorySourceId";

    @Expose
    @DatabaseField(id = true, generatedId = false)
    private int    categoryId;
    @Expose
    @DatabaseField
    private String categoryName;
    @Expose
    @DatabaseField
    private int    transactionTypeId;
    @Expose
    @DatabaseField
    private int    categorySourceId;

    public Integer getCategoryId()   {return categoryId;}
    public String  getCategoryName() {return categoryName;}
    /**
     * A transactionTypeId that matches no constant, such as an unset 0 when no constant has that
     * value, reads as RECEIPT.
     */
    public EnumTransactionType getEnumTransactionType() {
        return getEnumTransactionTypeByValue(transactionTypeId);
    }
    public EnumCategorySource  getEnumSourceType() {
        return getEnumCategorySourceByValue(categorySourceId);
    }

    /**
     * Reads no field of this instance and returns the first constant whose description matches
     * exactly. An unmatched text gives RECEIPT, so a caller cannot tell a miss from a real
     * RECEIPT.
     */
    public EnumTransactionType getEnumTransactionTypeByDescription(String description) {
        for (EnumTransactionType value : EnumTransactionType.values()) {
            if (value.getDescription().equals(description))
                return value;
        }
        return EnumTransactionType.RECEIPT; // default value
    }

    /**
     * Get the EnumTransaction object using the given integer
     *
     * @param value the integer value
     * @return the EnumTransaction object that has that value
     */
    private EnumTransactionType getEnumTransactionTypeByValue(Integer value) {
        // Linear scan over the enum values, where the first value that is equal wins.
        for (EnumTransactionType v : EnumTransactionType.values()) {
            if (v.getValue().equals(value))
                return v;
        }
        return EnumTransactionType.RECEIPT; // default value
    }
    /**
     * Same scan for the source id, falling back to MANUAL when nothing matches.
     */
    private EnumCategorySource getEnumCategorySourceByValue(Integer value) {
        for (EnumCategorySource v : EnumCategorySource.values()) {
            if (v.getValue().equals(value))
                return v;
        }
        return EnumCategorySource.MANUAL; // default value
    }
}
