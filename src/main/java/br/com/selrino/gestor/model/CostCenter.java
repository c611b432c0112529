/*
 * Maps a cost center id to its name as a row of the cost_center table. ORMLite or Gson fill it
 * through the no-argument constructor, and nothing changes it afterwards.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cost_center")
public class CostCenter {
    public static final String ID_COLUMN = "costCenterId";
    public static final String NAME_COLUMN = "costCenterName";

    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int costCenterId;

    @Expose
    @DatabaseField
    private String costCenterName;

    public CostCenter() {
    }

    /**
     * Unboxes the id into an int, so a null id throws NullPointerException.
     */
    public CostCenter(Integer costCenterId, String costCenterName) {
        this.costCenterId = costCenterId;
        this.costCenterName = costCenterName;
    }

    public Integer getCostCenterId() {
        return costCenterId;
    }

    public String getCostCenterName() {
        return costCenterName;
    }
}
