package br.com.selrino.gestor.app;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.joda.time.DateTimeZone;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;

/**
 * The application. The build values (version, flavors, admin site, Cielo credentials) are read
 * from res/values/settings.xml, so every static getter needs the application to be created.
 */
public class App extends Application {

    private static App sInstance;
    private static DatabaseHelper sDbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sDbHelper = new DatabaseHelper(this);
        // Library manifests are not merged, so WorkManager's own initializer is not registered.
        WorkManager.initialize(this, new Configuration.Builder().build());
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * One DatabaseHelper shared by every screen.
     */
    public static DatabaseHelper getDbHelper(Context context) {
        if (sDbHelper == null) {
            sDbHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return sDbHelper;
    }

    /**
     * Closes the database and ends the app's process.
     */
    public static void close() {
        if (sDbHelper != null) {
            sDbHelper.close();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static DateTimeZone getDateTimeZone() {
        return DateTimeZone.forID("America/Sao_Paulo");
    }

    public static String getVersionName() {
        return sInstance.getString(R.string.settings_version_name);
    }

    public static int getVersionCode() {
        return sInstance.getResources().getInteger(R.integer.settings_version_code);
    }

    public static String getAppVersion() {
        return sInstance.getString(R.string.app_version, getVersionName());
    }

    public static String getLioFlavor() {
        return sInstance.getString(R.string.settings_lio_flavor);
    }

    public static String getLioBitechFlavor() {
        return sInstance.getString(R.string.settings_lio_bitech_flavor);
    }

    public static String getAdminWebSite() {
        return sInstance.getString(R.string.settings_admin_web_site);
    }

    public static String getMarketUri() {
        return "market://details?id=" + sInstance.getPackageName();
    }

    public static String getTokenCieloClientID() {
        return sInstance.getString(R.string.settings_cielo_client_id);
    }

    public static String getTokenCielo() {
        return sInstance.getString(R.string.settings_cielo_access_token);
    }
}
