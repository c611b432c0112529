/*
 * Stores one covenant per access code in the covenants table, with a type price text and two
 * tolerance counts. ORMLite or Gson fill it through the no-argument constructor, the four-argument
 * constructor builds it directly, and no setter changes it afterwards.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Covenant.TABLE_NAME)
public class Covenant {
    public static final String TABLE_NAME = "covenants";
    /**
     * Each column constant equals its field name, which is the column name ORMLite uses by
     * default.
     */
    public static final String ACCESS_CODE_COLUMN = "accessCode";
    public static final String TYPE_PRICE_COLUMN = "typePrice";
    public static final String ACTIVATION_TOLERANCE_COLUMN = "activationTolerance";
    public static final String TOLERANCE_AFTER_ACTIVATION = "toleranceAfterActivation";

    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int accessCode;

    @Expose
    @DatabaseField
    private String typePrice;

    @Expose
    @DatabaseField
    private int activationTolerance;

    @Expose
    @DatabaseField
    private int toleranceAfterActivation;

    public Covenant() {
    }

    /**
     * Integer arguments unbox into int fields, so a null access code or tolerance throws
     * NullPointerException; a null type price is kept.
     */
    public Covenant(Integer accessCode, String typePrice, Integer activationTolerance, Integer toleranceAfterActivation) {
        this.accessCode = accessCode;
        this.typePrice = typePrice;
        this.activationTolerance = activationTolerance;
        this.toleranceAfterActivation = toleranceAfterActivation;
    }

    public Integer getAccessCode() {
        return accessCode;
    }

    public String getTypePrice() {
        return typePrice;
    }

    public Integer getActivationTolerance() {
        return activationTolerance;
    }

    public Integer getToleranceAfterActivation() {
        return toleranceAfterActivation;
    }
}
