/*
 * Maps a row of the app_versions table and its JSON form with ORMLite and Gson, keeping a version
 * code and a flag stored as an int.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AppVersion.TABLE_NAME)
public class AppVersion {

    public static final String TABLE_NAME   = "app_versions";
    public static final String ID_COLUMN    = "versionId";
    public static final String CODE_COLUMN  = "code";
    public static final String REQUIRED_COLUMN = "required";

    @Expose
    @DatabaseField(id = true, generatedId = false)
    private int versionId;
    @Expose
    @DatabaseField
    private int code;
    @Expose
    @DatabaseField
    private int required;

    public Integer getCode() { return code; }

    /**
     * Only a stored value of exactly 1 gives true; 0, 2 or any other number gives false.
     */
    public Boolean isRequired() { return required == 1; }

}
