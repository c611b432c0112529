/*
 * Keeps the signed-in user's working state in two stores. Small flags and ids (card, scanned
 * plate, service order, cashier ids, payment toggles) go in a private SharedPreferences file named
 * "user". The User, Cashier, Session, Establishment and AppVersion rows live in the database
 * reached through DatabaseHelper. Every setter writes through the one Editor created in the
 * constructor; some use commit, which writes synchronously, and others use apply, which writes in
 * the background. login keeps at most one User row, and the database getters treat the first
 * matching row as the current one.
 */
package br.com.selrino.gestor.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumProfile;
import br.com.selrino.gestor.model.AppVersion;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class CurrentUserSharedPreferences {

    /**
     * Values stored under CLIENT_IS_CREATED by setClientCreated: thereIsClientCreated accepts
     * either 1 or 2, thereIsClientCreatedWithVehicle only 2, and any other value, including the
     * default 0, counts as no client.
     */
    public static final int CLIENT_IS_CREATED_NO_VEHICLE = 1;
    public static final int CLIENT_IS_CREATED_VEHICLE = 2;
    /**
     * Plain int unlike the Integer action codes below, but checkUserPermission compares all of
     * them against an int, so each comparison unboxes to a numeric check.
     */
    public static final int ADVANCE_PAYMENT_ACTION = 9;
    public static final String CURRENT_CLIENT_ID = "CURRENT_CLIENT_ID";
    public static final String PAYMENT_METHOD_NAME = "PAYMENT_METHOD_NAME";
    public static final String AUTOMATIC_BUDGET_SHARING = "AUTOMATIC_BUDGET_SHARING";
    public static final String RECEIPT_SHARED = "RECEIPT_SHARED";
    public static final String DEACTIVATE_AUTO_MONEY_PAYMENT = "DEACTIVATE_AUTO_MONEY_PAYMENT";
    public static final String UPDATE_APP_VERSION = "UPDATE_APP_VERSION";
    public static final String USER = "user";
    /**
     * Action codes passed to checkUserPermission; only CANCEL, CHANGE, DELETE_SERVICE,
     * EDIT_SERVICE and ADVANCE_PAYMENT are refused to operators, so PAY, CREATE, MENU and
     * SEE_FINANCIAL stay allowed for them.
     */
    public static final Integer CANCEL_ACTION = 1;
    public static final Integer CHANGE_ACTION = 2;
    public static final Integer PAY_ACTION = 3;
    public static final Integer CREATE_ACTION = 4;
    public static final Integer MENU_ACTION = 6;
    public static final Integer DELETE_SERVICE_ACTION = 5;
    public static final Integer SEE_FINANCIAL_ACTION = 7;
    public static final Integer EDIT_SERVICE_ACTION = 8;
    private final String EMAIL_HISTORY = "email_history";
    private final String PASSWORD_HISTORY = "password_history";
    private final String CURRENT_CARD = "current_card";
    private final String SCANNER_RESULT = "scanner_result";
    private final String CURRENT_SERVICE_ORDER = "current_service_order";
    private final String CURRENT_SERVICE_ORDER_ID = "CURRENT_SERVICE_ORDER_ID";
    private final String CURRENT_TRANSACTION = "current_transaction";
    private final String CURRENT_CLOSED_CASHIER = "current_closed_cashier";
    private final String CURRENT_OPENED_CASHIER = "current_opened_cashier";
    private final String CLIENT_IS_CREATED = "client_is_created";
    private final String CREATED_CLIENT_ID = "created_client_id";
    private final String CAMERA_WITH_FLASH = "camera_with_flash";
    private final String VISIBLE_OPTION = "visible_option";
    /**
     * Sentinel for no card: a real card number 0 cannot be told apart from no card, because
     * thereIsCurrentCard compares the stored value with it.
     */
    private final Integer NO_CARD = 0;
    /**
     * Default for every string getter, so a missing key and a stored empty string read the same.
     */
    private final String EMPTY = "";
    private static final String ADVANCE_PAYMENT = "advance_payment";
    private static final String PAID_VEHICLE = "paid_vehicle";
    private static final String SERVICE_ORDER_CANCELED = "service_order_canceled";
    private SharedPreferences mSharedPreferences;
    /**
     * Single editor shared by all setters; pending puts from one setter are written by whichever
     * commit or apply runs next.
     */
    private SharedPreferences.Editor mEditor;
    private DatabaseHelper mDbHelper;
    private User mUser;
    private Establishment mEstablishment;
    private PrinterSharedPreferences mPrinterSharedPreferences;

    /**
     * Opens the private "user" preferences file and creates the shared editor once, so every later
     * read and write uses the same file.
     */
    public CurrentUserSharedPreferences(Context context) {
        this.mSharedPreferences =
                context.getSharedPreferences(USER, Context.MODE_PRIVATE);

        this.mEditor = mSharedPreferences.edit();
        mPrinterSharedPreferences = new PrinterSharedPreferences(context);
        mDbHelper = App.getDbHelper(context);
    }

    /**
     * Returns false for a null user or any SQLException. Clearing the table before create leaves
     * at most this one User row, which getCurrentUser then finds first. If create fails after the
     * clear, the table stays empty and no user is current. Jump adapters are refreshed only after
     * a successful insert.
     */
    public Boolean login(User user) {
        if (user != null) {
            try {
                TableUtils.clearTable(mDbHelper.getConnectionSource(), User.class);
                mDbHelper.getUserDao().create(user);
                ServiceFactory.refreshJumpAdapters();
            } catch (SQLException exception) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Clears the database tables and the last printer, resets the card to NO_CARD and drops the
     * scanner result. The closing commit writes anything still pending in the shared editor
     * synchronously.
     */
    public void logout() {
        mDbHelper.clearTables();
        mPrinterSharedPreferences.clearLastPrinter();
        clearCurrentCard();
        clearScannerResult();
        this.mEditor.commit();
    }

    /**
     * Returns the same Session object on success, or null after printing the stack trace when the
     * insert fails.
     */
    public Session openSession(Session session) {
        try {
            mDbHelper.getSessionDao().create(session);
            return session;
        } catch (SQLException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Update failures are only printed; the caller gets no signal that the session row was not
     * saved.
     */
    public void closeSession(Session session) {
        try {
            mDbHelper.getSessionDao().update(session);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Without a current user the answer is false. Operators are refused the five actions listed:
     * for example, action 3 (PAY) returns true and action 1 (CANCEL) returns false. Valets are
     * refused every action, and every other profile is allowed everything.
     */
    public Boolean checkUserPermission(int action) {
        Boolean permission = false;
        User user = this.getCurrentUser();

        if (user != null) {
            Integer userProfile = user.getProfileId();

            if (userProfile.equals(EnumProfile.OPERATOR.getValue())) {
                permission = !(action == CANCEL_ACTION
                        || action == CHANGE_ACTION
                        || action == DELETE_SERVICE_ACTION
                        || action == EDIT_SERVICE_ACTION || action == ADVANCE_PAYMENT_ACTION);
            } else if (userProfile.equals(EnumProfile.VALET.getValue())) {
                permission = false;
            } else {
                permission = true;
            }
        }

        return permission;
    }

    /**
     * True only when a cashier row exists and it is not closed.
     */
    public Boolean checkCashierPermission() {
        Cashier cashier = this.getCurrentCashier();
        return cashier != null && !cashier.isClosed();
    }

    public Boolean thereIsCurrentUser() {
        return this.getCurrentUser() != null;
    }

    public Boolean thereIsCurrentCard() {
        return this.mSharedPreferences.getInt(CURRENT_CARD, NO_CARD) != NO_CARD;
    }

    /**
     * Counts cashier rows whether open or closed, so this can be true while checkCashierPermission
     * is false; a query error reads as no cashier.
     */
    public Boolean thereIsCurrentCashier() {
        try {
            return this.mDbHelper.getCashierDao().countOf() > 0;
        } catch (SQLException exception) {
            return false;
        }
    }

    public Boolean thereIsCameraWithFlash() {
        return this.mSharedPreferences.getBoolean(CAMERA_WITH_FLASH, false);
    }

    /**
     * Any exception while reading the stored type, for example a non-int value under the key,
     * leaves the result false.
     */
    public boolean thereIsClientCreated(){
        boolean exist = false;
        try {
            if (this.mSharedPreferences.getInt(CLIENT_IS_CREATED, 0) == CLIENT_IS_CREATED_NO_VEHICLE
                    || this.mSharedPreferences.getInt(CLIENT_IS_CREATED, 0) == CLIENT_IS_CREATED_VEHICLE) {
                exist = true;
            }
        }catch (Exception e){

        }

        return exist;
    }

    public boolean thereIsClientCreatedWithVehicle(){
        boolean exist = false;
        try {
            if (this.mSharedPreferences.getInt(CLIENT_IS_CREATED, 0) == CLIENT_IS_CREATED_VEHICLE) {
                exist = true;
            }
        }catch (Exception e){

        }
        return exist;
    }

    /**
     * Written with commit, so the card number is on disk before the method returns.
     */
    public void setCurrentCard(Integer card) {
        this.mEditor.putInt(CURRENT_CARD, card);
        this.mEditor.commit();
    }

    /**
     * Written with apply: the value is visible to getters at once, while the disk write happens in
     * the background.
     */
    public void setScannerResult(String plate) {
        this.mEditor.putString(SCANNER_RESULT, plate);
        this.mEditor.apply();
    }

    /**
     * Stores 0 rather than removing the key, so getCurrentCard returns NO_CARD and
     * thereIsCurrentCard is false.
     */
    public void clearCurrentCard() {
        this.mEditor.putInt(CURRENT_CARD, this.NO_CARD);
        this.mEditor.commit();
    }

    public void clearScannerResult() {
        this.mEditor.remove(SCANNER_RESULT);
        this.mEditor.apply();
    }

    public void setNotVisible() {
        this.mEditor.putBoolean(VISIBLE_OPTION, false);
        this.mEditor.commit();
    }

    public void setVisible() {
        this.mEditor.putBoolean(VISIBLE_OPTION, true);
        this.mEditor.commit();
    }

    public void setCameraWithNoFlash() {
        this.mEditor.putBoolean(CAMERA_WITH_FLASH, false);
        this.mEditor.commit();
    }

    public void setCameraWithFlash() {
        this.mEditor.putBoolean(CAMERA_WITH_FLASH, true);
        this.mEditor.commit();
    }

    public void setLastEmail(String email) {
        this.mEditor.putString(EMAIL_HISTORY, email);
        this.mEditor.commit();
    }

    /**
     * All three values go out in one apply, so the id, plate and payment method name change
     * together; clearCurrentServiceOrderPlate removes the same three keys.
     */
    public void setCurrentServiceOrderPlate(String serviceOrderId, String plate, String paymentMethodName) {
        this.mEditor.putString(CURRENT_SERVICE_ORDER_ID, serviceOrderId);
        this.mEditor.putString(CURRENT_SERVICE_ORDER, plate);
        this.mEditor.putString(PAYMENT_METHOD_NAME, paymentMethodName);
        this.mEditor.apply();
    }

    public void clearCurrentServiceOrderPlate() {
        this.mEditor.remove(CURRENT_SERVICE_ORDER_ID);
        this.mEditor.remove(CURRENT_SERVICE_ORDER);
        this.mEditor.remove(PAYMENT_METHOD_NAME);
        this.mEditor.apply();
    }

    public void clearCurrentTransaction() {
        this.mEditor.remove(CURRENT_TRANSACTION);
        this.mEditor.apply();
    }

    public void clearCurrentClosedCashier() {
        this.mEditor.remove(CURRENT_CLOSED_CASHIER);
        this.mEditor.apply();
    }

    public void clearCurrentOpenedCashier() {
        this.mEditor.remove(CURRENT_OPENED_CASHIER);
        this.mEditor.apply();
    }

    public void setCurrentTransaction(String tid) {
        this.mEditor.putString(CURRENT_TRANSACTION, tid);
        this.mEditor.apply();
    }

    public void setCurrentClosedCashier(String cashierId) {
        this.mEditor.putString(CURRENT_CLOSED_CASHIER, cashierId);
        this.mEditor.apply();
    }

    public void setCurrentOpenedCashier(String cashierId) {
        this.mEditor.putString(CURRENT_OPENED_CASHIER, cashierId);
        this.mEditor.apply();
    }

    /**
     * createdClientType should be CLIENT_IS_CREATED_NO_VEHICLE or CLIENT_IS_CREATED_VEHICLE for
     * the thereIsClientCreated checks to see a client.
     */
    public void setClientCreated(String clientId, int createdClientType){
        this.mEditor.putString(CREATED_CLIENT_ID, clientId);
        this.mEditor.putInt(CLIENT_IS_CREATED, createdClientType);
        this.mEditor.apply();
    }

    public void setLastPassword(String password) {
        this.mEditor.putString(PASSWORD_HISTORY, password);
        this.mEditor.commit();
    }

    /**
     * Stores an empty string instead of removing the key; getLastPassword returns "" in both
     * cases.
     */
    public void clearLastPassword() {
        this.mEditor.putString(PASSWORD_HISTORY, "");
        this.mEditor.commit();
    }

    /**
     * Resets mUser first so a failed query returns null instead of a user from an earlier call. It
     * takes the first row whose userId is not null.
     */
    public User getCurrentUser() {
        this.mUser = null;
        try {
            this.mUser = mDbHelper.getUserDao().queryBuilder().where().isNotNull("userId").queryForFirst();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return this.mUser;
    }

    /**
     * First cashier row with a non-null cashierId, or null if none exists or the query fails; its
     * closed state is not checked here.
     */
    public Cashier getCurrentCashier() {
        Cashier cashier = null;
        try {
            cashier = mDbHelper.getCashierDao().queryBuilder().where().isNotNull("cashierId").queryForFirst();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return cashier;
    }

    /**
     * Raw query whose row mapper keeps only the first column, the access token, of users whose
     * userId is not 0. getFirstResult yields null when no such row exists; a SQLException also
     * leaves null.
     */
    public String getCurrentToken() {
        String token = null;
        try {
            GenericRawResults genericRawResults = mDbHelper.getUserDao().queryRaw(" select accessToken from users where userId !=  0 ", (columnNames, resultColumns) -> resultColumns[0], new String[0]);
            token = (String) genericRawResults.getFirstResult();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return token;
    }

    /**
     * The establishment table is read only when a current user exists. It takes the first row; an
     * empty table throws from get(0), which is caught, and the method returns null.
     */
    public Establishment getCurrentEstablishment() {
        this.mEstablishment = null;
        this.mUser = this.getCurrentUser();
        if (this.mUser != null) {
            try {
                this.mEstablishment = mDbHelper.getEstablishmentDao().queryForAll().get(0);
            } catch (Exception exception) {
                return this.mEstablishment;
            }
        }
        return this.mEstablishment;
    }

    /**
     * An empty version table makes get(0) throw; the catch then leaves null as the result.
     */
    public AppVersion getCurrentVersion() {
        AppVersion version = null;
        try {
            List<AppVersion> versions = mDbHelper.getVersionDao().queryForAll();
            version = versions.get(0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return version;
    }

    /**
     * First session row with a non-null sessionId, whether or not closeSession has updated it.
     */
    public Session getCurrentSession() {
        Session session = null;
        try {
            session = mDbHelper.getSessionDao().queryBuilder().where().isNotNull("sessionId").queryForFirst();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return session;
    }

    public Integer getCurrentCard() {
        return this.mSharedPreferences.getInt(CURRENT_CARD, this.NO_CARD);
    }

    public String getScannerResult() {
        return this.mSharedPreferences.getString(SCANNER_RESULT, this.EMPTY);
    }

    /**
     * Defaults to true, so the option counts as visible until setNotVisible runs.
     */
    public Boolean getVisible() {
        return this.mSharedPreferences.getBoolean(VISIBLE_OPTION, true);
    }

    public String getLastEmail() {
        return this.mSharedPreferences.getString(EMAIL_HISTORY, this.EMPTY);
    }

    public String getLastPassword() {
        return this.mSharedPreferences.getString(PASSWORD_HISTORY, this.EMPTY);
    }

    public String getCurrentServiceOrderId() {
        return this.mSharedPreferences.getString(CURRENT_SERVICE_ORDER_ID, this.EMPTY);
    }

    public String getCurrentServiceOrderPlate() {
        return this.mSharedPreferences.getString(CURRENT_SERVICE_ORDER, this.EMPTY);
    }

    public String getPaymentMethodName() {
        return this.mSharedPreferences.getString(PAYMENT_METHOD_NAME, this.EMPTY);
    }

    public String getCurrentTransaction() {
        return this.mSharedPreferences.getString(CURRENT_TRANSACTION, this.EMPTY);
    }

    public String getCurrentClosedCashier() {
        return this.mSharedPreferences.getString(CURRENT_CLOSED_CASHIER, this.EMPTY);
    }

    public String getCurrentOpenedCashier() {
        return this.mSharedPreferences.getString(CURRENT_OPENED_CASHIER, this.EMPTY);
    }

    public PrinterSharedPreferences getPrinterSharedPreferences() {
        return this.mPrinterSharedPreferences;
    }

    public String getCurrentClientId() {
        return this.mSharedPreferences.getString(CREATED_CLIENT_ID, this.EMPTY);
    }

    public void setPaidVehicle(boolean alreadyPaid){
        this.mEditor.putBoolean(PAID_VEHICLE, alreadyPaid);
        this.mEditor.apply();
    }

    public boolean getPaidVehicle(){
        return this.mSharedPreferences.getBoolean(PAID_VEHICLE, false);
    }

    /**
     * Writes false rather than removing the key, which getPaidVehicle reads the same as never set.
     */
    public void clearPaidVehicle(){
        this.mEditor.putBoolean(PAID_VEHICLE, false);
        this.mEditor.apply();
    }

    public void setServiceOrderCanceled(boolean cancelled){
        this.mEditor.putBoolean(SERVICE_ORDER_CANCELED, cancelled);
        this.mEditor.apply();
    }

    public boolean getServiceOrderCanceled(){
        return this.mSharedPreferences.getBoolean(SERVICE_ORDER_CANCELED, false);
    }

    public void clearServiceOrderCanceled(){
        this.mEditor.putBoolean(SERVICE_ORDER_CANCELED, false);
        this.mEditor.apply();
    }

    public void setClient(String clientId){
        this.mEditor.putString(CURRENT_CLIENT_ID, clientId);
        this.mEditor.apply();
    }

    public String getClient(){
        return this.mSharedPreferences.getString(CURRENT_CLIENT_ID, this.EMPTY);
    }

    /**
     * Writes an empty string rather than removing the key; getClient returns "" either way.
     */
    public void clearClient(){
        this.mEditor.putString(CURRENT_CLIENT_ID, this.EMPTY);
        this.mEditor.apply();
    }

    /**
     * Unlike the other payment toggles, this one uses commit, so the flag is on disk before
     * returning.
     */
    public void setAdvancePayment(boolean advancePayment){
        this.mEditor.putBoolean(ADVANCE_PAYMENT, advancePayment);
        this.mEditor.commit();
    }

    public boolean isAdvancePayment(){
        return this.mSharedPreferences.getBoolean(ADVANCE_PAYMENT, false);
    }

    public void setDeactivateAutoMoneyPayment(boolean deactivateAutoMoneyPayment){
        this.mEditor.putBoolean(DEACTIVATE_AUTO_MONEY_PAYMENT, deactivateAutoMoneyPayment);
        this.mEditor.apply();
    }

    public boolean isDeactivateAutoMoneyPayment(){
        return this.mSharedPreferences.getBoolean(DEACTIVATE_AUTO_MONEY_PAYMENT, false);
    }

    public void setAutomaticBudgetSharing(boolean active){
        this.mEditor.putBoolean(AUTOMATIC_BUDGET_SHARING, active);
        this.mEditor.apply();
    }

    public boolean isAutomaticBudgetSharing(){
        return mSharedPreferences.getBoolean(AUTOMATIC_BUDGET_SHARING, false);
    }

    public void setReceiptShared(boolean active){
        this.mEditor.putBoolean(RECEIPT_SHARED, active);
        this.mEditor.apply();
    }

    public boolean isReceiptShared(){
        return mSharedPreferences.getBoolean(RECEIPT_SHARED, false);
    }

    public void setUpdateAppVersion(boolean active){
        this.mEditor.putBoolean(UPDATE_APP_VERSION, active);
        this.mEditor.apply();
    }

    /**
     * Defaults to true, so the app counts as updated until setUpdateAppVersion(false) is written
     * under the same key.
     */
    public boolean isAppUpdated(){
        return mSharedPreferences.getBoolean(UPDATE_APP_VERSION, true);
    }
}
