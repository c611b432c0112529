/*
 * Reads and writes the establishment settings row through the DAO from App's DatabaseHelper, and
 * turns it into JSON. getState() always returns an object, falling back to defaults, so callers
 * need no null check.
 */
package br.com.selrino.gestor.helpers;

import android.content.Context;

import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.model.EstablishmentSetting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SettingsHelper {

    private DatabaseHelper mDbHelper;

    public SettingsHelper(Context context) {
        mDbHelper = App.getDbHelper(context);
    }

    /**
     * Takes the first settings row. If there is none or the query throws, the finally block builds
     * a default object instead.
     */
    public EstablishmentSetting getState() {
        EstablishmentSetting settings = null;
        try {
            EstablishmentSetting establishmentSetting = mDbHelper.getSettingsDao().queryBuilder().queryForFirst();
            if(establishmentSetting!=null)
                settings = establishmentSetting;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (settings == null) {
                settings = new EstablishmentSetting(
                        0,
                        0D,
                        0,
                        0,
                        0,
                        1,
                        1,
                        1,
                        "",
                        "0",
                        "",
                        0,
                        ""
                );
            }
        }
        return settings;
    }

    public void saveState(EstablishmentSetting settings) {
        try {
            // Serialises the object form into its string column before saving so the two stay in
            // step. Any error is passed on to the caller as an unchecked exception.
            settings.setRpsAutomaticGenerate(new Gson().toJson(settings.getRpsAutomaticGenerateObject()));
            mDbHelper.getSettingsDao().createOrUpdate(settings);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getStateJson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(getState());
    }
}
