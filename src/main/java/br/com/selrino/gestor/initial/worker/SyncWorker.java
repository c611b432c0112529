/*
 * Runs one background synchronisation pass between the local database and the server for the
 * logged-in user. It sends local records and the last sync time, then applies the server's reply
 * to the database and stores the new sync time. Each run that fails adds one to a failure counter
 * kept in SyncSharedPreferences, and a success resets it to zero. When the counter reaches the
 * tolerance, a notification that opens the login screen is posted. Observers are held in one
 * static handler shared by all worker instances and are told at the end of every run, whatever the
 * outcome.
 */
package br.com.selrino.gestor.initial.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.SyncApi;
import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.login.LoginActivity;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.sync.AutomaticSyncData;
import br.com.selrino.gestor.model.dto.sync.AutomaticSyncResponse;
import br.com.selrino.gestor.observers.AutomaticSyncObserver;
import br.com.selrino.gestor.observers.Notification;
import br.com.selrino.gestor.observers.Observable;
import br.com.selrino.gestor.observers.ObserversHandler;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;

import retrofit2.Response;

public class SyncWorker extends Worker implements Observable<AutomaticSyncObserver> {

    /**
     * 30 * 1000 = 30000, which is thirty seconds on the same scale as ONE_SECOND.
     */
    public static final long INITIAL_DELAY = 30 * 1000L;
    public static final long ONE_SECOND = 1000L;
    public final static String UNIQUE_WORK_NAME = "automatic_sync";
    /**
     * Number of failed runs in a row that triggers the notification; the counter is only reset by
     * a successful response.
     */
    private static final int NON_SYNC_COUNTER_TOLERANCE = 30;
    private static final String CHANNEL_ID = "non_sync_channel_id";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static, so observers registered on the class outlive each worker instance and are kept
     * across runs.
     */
    private static ObserversHandler<AutomaticSyncObserver> syncObserversHandler = new ObserversHandler<>();

    public static ObserversHandler<AutomaticSyncObserver> getSyncObserversHandler() {
        return syncObserversHandler;
    }

    private Context mContext;
    private CurrentUserSharedPreferences mCurrentUserSharedPreferences;
    private SyncSharedPreferences mSyncSharedPreferences;
    private CashierHelper mCashierHelper;
    private SyncHelper mSyncHelper;

    /**
     * Builds fresh preference wrappers and helpers around the app's shared DatabaseHelper for this
     * worker instance.
     */
    public SyncWorker(Context context, WorkerParameters params) {
        super(context, params);
        mContext = context;

        DatabaseHelper dbHelper = App.getDbHelper(mContext);
        mCurrentUserSharedPreferences = new CurrentUserSharedPreferences(mContext);
        mSyncSharedPreferences = new SyncSharedPreferences(mContext);

        mCashierHelper = new CashierHelper(dbHelper);
        mSyncHelper = new SyncHelper(dbHelper);
    }

    @Override
    public Result doWork() {
        Log.i("SyncWork", "Start sync.");

        try {
            // Without a logged-in user or a stored last sync time the request is skipped entirely:
            // the counter is left unchanged and the run still ends through endSyncWork.
            if (mCurrentUserSharedPreferences.thereIsCurrentUser() && mSyncSharedPreferences.hasLastSync()) {
                final User currentUser = mCurrentUserSharedPreferences.getCurrentUser();

                SyncApi syncApi = ServiceFactory.createJumpSyncAdapter(SyncApi.class);

                // execute() makes the request synchronously on the worker's own background thread.
                // The server gets the user, establishment, app version, the user's service-order
                // and RPS counts, the last sync time and JSON arrays built from local records.
                Response<AutomaticSyncResponse> response = syncApi.automaticSyncSyncronous(currentUser.getUserId(),
                        mCurrentUserSharedPreferences.getCurrentEstablishment().getEstablishmentId(),
                        App.getVersionName(), currentUser.getServiceOrderCount(), currentUser.getRpsCount(),
                        mSyncSharedPreferences.getLastSync(), mSyncHelper.createNotSyncedServiceOrderJsonArray(),
                        mSyncHelper.createNotSyncedClientJsonArray(), mSyncHelper.createNotSyncedInvoiceJsonArray(),
                        mSyncHelper.createNotSyncedTransactionJsonArray(),
                        mSyncHelper.createSyncedServiceOrderJsonArray(), mSyncHelper.createSyncedInvoiceJsonArray(),
                        mSyncHelper.createSyncedTransactionJsonArray(),
                        mSyncHelper.createNotSyncedReservationJsonArray()).execute();

                if(response.isSuccessful()) {
                    // The counter is reset as soon as the response is successful, before the reply
                    // is applied. If processing then throws, the catch block counts that run as a
                    // single failure, starting again from 1.
                    emptyNonSyncCounter();
                    AutomaticSyncResponse automaticSyncResponse = response.body();
                    AutomaticSyncData automaticSyncData = automaticSyncResponse.getData();

                    String lastSync = automaticSyncData.getLastSync();
                    // The same lastSync is handed to the invoice, transaction and service-order
                    // processing. It is stored last, so a run that throws while applying the lists
                    // asks for them again.
                    mSyncHelper.updateAppVersion(automaticSyncData.getAppVersion());
                    mSyncHelper.updateEstablishmentAppPermission(automaticSyncData.getAppPermission());
                    mSyncHelper.processClientSyncData(automaticSyncData.getClients());
                    mSyncHelper.processInvoiceSyncData(automaticSyncData.getInvoices(), lastSync);
                    mSyncHelper.processTransactionSyncData(automaticSyncData.getTransactions(), lastSync);
                    mSyncHelper.processServiceOrderSyncData(automaticSyncData.getServiceOrders(), lastSync);
                    mSyncHelper.processReservationSyncData(automaticSyncData.getReservations());
                    mSyncHelper.updateCurrentCashier(automaticSyncData.getCashier(), mCashierHelper);
                    mSyncSharedPreferences.setLastSync(lastSync);
                } else {
                    // A response that is not successful counts as one failed run.
                    increaseNonSyncCounter();
                }
            }
        }
        catch (Exception e) {
            // Any exception, whether from the network call or from applying the reply, is
            // swallowed here and counted as one failure, so the run still finishes normally.
            increaseNonSyncCounter();
        }

        // Every path returns success, so WorkManager never schedules a retry for a failed run.
        return endSyncWork();
    }

    @Override
    public void addObserver(AutomaticSyncObserver observer) {
        syncObserversHandler.addObserver(observer);
    }

    @Override
    public void removeObserver(AutomaticSyncObserver observer) {
        syncObserversHandler.removeObserver(observer);
    }

    @Override
    public void notifyObservers(Notification<AutomaticSyncObserver> notification) {
        syncObserversHandler.notifyObservers(notification);
    }

    @Override
    public void clearObservers() {
        syncObserversHandler.clearObservers();
    }

    private Result endSyncWork() {
        Log.i("SyncWork", "End sync.");
        // Called on every run, including skipped and failed ones, so observers can react to each
        // run finishing.
        syncObserversHandler.notifyObservers(AutomaticSyncObserver::onSyncWorkerFinish);

        return Result.success();
    }

    private void sendNotification() {
        // Notification channels exist only from API 26 (Android O), so the channel is created only
        // there; older versions use the builder alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getString(R.string.channel_name);
            String description = mContext.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent notificationIntent = new Intent(mContext, LoginActivity.class);
        // Starts LoginActivity in a new task and clears any existing one when the notification is
        // tapped.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        // Auto-cancel removes the notification on tap. Only-alert-once means repeated posts under
        // the same id update it silently instead of sounding again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_sync)
                .setContentTitle(mContext.getString(R.string.title_notification))
                .setContentText(mContext.getString(R.string.content_notification))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

        // Reusing NOTIFICATION_ID replaces any earlier notification, so each failure past the
        // tolerance keeps a single notification rather than stacking new ones.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @SuppressWarnings("unused")
    private void cancelNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void increaseNonSyncCounter() {
        // Read, add one, write back. For example, a stored 29 becomes 30, and since 30 >= 30 the
        // notification is sent; every later failure, 31, 32 and so on, sends it again.
        int nonSyncCounter = mSyncSharedPreferences.getNonSyncCounter() + 1;
        mSyncSharedPreferences.setNonSyncCounter(nonSyncCounter);

        if (nonSyncCounter >= NON_SYNC_COUNTER_TOLERANCE) {
            sendNotification();
        }
    }

    private void emptyNonSyncCounter() {
        mSyncSharedPreferences.setNonSyncCounter(0);
    }
}
