/*
 * Manages the app's local SQLite database through OrmLite: it creates the schema for 23 model
 * classes, migrates older schemas step by step, and hands out lazily cached DAOs that other code
 * uses to read and write the models. A fresh install goes through onCreate to createTables. An
 * existing install goes through onUpgrade, which runs a chain of updateXToYBd methods chosen by
 * the stored version, or, for an upgrade from version 20, drops every table and rebuilds through
 * updateToNewVersion. The migration methods reach the tables through the same DAO getters, so the
 * cached DAO fields are shared by migrations, outside callers and close, which resets them. Before
 * that full rebuild, the old schema's user id is saved in sync shared preferences so it outlives
 * the dropped tables.
 */
package br.com.selrino.gestor.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.AppVersion;
import br.com.selrino.gestor.model.Card;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.CostCenter;
import br.com.selrino.gestor.model.Covenant;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.ItemPrice;
import br.com.selrino.gestor.model.ItemSpecialPrice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Price;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.SpecialPrice;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    /**
     * Log tag used by deleteOldTables; the other log calls in this class use the class name
     * instead.
     */
    private final static String TAG = "TAG";
    /**
     * File name of the database on the device; opening under a different name gives a new, empty
     * file, and onCreate runs for it.
     */
    private static final String DATABASE_NAME = "jump_park_gestor.db";
    /**
     * SQLiteOpenHelper compares this schema version with the one stored in the file. A higher
     * value here triggers onUpgrade with the stored number as oldVersion. Every migration chain
     * there ends at update30To31Bd, so raising this value needs a matching step appended to each
     * chain.
     */
    private static final int DATABASE_VERSION = 31;
    /**
     * Used only by updateToNewVersion, to keep the old user id across the full rebuild.
     */
    private SyncSharedPreferences mSyncSharedPreferences;
    /**
     * Each DAO field starts null and is filled by the first call to its getter. It is then reused
     * until close sets it back to null.
     */
    private Dao<Establishment, Integer> EstablishmentDao = null;
    private Dao<Client, Integer> ClientDao = null;
    private Dao<ServiceOrder, Integer> ServiceOrderDao = null;
    private Dao<Session, Integer> SessionDao = null;
    private Dao<Service, Integer> ServiceDao = null;
    private Dao<User, Integer> UserDao = null;
    private Dao<Card, Integer> CardDao = null;
    private Dao<Invoice, Integer> InvoiceDao = null;
    private Dao<Transaction, Integer> TransactionDao = null;
    /**
     * Holds the Vehicle DAO returned by getVehicleDao.
     */
    private Dao<Vehicle, Integer> PlateDao = null;
    /**
     * Holds the EstablishmentSetting DAO returned by getSettingsDao.
     */
    private Dao<EstablishmentSetting, Integer> ConfiguracaoDao = null;
    private Dao<Account, Integer> AccountDao = null;
    private Dao<PaymentMethod, Integer> PaymentMethodDao = null;
    private Dao<Price, Integer> PriceDao = null;
    private Dao<ItemPrice, Integer> ItemPriceDao = null;
    private Dao<SpecialPrice, Integer> SpecialPriceDao = null;
    private Dao<ItemSpecialPrice, Integer> ItemSpecialPriceDao = null;
    /**
     * Holds the AppVersion DAO returned by getVersionDao.
     */
    private Dao<AppVersion, Integer> VersionDao = null;
    private Dao<Category, Integer> CategoryDao = null;
    private Dao<CostCenter, Integer> CostCenterDao = null;
    private Dao<Cashier, Integer> CashierDao = null;
    private Dao<Reservation, Integer> ReservationDao = null;

    public DatabaseHelper(Context context) {
        // The raw resource supplies OrmLite's table configuration for the mapped classes. The
        // version passed here decides whether onCreate or onUpgrade runs when the file is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

        // Created in the constructor so that updateToNewVersion can write preferences during
        // onUpgrade, which receives no Context.
        mSyncSharedPreferences = new SyncSharedPreferences(context);

    }

    /**
     * Runs when the file has no schema yet and builds every mapped table at the current version,
     * so no migration step runs on a fresh install. An android.database.SQLException reaching the
     * catch is logged and rethrown as a RuntimeException, which aborts the open. OrmLite's
     * java.sql.SQLException is caught and printed inside createTables and never reaches this
     * catch.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {

            Log.i(DatabaseHelper.class.getName(), "onCreate");

            createTables();

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't createJumpAdapter database", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Each if tests one exact oldVersion, so at most one branch runs per upgrade, and that branch
     * replays every later step in order. Example: a file at version 28 opened with version 31 runs
     * update28To29Bd (prePaid), update29To30Bd (entryDateTimeUpdated, comments) and update30To31Bd
     * (pathLogo). An exception from any step is logged and rethrown as a RuntimeException, so the
     * open fails before SQLiteOpenHelper stores the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");

            /*
                oldVersion define a partir de qual versão eu tenho que atualizar;
                cada caso aplica em sequência as migrações seguintes até a versão atual.
             */

            if (oldVersion == 30 && newVersion >= 31) {
                // A file at version 30 needs only the last step.
                update30To31Bd();
            }
            if (oldVersion == 29 && newVersion >= 30) {
                update29To30Bd();
                update30To31Bd();
            }

            if (oldVersion == 28 && newVersion >= 29) {
                update28To29Bd();
                update29To30Bd();
                update30To31Bd();

            }
            if (oldVersion == 27 && newVersion >= 28) {
                update27To28Bd();
                update28To29Bd();
                update29To30Bd();
                update30To31Bd();

            }

            if (oldVersion == 26 && newVersion >= 27) {
                update26To27Bd();
                update27To28Bd();
                update28To29Bd();
                update29To30Bd();
                update30To31Bd();

            }


            /*
            atualiza para a nova versao do app, apaga os bancos antigos, e recria todas tables.
             */


            if (oldVersion == 20 && newVersion >= 26) {

                // A version-20 file is not migrated: its old user id is saved, then everything is
                // dropped and recreated empty. None of the step methods above run afterwards,
                // because createTables builds the tables straight from the current mapped classes.
                updateToNewVersion(sqLiteDatabase);

            }

        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Pattern shared by every DAO getter below. The first call asks OrmLite's getDao for the class
     * and caches the result in the field; later calls return the cached DAO. If getDao throws
     * java.sql.SQLException, the trace is printed, the field stays null and null is returned, so
     * callers can get null and the next call tries again.
     */
    public Dao<Establishment, Integer> getEstablishmentDao() throws SQLException {
        if (EstablishmentDao == null) {
            try {
                EstablishmentDao = getDao(Establishment.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return EstablishmentDao;
    }

    public Dao<Client, Integer> getClientDao() throws SQLException {
        if (ClientDao == null) {
            try {
                ClientDao = getDao(Client.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ClientDao;
    }

    public Dao<ServiceOrder, Integer> getServiceOrderDao() throws SQLException {
        if (ServiceOrderDao == null) {
            try {
                ServiceOrderDao = getDao(ServiceOrder.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ServiceOrderDao;
    }

    public Dao<Session, Integer> getSessionDao() throws SQLException {
        if (SessionDao == null) {
            try {
                SessionDao = getDao(Session.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return SessionDao;
    }

    /**
     * Backed by the field named PlateDao. update27To28Bd calls this getter both before and after
     * dropping the vehicles table and gets the same cached DAO each time.
     */
    public Dao<Vehicle, Integer> getVehicleDao() throws SQLException {
        if (PlateDao == null) {
            try {
                PlateDao = getDao(Vehicle.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return PlateDao;
    }

    public Dao<Service, Integer> getServiceDao() throws SQLException {
        if (ServiceDao == null) {
            try {
                ServiceDao = getDao(Service.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ServiceDao;
    }

    public Dao<User, Integer> getUserDao() throws SQLException {
        if (UserDao == null) {
            try {
                UserDao = getDao(User.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return UserDao;
    }

    public Dao<Card, Integer> getCardDao() throws SQLException {
        if (CardDao == null) {
            try {
                CardDao = getDao(Card.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return CardDao;
    }

    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        if (CategoryDao == null) {
            try {
                CategoryDao = getDao(Category.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return CategoryDao;
    }

    public Dao<CostCenter, Integer> getCostCenterDao() throws SQLException {
        if (CostCenterDao == null) {
            try {
                CostCenterDao = getDao(CostCenter.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return CostCenterDao;
    }

    public Dao<AppVersion, Integer> getVersionDao() throws SQLException {
        if (VersionDao == null) {
            try {
                VersionDao = getDao(AppVersion.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return VersionDao;
    }

    public Dao<Invoice, Integer> getInvoiceDao() throws SQLException {
        if (InvoiceDao == null) {
            try {
                InvoiceDao = getDao(Invoice.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return InvoiceDao;
    }

    public Dao<Transaction, Integer> getTransactionDao() throws SQLException {
        if (TransactionDao == null) {
            try {
                TransactionDao = getDao(Transaction.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return TransactionDao;
    }

    /**
     * Backed by ConfiguracaoDao. The 27-to-28 and 30-to-31 migrations use it only as a handle for
     * raw ALTER statements on establishment_settings.
     */
    public Dao<EstablishmentSetting, Integer> getSettingsDao() throws SQLException {
        if (ConfiguracaoDao == null) {
            try {
                ConfiguracaoDao = getDao(EstablishmentSetting.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ConfiguracaoDao;
    }

    public Dao<Account, Integer> getAccountDao() throws SQLException {
        if (AccountDao == null) {
            try {
                AccountDao = getDao(Account.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return AccountDao;
    }

    public Dao<PaymentMethod, Integer> getPaymentMethodDao() throws SQLException {
        if (PaymentMethodDao == null) {
            try {
                PaymentMethodDao = getDao(PaymentMethod.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return PaymentMethodDao;
    }

    public Dao<Price, Integer> getPriceDao() throws SQLException {
        if (PriceDao == null) {
            try {
                PriceDao = getDao(Price.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return PriceDao;
    }

    public Dao<ItemPrice, Integer> getItemPriceDao() throws SQLException {
        if (ItemPriceDao == null) {
            try {
                ItemPriceDao = getDao(ItemPrice.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ItemPriceDao;
    }

    public Dao<SpecialPrice, Integer> getSpecialPriceDao() throws SQLException {
        if (SpecialPriceDao == null) {
            try {
                SpecialPriceDao = getDao(SpecialPrice.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return SpecialPriceDao;
    }

    public Dao<ItemSpecialPrice, Integer> getItemSpecialPriceDao() throws SQLException {
        if (ItemSpecialPriceDao == null) {
            try {
                ItemSpecialPriceDao = getDao(ItemSpecialPrice.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ItemSpecialPriceDao;
    }

    public Dao<Cashier, Integer> getCashierDao() throws SQLException {
        if (CashierDao == null) {
            try {
                CashierDao = getDao(Cashier.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return CashierDao;
    }

    /**
     * Same lazy pattern as the other getters, but declared with SQLiteException. No migration in
     * this class uses it; update27To28Bd creates the reservations table through TableUtils.
     */
    public Dao<Reservation, Integer> getReservationDao() throws SQLiteException {
        if (ReservationDao == null) {
            try {
                ReservationDao = getDao(Reservation.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return ReservationDao;
    }


    /**
     * super.close releases the helper's connection first. Then each cached DAO has its object
     * cache cleared and its field reset to null, so a getter called later asks getDao again
     * instead of reusing the old instance.
     */
    @Override
    public void close() {
        super.close();
        if (EstablishmentDao != null) {
            EstablishmentDao.clearObjectCache();
            EstablishmentDao = null;
        }
        if (ClientDao != null) {
            ClientDao.clearObjectCache();
            ClientDao = null;
        }
        if (PlateDao != null) {
            PlateDao.clearObjectCache();
            PlateDao = null;
        }
        if (ServiceDao != null) {
            ServiceDao.clearObjectCache();
            ServiceDao = null;
        }
        if (UserDao != null) {
            UserDao.clearObjectCache();
            UserDao = null;
        }
        if (ServiceOrderDao != null) {
            ServiceOrderDao.clearObjectCache();
            ServiceOrderDao = null;
        }
        if (SessionDao != null) {
            SessionDao.clearObjectCache();
            SessionDao = null;
        }
        if (InvoiceDao != null) {
            InvoiceDao.clearObjectCache();
            InvoiceDao = null;
        }
        if (CardDao != null) {
            CardDao.clearObjectCache();
            CardDao = null;
        }
        if (VersionDao != null) {
            VersionDao.clearObjectCache();
            VersionDao = null;
        }
        if (TransactionDao != null) {
            TransactionDao.clearObjectCache();
            TransactionDao = null;
        }
        if (ConfiguracaoDao != null) {
            ConfiguracaoDao.clearObjectCache();
            ConfiguracaoDao = null;
        }
        if (PriceDao != null) {
            PriceDao.clearObjectCache();
            PriceDao = null;
        }
        if (PaymentMethodDao != null) {
            PaymentMethodDao.clearObjectCache();
            PaymentMethodDao = null;
        }
        if (ItemPriceDao != null) {
            ItemPriceDao.clearObjectCache();
            ItemPriceDao = null;
        }
        if (SpecialPriceDao != null) {
            SpecialPriceDao.clearObjectCache();
            SpecialPriceDao = null;
        }
        if (ItemSpecialPriceDao != null) {
            ItemSpecialPriceDao.clearObjectCache();
            ItemSpecialPriceDao = null;
        }
        if (CashierDao != null) {
            CashierDao.clearObjectCache();
            CashierDao = null;
        }
        if (CategoryDao != null) {
            CategoryDao.clearObjectCache();
            CategoryDao = null;
        }
        if (CostCenterDao != null) {
            CostCenterDao.clearObjectCache();
            CostCenterDao = null;
        }
        if (AccountDao != null) {
            AccountDao.clearObjectCache();
            AccountDao = null;
        }
        if (ReservationDao != null) {
            ReservationDao.clearObjectCache();
            ReservationDao = null;
        }

    }

    /**
     * Deletes every row but keeps the table definitions, for the same 23 classes as createTables,
     * including Covenant, which has no getter here. All calls share one try, so the first failure
     * prints its trace and leaves the rest of the list uncleared.
     */
    public void clearTables() {
        try {
            TableUtils.clearTable(connectionSource, Account.class);
            TableUtils.clearTable(connectionSource, AppVersion.class);
            TableUtils.clearTable(connectionSource, Card.class);
            TableUtils.clearTable(connectionSource, Cashier.class);
            TableUtils.clearTable(connectionSource, Category.class);
            TableUtils.clearTable(connectionSource, Client.class);
            TableUtils.clearTable(connectionSource, Covenant.class);
            TableUtils.clearTable(connectionSource, CostCenter.class);
            TableUtils.clearTable(connectionSource, EstablishmentSetting.class);
            TableUtils.clearTable(connectionSource, Establishment.class);
            TableUtils.clearTable(connectionSource, Invoice.class);
            TableUtils.clearTable(connectionSource, ItemPrice.class);
            TableUtils.clearTable(connectionSource, ItemSpecialPrice.class);
            TableUtils.clearTable(connectionSource, PaymentMethod.class);
            TableUtils.clearTable(connectionSource, Price.class);
            TableUtils.clearTable(connectionSource, ServiceOrder.class);
            TableUtils.clearTable(connectionSource, Service.class);
            TableUtils.clearTable(connectionSource, Session.class);
            TableUtils.clearTable(connectionSource, SpecialPrice.class);
            TableUtils.clearTable(connectionSource, Transaction.class);
            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, Vehicle.class);
            TableUtils.clearTable(connectionSource, Reservation.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one table per mapped class. The list matches clearTables and deleteTables, so a new
     * model class belongs in all three. createTable, unlike the if-not-exists variant, raises an
     * error for a table that already exists, and the shared try then skips every later class.
     */
    private void createTables() {
        try {
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, AppVersion.class);
            TableUtils.createTable(connectionSource, Card.class);
            TableUtils.createTable(connectionSource, Cashier.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Client.class);
            TableUtils.createTable(connectionSource, Covenant.class);
            TableUtils.createTable(connectionSource, CostCenter.class);
            TableUtils.createTable(connectionSource, EstablishmentSetting.class);
            TableUtils.createTable(connectionSource, Establishment.class);
            TableUtils.createTable(connectionSource, Invoice.class);
            TableUtils.createTable(connectionSource, ItemPrice.class);
            TableUtils.createTable(connectionSource, ItemSpecialPrice.class);
            TableUtils.createTable(connectionSource, PaymentMethod.class);
            TableUtils.createTable(connectionSource, Price.class);
            TableUtils.createTable(connectionSource, ServiceOrder.class);
            TableUtils.createTable(connectionSource, Service.class);
            TableUtils.createTable(connectionSource, Session.class);
            TableUtils.createTable(connectionSource, SpecialPrice.class);
            TableUtils.createTable(connectionSource, Transaction.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Vehicle.class);
            TableUtils.createTable(connectionSource, Reservation.class);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The true argument makes OrmLite ignore errors, so dropping a table that is not there does
     * not throw. In updateToNewVersion this runs after deleteOldTables has already dropped every
     * table.
     */
    private void deleteTables() {
        try {
            TableUtils.dropTable(connectionSource, Account.class, true);
            TableUtils.dropTable(connectionSource, AppVersion.class, true);
            TableUtils.dropTable(connectionSource, Card.class, true);
            TableUtils.dropTable(connectionSource, Cashier.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, Client.class, true);
            TableUtils.dropTable(connectionSource, Covenant.class, true);
            TableUtils.dropTable(connectionSource, CostCenter.class, true);
            TableUtils.dropTable(connectionSource, EstablishmentSetting.class, true);
            TableUtils.dropTable(connectionSource, Establishment.class, true);
            TableUtils.dropTable(connectionSource, Invoice.class, true);
            TableUtils.dropTable(connectionSource, ItemPrice.class, true);
            TableUtils.dropTable(connectionSource, ItemSpecialPrice.class, true);
            TableUtils.dropTable(connectionSource, PaymentMethod.class, true);
            TableUtils.dropTable(connectionSource, Price.class, true);
            TableUtils.dropTable(connectionSource, ServiceOrder.class, true);
            TableUtils.dropTable(connectionSource, Service.class, true);
            TableUtils.dropTable(connectionSource, Session.class, true);
            TableUtils.dropTable(connectionSource, SpecialPrice.class, true);
            TableUtils.dropTable(connectionSource, Transaction.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, Vehicle.class, true);
            TableUtils.dropTable(connectionSource, Reservation.class, true);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every user table listed in sqlite_master, whether it is mapped or left over from the
     * old schema. All names are read into a list before the first drop, so the cursor is fully
     * consumed before the schema changes.
     */
    private void deleteOldTables(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type IS 'table' AND name NOT IN ('sqlite_master', 'sqlite_sequence')",
                null);
        try {
            List<String> tables = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            for (String table : tables) {
                if (table.startsWith("sqlite_")) {
                    // SQLITE_SEQUENCE may be created when autoincrement used.
                    // Not possible to drop this table.
                    continue;
                }
                // IF EXISTS lets the loop continue if a name is already gone by the time it is
                // dropped.
                String droptable = "DROP TABLE IF EXISTS " + table;
                db.execSQL(droptable);
                Log.d(TAG, "Dropped table " + table);
            }
        } catch (Throwable e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                }
            }
            throw e;
        }
        // On the normal path the cursor is closed after all drops are done.
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Returns the first column (gestorId) of the first row of the old gestor table, or 0 when the
     * table has no rows. The nome column is selected but never read. If gestor does not exist,
     * rawQuery throws SQLiteException, which reaches onUpgrade's catch and aborts the upgrade.
     */
    private Integer getOldUserId(SQLiteDatabase db) {
        Integer userId = 0;

        Cursor cursor = db.rawQuery("SELECT gestorId, nome FROM gestor", null);

        try {
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToNext()) {
                userId = cursor.getInt(0);
            }
        } catch (Throwable e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                }
            }
            throw e;
        }

        if (cursor != null) {
            cursor.close();
        }

        return userId;
    }

    /**
     * ALTER TABLE ADD COLUMN fails if the column already exists, so each step must run exactly
     * once per file; onUpgrade's exact-version checks keep each step to one run. Existing rows get
     * NULL in pathLogo.
     */
    private void update30To31Bd() throws Exception {
        getSettingsDao().executeRaw("ALTER TABLE establishment_settings ADD COLUMN pathLogo text;");
    }

    /**
     * Both new columns are NULL in existing rows; this step does not backfill them.
     */
    private void update29To30Bd() throws Exception {
        getServiceOrderDao().executeRaw("ALTER TABLE service_orders ADD COLUMN entryDateTimeUpdated integer;");
        getClientDao().executeRaw("ALTER TABLE clients ADD COLUMN comments varchar;");
    }

    /**
     * Existing service orders get NULL in prePaid.
     */
    private void update28To29Bd() throws Exception {
        getServiceOrderDao().executeRaw("ALTER TABLE service_orders ADD COLUMN prePaid integer;");
    }

    /**
     * Creates the reservations table for files that predate it, adds two nullable columns, then
     * rebuilds the vehicles table with one row per plate.
     */
    private void update27To28Bd() throws Exception {
        TableUtils.createTable(connectionSource, Reservation.class);
        getSettingsDao().executeRaw("ALTER TABLE establishment_settings ADD COLUMN reserveActivation integer;");
        getEstablishmentDao().executeRaw("ALTER TABLE establishments ADD COLUMN establishmentCode varchar;");
        // recria a tabela de veiculos mantendo um registro por placa
        List<Vehicle> viaturas = getVehicleDao().queryBuilder().groupBy("plate").query();
        // viaturas was read just above with groupBy("plate"), giving one row per distinct plate
        // with its other columns taken from one of that plate's rows. It is the only copy of the
        // vehicle data once this drop runs, so the query must come first. Example: three rows, two
        // sharing a plate, become two Vehicle objects, which are inserted into the recreated table
        // in one create call.
        TableUtils.dropTable(connectionSource, Vehicle.class, true);
        TableUtils.createTable(connectionSource, Vehicle.class);
        getVehicleDao().create(viaturas);

    }

    /**
     * Adds sync and payment columns, then backfills them. The ALTER statements come first because
     * the UPDATE statements below write to the new columns.
     */
    private void update26To27Bd() throws Exception {

        // ordem servico
        getServiceOrderDao().executeRaw("ALTER TABLE service_orders ADD COLUMN lastSync varchar;");

        // faturamento
        getTransactionDao().executeRaw("ALTER TABLE transactions ADD COLUMN lastSync varchar;");
        // Invoices gain lastSync here and situationId below; both stay NULL until the UPDATE
        // statements further down fill them.
        getInvoiceDao().executeRaw("ALTER TABLE invoices ADD COLUMN lastSync varchar;");

        // faturamento
        getTransactionDao().executeRaw("ALTER TABLE transactions ADD COLUMN paymentDateTime varchar;");

        // faturamento
        getInvoiceDao().executeRaw("ALTER TABLE invoices ADD COLUMN situationId integer;");

        // faturamento
        getTransactionDao().executeRaw("ALTER TABLE transactions ADD COLUMN cashierId integer;");

        // faturamento
        getTransactionDao().executeRaw("UPDATE transactions SET paymentDateTime = transactionDateTime");

        // faturamento
        getInvoiceDao().executeRaw("UPDATE invoices SET situationId = " + EnumOperationSituation.IN.getValue()
                + " WHERE transactionId is null");
        // With the statement above, every invoice gets a situation: rows without a transactionId
        // get IN, rows with one get OUT. The enum's numeric values are written directly into the
        // SQL text.
        getInvoiceDao().executeRaw("UPDATE invoices SET situationId = " + EnumOperationSituation.OUT.getValue()
                + " WHERE transactionId is not null");

        // Takes the first cashier whose cashierId is not 0 and assigns it to every transaction.
        // Without such a cashier, cashierId stays NULL on all transactions.
        Cashier caixa = getCashierDao().queryBuilder().where().ne("cashierId", 0).queryForFirst();
        if (caixa != null) {
            getTransactionDao().executeRaw("UPDATE transactions SET cashierId = " + caixa.getCashierId());
        }

        // order servico
        getServiceOrderDao().executeRaw("UPDATE service_orders SET lastSync = entryDateTime , synced = 0 " +
                " WHERE situationId = " + EnumOperationSituation.IN.getValue());
        // Service orders in IN take lastSync from entryDateTime, those in OUT from exitDateTime,
        // and both get synced 0. Orders in any other situation keep a NULL lastSync and their
        // current synced value.
        getServiceOrderDao().executeRaw("UPDATE service_orders SET lastSync = exitDateTime , synced = 0 " +
                " WHERE situationId = " + EnumOperationSituation.OUT.getValue());

        // faturamento
        getTransactionDao().executeRaw("UPDATE transactions SET lastSync = paymentDateTime , synced = 0 ");
        // The statement above copies each transaction's paymentDateTime into lastSync.
        // paymentDateTime was itself copied from transactionDateTime earlier, so that copy must
        // run first. Invoices instead get the current date-time formatted by DateTimeUtil, quoted
        // as a string literal, so every row gets the same value and synced 0.
        getInvoiceDao().executeRaw("UPDATE invoices SET lastSync = '" +
                DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter()) + "' , synced = 0 ");
    }

    /**
     * Order matters here: the old user id is read from gestor before deleteOldTables removes that
     * table. deleteOldTables drops every table by name, deleteTables then drops the mapped tables
     * with errors ignored, and createTables rebuilds them empty. All old data except that id is
     * lost.
     */
    private void updateToNewVersion(SQLiteDatabase db) throws Exception {

        /*
        recupero o id do usuario da versao antiga, para gravar na versao nova.
         */
        Integer oUserId = getOldUserId(db);

        // A result of 0, from an empty gestor table or a stored id of 0, is not written, so the
        // preferences keep whatever they held before.
        if (oUserId != 0) {
            mSyncSharedPreferences.setOldUserId(oUserId);
        }

        /*
        deleto todas as tabelas existentes no banco antigo.
         */
        deleteOldTables(db);

        /*
        deleta as tabelas mapeadas
         */
        deleteTables();

        /*
        crio as tabelas mapeadas
         */
        createTables();


    }


}
