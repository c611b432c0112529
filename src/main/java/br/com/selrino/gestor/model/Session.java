/*
 * Maps one row of the sessions table through ORMLite and marks all three fields for Gson
 * serialization. A session is built with a caller-chosen id and a start string, and the end string
 * can be filled in later through the only setter.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sessions")
public class Session {

    public static final String ID_COLUMN = "sessionId";
    public static final String START_DATETIME_COLUMN = "startDateTime";
    public static final String END_DATETIME_COLUMN = "endDateTime";

    /**
     * The key is not generated, so every new session needs an id from the caller. Passing a null
     * Integer to either argument constructor fails on unboxing.
     */
    @Expose
    @DatabaseField(id = true, generatedId = false)
    private int sessionId;

    @Expose
    @DatabaseField
    private String startDateTime;

    @Expose
    @DatabaseField
    private String endDateTime;

    public Session() {

    }

    public Session(Integer sessionId, String startDateTime) {

        this.sessionId = sessionId;
        this.startDateTime = startDateTime;
    }

    public Session(Integer sessionId, String startDateTime, String endDateTime) {

        this.sessionId = sessionId;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    //#region Getters

    public Integer getSessionId() {
        return sessionId;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    //#endregion

    //#region Setters

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    //#endregion
}
