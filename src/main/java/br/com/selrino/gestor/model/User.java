/*
 * Maps a user to the ORMLite table "users", keyed by a caller-assigned int userId, and exposes the
 * same fields to Gson. The password field has neither annotation, so it is not stored in the table
 * and is not written by Gson when Gson serializes only exposed fields; it exists only in memory on
 * the object. The Integer getters box int fields, so they never return null.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = User.TABLE_NAME)
public class User {

    public static final String TABLE_NAME = "users";
    public static final String ID_COLUMN = "userId";
    public static final String NAME_COLUMN = "name";
    public static final String USER_CODE_COLUMN = "userCode";
    public static final String EMAIL_COLUMN = "email";
    public static final String PROFILEID_COLUMN = "profileId";
    /**
     * This constant holds the column name of serviceOrderCount and is not a separate column.
     */
    public static final String ESTABLISHMENT_COUNT_COLUMN = "serviceOrderCount";
    public static final String RPS_COUNT_COLUMN = "rpsCount";
    public static final String TOKEN = "accessToken";

    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int userId;

    @Expose
    @DatabaseField
    private String userCode;

    @Expose
    @DatabaseField
    private String name;

    @Expose
    @DatabaseField
    private String email;

    @Expose
    @DatabaseField
    private int profileId;

    @Expose
    @DatabaseField
    private int rpsCount;

    @Expose
    @DatabaseField
    private int serviceOrderCount;

    private String password;

    /**
     * accessToken is stored and exposed, unlike password, so it survives a reload from the table.
     */
    @Expose
    @DatabaseField
    private String accessToken;

    public User() { }

    /**
     * Each Integer is unboxed into an int field, so a null argument throws a NullPointerException.
     * password and accessToken stay null.
     */
    public User(Integer userId, String userCode, String name, String email, Integer profileId,
                Integer rpsCount, Integer serviceOrderCount) {
        this.userId = userId;
        this.userCode = userCode;
        this.name = name;
        this.email = email;
        this.profileId = profileId;
        this.rpsCount = rpsCount;
        this.serviceOrderCount = serviceOrderCount;
    }

    public String getEmail() {
        return this.email;
    }

    public String getName() {
        return this.name;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public Integer getRpsCount() {
        return this.rpsCount;
    }

    public Integer getProfileId() {
        return this.profileId;
    }

    public Integer getServiceOrderCount() { return this.serviceOrderCount; }

    public String getUserCode() { return this.userCode; }

    public String getPassword() { return this.password; }

    public String getAccessToken() { return this.accessToken; }

    public void setPassword(String password) { this.password = password; }

    public void setEmail(String email) { this.email = email; }

    /**
     * setProfileId and setUserId unbox their Integer argument, so passing null throws a
     * NullPointerException.
     */
    public void setProfileId(Integer profileId) { this.profileId = profileId; }

    public void setName(String name) { this.name = name; }

    public void setUserId(Integer userId) { this.userId = userId; }

    public void setRpsCount(int rpsCount) { this.rpsCount = rpsCount; }

    public void setServiceOrderCount(int serviceOrderCount) { this.serviceOrderCount = serviceOrderCount; }
}
