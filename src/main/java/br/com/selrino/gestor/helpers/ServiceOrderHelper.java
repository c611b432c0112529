/*
 * Records, updates, queries and prints parking service orders held in a local ORMLite table. Entry
 * paths (create, createByReservation, connectCodeToNewServiceOrderAndPersist,
 * createAdvancePaymentServiceOrder) build an order, tie it to a card code and client rules, insert
 * it, then vibrate, beep and print. Exit paths (pay, payLio, cancel) change the situation, link or
 * clear a transaction, mark the row as not synced and print a receipt. Each receipt is built
 * either as uppercase ASCII plain text or as a PrintOutServiceOrder, depending on the format
 * string passed in. Query methods filter on situationId, transactionId, plate and cardCode.
 */
package br.com.selrino.gestor.helpers;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumModality;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.dto.Observation;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;
import br.com.selrino.gestor.myprinter.PrintOutVehicle;
import br.com.selrino.gestor.myprinter.PrintOutVehiclesDetail;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.MoneyTextWatcher;
import br.com.selrino.gestor.utils.Validation;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONArray;

/**
 * Holds its collaborators from construction onward and keeps no per-order state between calls,
 * except the shared tone generator used when a vehicle enters.
 */
public class ServiceOrderHelper {

    /**
     * Gives the service-order DAO that every insert, update and query goes through.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Read on each call through getState() for the service-only, print-mode and recurrent-client
     * options, so a settings change takes effect on the next operation.
     */
    private SettingsHelper mSettingsHelper;
    /**
     * Receives either the finished plain-text receipt or the PrintOutServiceOrder object,
     * depending on the chosen print format.
     */
    private PrinterHelper mPrinterHelper;
    /**
     * Used only by wakeDevice after an order row is inserted.
     */
    private Vibrator mVibrator;
    /**
     * Static, so every instance of the helper shares one generator; it is created on the first
     * vehicle entry and then reused.
     */
    private static ToneGenerator sToneGenerator;

    public ServiceOrderHelper(DatabaseHelper dbHelper, SettingsHelper settingsHelper, PrinterHelper printerHelper, Vibrator vibrator) {
        this.mDbHelper = dbHelper;
        this.mSettingsHelper = settingsHelper;
        this.mPrinterHelper = printerHelper;
        this.mVibrator = vibrator;
    }

    /**
     * Builds a new entry order from the form values and hands it to the vehicle helper for
     * persistence; no DAO insert happens here. The contract, the id and the service-only flag are
     * all derived inside the method.
     */
    public ServiceOrder create(String plate, String typePrice, String observations, String vehicleModel, String vehicleColor, List<Service> selectedServices, Client currentClient, Integer onlyService, VehicleHelper vh, String serviceOrderCode, int userId) {

        DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();

        // With no client the id is the empty string rather than null, so later TextUtils.isEmpty
        // checks treat it as "no client".
        String clientId = (currentClient != null) ? currentClient.getClientId() : "";
        String entryDateTime = currentDateTime.toString(DateTimeUtil.getDateTimeFormatter());
        // userId is an int, so the + here is string concatenation: user 7 with plate "ABC1234"
        // gives the prefix "7ABC1234", followed by the timestamp text from the blank formatter.
        // Ids stay distinct only while user, plate and formatted time are not all the same.
        String serviceOrderId = userId + plate + currentDateTime.toString(DateTimeUtil.getDateTimeBlankFormatter());

        int roraryId = EnumContract.ROTARY.getValue();
        int rotaryClientsId = EnumContract.ROTARY_CLIENTS.getValue();

        // Only a client whose type id equals the ROTARY_CLIENTS value gets that contract. A null
        // client or any other type falls back to ROTARY.
        int contractId = (currentClient != null && currentClient.getClientTypeId() == rotaryClientsId) ? rotaryClientsId : roraryId;

        ServiceOrder serviceOrder = new ServiceOrder(
                serviceOrderId,
                serviceOrderCode,
                userId,
                plate,
                entryDateTime,
                selectedServices,
                contractId,
                EnumOperationSituation.IN.getValue(),
                typePrice,
                observations,
                onlyService,
                vehicleColor,
                vehicleModel,
                clientId
        );

        // When the service-only setting is on and at least one service was picked, the flag is
        // forced to 1, whatever onlyService value was passed in.
        if (mSettingsHelper.getState().getServiceOnly() && selectedServices.size() > 0) {
            serviceOrder.setOnlyService(1);
        }

        vh.persistVehicle(serviceOrder);

        return serviceOrder;
    }

    /**
     * Entry for a reservation: always uses the ROTARY_RESERVATION contract, with no services, an
     * empty observation and onlyService 0. Persistence goes through the vehicle helper, as in
     * create.
     */
    public ServiceOrder createByReservation(String plate, String typePrice, String vehicleModel, String vehicleColor, Client currentClient, VehicleHelper vh, String serviceOrderCode, int userId) {

        DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();

        String clientId = (currentClient != null) ? currentClient.getClientId() : "";
        String entryDateTime = currentDateTime.toString(DateTimeUtil.getDateTimeFormatter());
        String serviceOrderId = userId + plate + currentDateTime.toString(DateTimeUtil.getDateTimeBlankFormatter());

        int contract = EnumContract.ROTARY_RESERVATION.getValue();
        String observation = "";

        // Fields are set one by one here instead of through the long constructor, so any field not
        // set keeps the model's default value.
        ServiceOrder serviceOrder = new ServiceOrder();
        serviceOrder.setServiceOrderId(serviceOrderId);
        serviceOrder.setServiceOrderCode(serviceOrderCode);
        serviceOrder.setUserId(userId);
        serviceOrder.setPlate(plate);
        serviceOrder.setEntryDateTime(entryDateTime);
        serviceOrder.setContractId(contract);
        serviceOrder.setSituationId(EnumOperationSituation.IN.getValue());
        serviceOrder.setTypePrice(typePrice);
        serviceOrder.setObservations(observation);
        serviceOrder.setOnlyService(0);
        serviceOrder.setVehicleColor(vehicleColor);
        serviceOrder.setVehicleModel(vehicleModel);
        serviceOrder.setClientId(clientId);

        vh.persistVehicle(serviceOrder);

        return serviceOrder;
    }

    /**
     * Closes a paid order. The transaction is created first, so its id can be stored on the order.
     * If the DAO update then throws, the transaction already exists and the exception reaches the
     * caller. Printing happens only when printingRps is true.
     */
    public void pay(ServiceOrder serviceOrder, PaymentMethod paymentMethod, String clientName, String clientDocument, TransactionHelper th, String printServiceOrderFormat, int userId, Rps rps, boolean printingRps) throws Exception {

        Transaction transaction = th.createPaidServiceOrderTransaction(serviceOrder, paymentMethod, userId, rps, "");

        serviceOrder.setUserOutputId(userId);
        serviceOrder.setSituationId(EnumOperationSituation.OUT.getValue());
        serviceOrder.setTransactionId(transaction.getTransactionId());
        // Flags the row for the next synchronisation, because its situation and transaction id
        // have changed.
        serviceOrder.setNotSynced();
        mDbHelper.getServiceOrderDao().update(serviceOrder);

        if (printingRps) {
            // The format string picks the output. PRINTER_TYPE_PLAIN_TEXT sends preformatted text;
            // any other value sends the structured PrintOutServiceOrder.
            if (printServiceOrderFormat.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                String serviceOrderText = formatToPrintPaidServiceOrder(serviceOrder, paymentMethod.getPaymentMethodName(), rps, clientName, clientDocument);
                mPrinterHelper.printText(serviceOrderText);
            } else {
                PrintOutServiceOrder pos = printOutServiceOrderPaid(serviceOrder, paymentMethod.getPaymentMethodName(), rps, clientName, clientDocument);
                mPrinterHelper.printServiceOrder(pos);
            }
        }
    }

    /**
     * Same close-out as pay, but with an external paymentCode stored on the transaction. Printing
     * depends on the MANDATORY print setting instead of a caller flag.
     */
    public void payLio(ServiceOrder serviceOrder, PaymentMethod paymentMethod, String clientName, String clientDocument, TransactionHelper th, String printServiceOrderFormat, int userId, Rps rps, String paymentCode) throws Exception {

        Transaction transaction = th.createPaidServiceOrderTransaction(serviceOrder, paymentMethod, userId, rps, paymentCode);

        serviceOrder.setUserOutputId(userId);
        serviceOrder.setSituationId(EnumOperationSituation.OUT.getValue());
        serviceOrder.setTransactionId(transaction.getTransactionId());
        serviceOrder.setNotSynced();
        // ORMLite update returns the number of rows changed. Zero means no row matched the order's
        // id; that result is only logged, and the order is still printed.
        int updatedRows = this.mDbHelper.getServiceOrderDao().update(serviceOrder);

        if (updatedRows > 0) {
            Log.d("TAG", "UPDATED SERVICE ORDER: " + updatedRows);
        }

        if (mSettingsHelper.getState().getPrintEnum() == EnumPrinter.MANDATORY) {
            if (printServiceOrderFormat.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                String serviceOrderText = formatToPrintPaidServiceOrder(serviceOrder, paymentMethod.getPaymentMethodName(), rps, clientName, clientDocument);
                mPrinterHelper.printText(serviceOrderText);
            } else {
                PrintOutServiceOrder pos = printOutServiceOrderPaid(serviceOrder, paymentMethod.getPaymentMethodName(), rps, clientName, clientDocument);
                mPrinterHelper.printServiceOrder(pos);
            }
        }
    }

    /**
     * Cancels an order with no transaction. The receipt is printed unconditionally, in the chosen
     * format, right after the update.
     */
    public void cancel(ServiceOrder serviceOrder, String clientName, String printServiceOrderFormat, int userId) throws Exception {

        serviceOrder.setUserOutputId(userId);
        serviceOrder.setSituationId(EnumOperationSituation.CANCELED.getValue());
        // The empty transaction id keeps the order out of getPaid and
        // getPaidServiceOrdersWithService, which both require a non-empty transactionId.
        serviceOrder.setTransactionId("");
        serviceOrder.setNotSynced();
        mDbHelper.getServiceOrderDao().update(serviceOrder);

        if (printServiceOrderFormat.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            String serviceOrderText = formatToPrintCanceledServiceOrder(serviceOrder, clientName);
            mPrinterHelper.printText(serviceOrderText);
        } else {
            PrintOutServiceOrder pos = printOutServiceOrderCanceled(serviceOrder, clientName);
            mPrinterHelper.printServiceOrder(pos);
        }
    }

    /**
     * Inserts a new entry order tied to a card code, applies recurrent-client rules, then wakes
     * the device and prints the entry ticket. Returns null when saving is not allowed or a step
     * before the insert fails. Otherwise returns the order, even if printing fails.
     */
    public ServiceOrder connectCodeToNewServiceOrderAndPersist(ServiceOrder newServiceOrder, ClientHelper clientHelper, String cardCodeText, CurrentUserSharedPreferences currentUserSharedPreferences, String printServiceOrderFormat, boolean isAvailableToSave) {

        if (!isAvailableToSave)
            return null;

        boolean created = false;

        try {

            // The card code comes from cardCodeText, so it must hold digits only. A
            // NumberFormatException here is caught below and returns null before anything is saved
            // or the current card is cleared.
            Integer cardCode = Integer.parseInt(cardCodeText);

            String selectedClientName = "";
            Client currentClient;
            boolean isRecurrent = false;

            // Client rules run only when the order carries a client id and that id still resolves
            // to a client; otherwise the contract and price table set by the caller are kept.
            if (!TextUtils.isEmpty(newServiceOrder.getClientId())) {

                Client client = clientHelper.getClientById(newServiceOrder.getClientId());

                if (client != null) {

                    currentClient = client;
                    selectedClientName = currentClient.getName();

                    boolean isClientRecurrent = client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue());

                    if (isClientRecurrent) {
                        isRecurrent = true;

                        // Recurrent clients are moved to the ROTARY_CLIENTS contract, which
                        // replaces whatever contract the order was created with.
                        newServiceOrder.setContractId(EnumContract.ROTARY_CLIENTS.getValue());

                        // A client-specific price table overrides the one chosen on the form, but
                        // only when the client has one.
                        if (!Validation.isNullOrEmpty(client.getRestrictionTypePrice())) {
                            newServiceOrder.setTypePrice(client.getRestrictionTypePrice());
                        }

                        boolean restrictToSlots = clientHelper.checkClientSlots(client, this);
                        // The rotary flag is the inverse of the slot check: 1 when
                        // checkClientSlots returns false, 0 when it returns true.
                        newServiceOrder.setRotary(!restrictToSlots ? 1 : 0);
                    }
                }
            }

            newServiceOrder.setCardCode(cardCode);
            // The current card is cleared before the insert. If the insert throws, the card is
            // already cleared and null is returned.
            currentUserSharedPreferences.clearCurrentCard();

            // The row is created before the device is woken and the order is printed. If a later
            // step throws, the catch below still returns the order because this row already exists.
            mDbHelper.getServiceOrderDao().create(newServiceOrder);
            created = true;

            wakeDevice(mVibrator);

            // Entry tickets print only in MANDATORY or ONLY_ENTRY mode; any other print mode skips
            // the ticket.
            if (mSettingsHelper.getState().getPrintEnum() == EnumPrinter.MANDATORY || mSettingsHelper.getState().getPrintEnum() == EnumPrinter.ONLY_ENTRY) {

                // Recurrent clients skip the entry ticket when the recurrent-client entry option
                // is on. The order is already saved, so it is returned as normal.
                if (isRecurrent && mSettingsHelper.getState().getRecurrentClientEntryOption()) {
                    return newServiceOrder;
                }

                if (printServiceOrderFormat.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                    String serviceOrderText = formatToPrintVehicleEntry(newServiceOrder, selectedClientName);
                    mPrinterHelper.printText(serviceOrderText);
                } else {
                    PrintOutServiceOrder pos = printOutServiceOrderVehicleEntry(newServiceOrder, selectedClientName);
                    mPrinterHelper.printServiceOrder(pos);
                }
            }

            return newServiceOrder;

        } catch (Exception ex) {
            ex.printStackTrace();
            return created ? newServiceOrder : null;
        }
    }

    /**
     * Pre-paid entry: links a paid transaction while the order stays IN, then inserts the order
     * and prints a ticket that shows the payment. Returns ORMLite's create result (rows inserted),
     * or -1 when saving is not allowed or anything before the insert fails.
     */
    public int createAdvancePaymentServiceOrder(ServiceOrder serviceOrder, ClientHelper clientHelper, TransactionHelper transactionHelper, CurrentUserSharedPreferences currentUserSharedPreferences, PaymentMethod paymentMethod, Rps rps, String cardCodeText, String printServiceOrderFormat, String paymentCode, boolean isAvailableToSave) {

        int insertId = -1;

        if (!isAvailableToSave)
            return insertId;

        try {
            Integer cardCode = Integer.parseInt(cardCodeText);

            Client currentClient;
            String selectedClientName = "";
            boolean isRecurrent = false;

            // The recurrent-client handling matches connectCodeToNewServiceOrderAndPersist:
            // contract switch, price-table override and rotary flag from the slot check.
            if (!TextUtils.isEmpty(serviceOrder.getClientId())) {

                Client client = clientHelper.getClientById(serviceOrder.getClientId());

                if (client != null) {

                    currentClient = client;
                    selectedClientName = currentClient.getName();

                    boolean isClientRecurrent = client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue());

                    if (isClientRecurrent) {
                        isRecurrent = true;

                        serviceOrder.setContractId(EnumContract.ROTARY_CLIENTS.getValue());

                        if (!Validation.isNullOrEmpty(client.getRestrictionTypePrice())) {
                            serviceOrder.setTypePrice(client.getRestrictionTypePrice());
                        }

                        boolean restrictToSlots = clientHelper.checkClientSlots(client, this);
                        serviceOrder.setRotary(!restrictToSlots ? 1 : 0);
                    }
                }
            }

            serviceOrder.setCardCode(cardCode);
            currentUserSharedPreferences.clearCurrentCard();

            // The acting user comes from shared preferences here, not from a parameter as in pay
            // and payLio.
            int currentUserId = currentUserSharedPreferences.getCurrentUser().getUserId();
            int userId = currentUserId;

            // A null or empty paymentCode is passed on as "", so the transaction never receives
            // null for it.
            Transaction transaction = transactionHelper.createPaidServiceOrderTransaction(serviceOrder, paymentMethod, userId, rps,
                    TextUtils.isEmpty(paymentCode) ? "" : paymentCode);

            serviceOrder.setUserOutputId(currentUserId);
            // The situation stays IN even though a transaction is attached. The order therefore
            // appears in getPending and also in getPaid, which only checks for a transaction id.
            serviceOrder.setSituationId(EnumOperationSituation.IN.getValue());
            serviceOrder.setTransactionId(transaction.getTransactionId());
            serviceOrder.setNotSynced();

            // insertId is assigned before the device is woken and the ticket printed. An exception
            // in those later steps still returns the create result instead of -1.
            insertId = mDbHelper.getServiceOrderDao().create(serviceOrder);

            wakeDevice(mVibrator);

            if (mSettingsHelper.getState().getPrintEnum() == EnumPrinter.MANDATORY || mSettingsHelper.getState().getPrintEnum() == EnumPrinter.ONLY_ENTRY) {

                // Returns the insert result without printing, as with the recurrent-client skip in
                // the non-paid entry path.
                if (isRecurrent && mSettingsHelper.getState().getRecurrentClientEntryOption()) {
                    return insertId;
                }

                if (printServiceOrderFormat.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                    // This overload takes a payment type, so the ticket shows the payment method
                    // and, for pre-paid orders, the value and the total.
                    String serviceOrderText = formatToPrintVehicleEntry(serviceOrder, selectedClientName, paymentMethod.getPaymentMethodName());
                    mPrinterHelper.printText(serviceOrderText);
                } else {
                    PrintOutServiceOrder pos = printOutServiceOrderVehicleEntry(serviceOrder, selectedClientName, paymentMethod.getPaymentMethodName());
                    mPrinterHelper.printServiceOrder(pos);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return insertId;
    }

    /**
     * Persists any change to an order, marking it unsynced first. Returns the rows changed, or -1
     * when ORMLite throws an SQLException.
     */
    public int update(ServiceOrder serviceOrder) {
        int rows;
        try {
            serviceOrder.setNotSynced();
            rows = mDbHelper.getServiceOrderDao().update(serviceOrder);
        } catch (SQLException e) {
            e.printStackTrace();
            rows = -1;
        }
        return rows;
    }

    /**
     * Looks up an order by its string id and returns the first match, or null when ORMLite finds
     * none. Query errors are thrown to the caller.
     */
    public ServiceOrder getById(String serviceOrderId) throws Exception {
        QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
        // serviceOrderId is a plain column filter here; the DAO's Integer key type is not used for
        // this lookup.
        Where<ServiceOrder, Integer> where = queryBuilder.where();
        where.eq("serviceOrderId", serviceOrderId);
        return queryBuilder.queryForFirst();
    }

    /**
     * Returns every order still IN, newest entry first (orderBy with false is descending). Any
     * failure is printed and an empty list is returned.
     */
    public List<ServiceOrder> getPending() {
        List<ServiceOrder> serviceOrders = new ArrayList<>();
        Integer operationSituation = EnumOperationSituation.IN.getValue();

        try {
            Dao<ServiceOrder, Integer> dao = mDbHelper.getServiceOrderDao();
            QueryBuilder<ServiceOrder, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("entryDateTime", false);
            Where<ServiceOrder, Integer> where = queryBuilder.where();

            where.eq("situationId", operationSituation);

            serviceOrders = queryBuilder.query();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return serviceOrders;
    }

    /**
     * Returns orders with a transaction, sorted by exit time, descending. This includes pre-paid
     * orders still IN and excludes cancelled ones, whose transaction id is "". Returns an empty
     * list on SQLException.
     */
    public List<ServiceOrder> getPaid() {
        List<ServiceOrder> serviceOrders = new ArrayList<>();
        try {
            Dao<ServiceOrder, Integer> dao = mDbHelper.getServiceOrderDao();
            QueryBuilder<ServiceOrder, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("exitDateTime", false);
            // Both conditions are needed: isNotNull alone would keep rows whose transaction id was
            // cleared to "" by cancel.
            Where<ServiceOrder, Integer> where = queryBuilder.where();

            where.isNotNull("transactionId");
            where.and().ne("transactionId", "");

            serviceOrders = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceOrders;
    }

    /**
     * Paid orders whose amountServices is not zero, newest entry first. Unlike the other list
     * queries, errors are thrown, not swallowed.
     */
    public List<ServiceOrder> getPaidServiceOrdersWithService() throws Exception {
        QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
        queryBuilder.orderBy("entryDateTime", false);
        Where<ServiceOrder, Integer> where = queryBuilder.where();

        where.ne("amountServices", 0);
        where.and().isNotNull("transactionId");
        where.and().ne("transactionId", "");

        return queryBuilder.query();
    }

    /**
     * Everything whose situation is not IN, so both finished and cancelled orders, sorted by exit
     * time, descending. Returns an empty list on SQLException.
     */
    public List<ServiceOrder> getNotPending() {
        List<ServiceOrder> serviceOrders = new ArrayList<>();
        try {
            Dao<ServiceOrder, Integer> dao = mDbHelper.getServiceOrderDao();
            QueryBuilder<ServiceOrder, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("exitDateTime", false);
            Where<ServiceOrder, Integer> where = queryBuilder.where();

            where.ne("situationId", EnumOperationSituation.IN.getValue());

            serviceOrders = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceOrders;
    }

    /**
     * Combined search for the lookup box. An all-digit term is first tried as a card code, then
     * the term is matched as part of a plate. An empty or null term returns an empty list without
     * querying.
     */
    public List<ServiceOrder> searchPendingByPlateOrQrCode(String term) {

        List<ServiceOrder> serviceOrders = new ArrayList<>();
        String serviceOrderId = "";

        if (!TextUtils.isEmpty(term)) {

            if (Validation.isInteger(term)) {
                // Integer.parseInt is called only after Validation.isInteger accepts the term, so
                // the card lookup runs only for terms that check passes.
                ServiceOrder serviceOrder = searchPendingByQrCode(Integer.parseInt(term));

                if (serviceOrder != null) {
                    serviceOrderId = serviceOrder.getServiceOrderId();
                    serviceOrders.add(serviceOrder);
                }
            }

            // The card match's id is excluded so it is not listed twice. For example, term "123"
            // can match card 123 and also a plate "ABC1234"; the card match comes first and the
            // plate query skips its id. With no card match the id is "".
            List<ServiceOrder> serviceOrdersByPlate = searchUniquePendingByPlate(term, serviceOrderId);
            serviceOrders.addAll(serviceOrdersByPlate);
        }

        return serviceOrders;
    }

    /**
     * Returns the first IN order with that card code, or null when none matches or the query
     * fails. A card code is looked up only among orders still IN.
     */
    public ServiceOrder searchPendingByQrCode(Integer term) {
        ServiceOrder serviceOrder = null;

        try {
            QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
            // The cardCode column is compared with the Integer term, while
            // printOutServiceOrderPaid reads the same field back as a String through getCardCode.
            Where<ServiceOrder, Integer> where = queryBuilder.where();

            where.eq("situationId", EnumOperationSituation.IN.getValue());
            where.and().eq("cardCode", term);

            serviceOrder = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceOrder;
    }

    /**
     * Substring match on the plate among IN orders, oldest entry first. The term is placed inside
     * % wildcards, so % or _ typed by the user also act as LIKE wildcards.
     */
    public List<ServiceOrder> searchPendingByPlate(String term) {

        List<ServiceOrder> serviceOrders = new ArrayList<>();

        try {
            QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
            queryBuilder.orderBy("entryDateTime", true);
            Where<ServiceOrder, Integer> where = queryBuilder.where();

            where.eq("situationId", EnumOperationSituation.IN.getValue());
            where.and().like("plate", "%" + term + "%");

            serviceOrders = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceOrders;
    }

    /**
     * Builds the structured entry ticket with no payment data: service lines, client, id, plate,
     * vehicle description, entry time, price table, contract and observation. Paid and cancelled
     * start as false and are then taken from the order.
     */
    public PrintOutServiceOrder printOutServiceOrderVehicleEntry(ServiceOrder serviceOrder, String clientName) {
        PrintOutServiceOrder pos = new PrintOutServiceOrder();

        String typePrice = "";

        List<String> services = new ArrayList<>();

        pos.setIsCanceled(false);
        pos.setIsPaid(false);

        JSONArray jsonArray = serviceOrder.getServicesArray();

        // A malformed service entry is logged, not skipped. If reading amount fails, the line
        // shows an empty description and 0.00; if only the description read fails, the amount
        // already read is kept.
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {

                String description = "";
                double amount = 0;

                try {
                    amount = jsonArray.getJSONObject(i).getDouble("amount");
                    description = jsonArray.getJSONObject(i).getString("description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The amount uses the device's default locale, so 12.5 prints as "12,50" in a
                // Brazilian locale and "12.50" in a US locale. The "R$" prefix stays fixed either
                // way.
                services.add("- " + description + ": R$ " + String.format(Locale.getDefault(), "%.2f", amount));
            }
        }
        pos.setServices(services);

        if (!TextUtils.isEmpty(clientName)) {
            pos.setClientName(clientName);
        }

        String serviceOrderId = serviceOrder.getServiceOrderId();
        pos.setServiceOrderId(serviceOrderId);

        String plate = serviceOrder.getPlate();
        pos.setPlate(plate);

        String vehicleModel = "";
        String vehicleColor = "";

        if (serviceOrder.getVehicleModel() != null) {
            vehicleModel = serviceOrder.getVehicleModel().trim();
        }

        if (serviceOrder.getVehicleColor() != null) {
            vehicleColor = serviceOrder.getVehicleColor().trim();
        }

        // Model and colour are trimmed before the check. Both present gives " (Gol Preto)", one
        // present gives " (Gol)", and when both are empty no brand colour is set.
        if (!TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor((" (" + vehicleModel + " " + vehicleColor + ")"));
        } else if (!TextUtils.isEmpty(vehicleModel) && TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleModel + ")");
        } else if (TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleColor + ")");
        }

        String entranceDateTime = serviceOrder.getEntryDateTime();
        entranceDateTime = DateTimeUtil.toBrazilDateTime(entranceDateTime);
        pos.setEntranceDateTime(entranceDateTime);

        // An only-service order prints an empty price table, since it has no parking charge.
        typePrice = !serviceOrder.isOnlyService() ? serviceOrder.getTypePrice() : typePrice;
        pos.setTypePrice(typePrice);

        String contract = serviceOrder.getContractEnum().getDescription();
        pos.setContract(contract);

        pos.setIsPaid(serviceOrder.isOut());

        String observations = "";

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            // Observations are stored as JSON and read with Gson into an Observation. A cancelled
            // order shows its cancel note, any other order its general note.
            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);

            observations = serviceOrder.isCanceled() ? observation.getCancelObservation() : observation.getObservation();

            pos.setObservation(observations);
        }

        pos.setIsCanceled(serviceOrder.isCanceled());

        return pos;
    }

    /**
     * Pre-paid entry variant of the structured ticket. It also sums service amounts, records the
     * pre-paid flag and payment type, and fills the parking value and the total.
     */
    public PrintOutServiceOrder printOutServiceOrderVehicleEntry(ServiceOrder serviceOrder, String clientName, String paymentType) {
        PrintOutServiceOrder pos = new PrintOutServiceOrder();

        String typePrice = "";
        double servicesAmount = 0;

        List<String> services = new ArrayList<>();

        pos.setIsCanceled(false);
        pos.setIsPaid(false);

        JSONArray jsonArray = serviceOrder.getServicesArray();

        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {

                String description = "";
                double amount = 0;

                try {
                    amount = jsonArray.getJSONObject(i).getDouble("amount");
                    description = jsonArray.getJSONObject(i).getString("description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                servicesAmount += amount;

                services.add("- " + description + ": R$ " + String.format(Locale.getDefault(), "%.2f", amount));
            }
        }
        pos.setServices(services);

        if (!TextUtils.isEmpty(clientName)) {
            pos.setClientName(clientName);
        }

        String serviceOrderId = serviceOrder.getServiceOrderId();
        pos.setServiceOrderId(serviceOrderId);

        String plate = serviceOrder.getPlate();
        pos.setPlate(plate);

        String vehicleModel = "";
        String vehicleColor = "";

        if (serviceOrder.getVehicleModel() != null) {
            vehicleModel = serviceOrder.getVehicleModel().trim();
        }

        if (serviceOrder.getVehicleColor() != null) {
            vehicleColor = serviceOrder.getVehicleColor().trim();
        }

        if (!TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor((" (" + vehicleModel + " " + vehicleColor + ")"));
        } else if (!TextUtils.isEmpty(vehicleModel) && TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleModel + ")");
        } else if (TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleColor + ")");
        }

        String entranceDateTime = serviceOrder.getEntryDateTime();
        entranceDateTime = DateTimeUtil.toBrazilDateTime(entranceDateTime);
        pos.setEntranceDateTime(entranceDateTime);

        typePrice = !serviceOrder.isOnlyService() ? serviceOrder.getTypePrice() : typePrice;
        pos.setTypePrice(typePrice);

        String contract = serviceOrder.getContractEnum().getDescription();
        pos.setContract(contract);

        pos.setIsPaid(serviceOrder.isOut());

        pos.setPrePaid(serviceOrder.getPrePaid());
        pos.setPaymentType(paymentType);

        // An only-service order, or one with no positive parking amount, is flagged as
        // services-only, and the stay value is left unset.
        if (serviceOrder.isOnlyService() || serviceOrder.getAmount() <= 0) {
            pos.setOnlyServiceOrder(true);
        } else {
            if (serviceOrder.isChanged()) {
                // A manually changed price gets the " (alterado)" suffix, so a changed amount of
                // 15 prints as "15.00 (alterado)" in a locale using a dot.
                String stayTimeAmount = String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount()) + " (alterado)";
                pos.setStayTimeAmount(stayTimeAmount);
            } else {
                String stayTimeAmount = String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount());
                pos.setStayTimeAmount(stayTimeAmount);
            }
        }

        // The total adds the parking amount to the sum of the service lines computed above. For
        // example, a parking amount of 10.00 with services of 5.00 and 7.50 gives 22.50.
        String totalAmount = String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount() + servicesAmount);
        pos.setTotalAmount(totalAmount);

        String observations;

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);

            observations = serviceOrder.isCanceled() ? observation.getCancelObservation() : observation.getObservation();

            pos.setObservation(observations);
        }

        pos.setIsCanceled(serviceOrder.isCanceled());

        return pos;
    }

    /**
     * Builds the structured receipt for a paid order: service lines, RPS, client and labelled
     * document, card, vehicle, entry, exit and stay time, payment type, values and the observation
     * chosen for the order's state.
     */
    public PrintOutServiceOrder printOutServiceOrderPaid(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientDocument) {
        PrintOutServiceOrder pos = new PrintOutServiceOrder();

        String typePrice = "";
        double servicesAmount = 0;

        List<String> services = new ArrayList<>();

        pos.setIsCanceled(false);
        pos.setIsPaid(true);

        JSONArray jsonArray = serviceOrder.getServicesArray();

        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String description = "";
                double amount = 0;

                try {
                    amount = jsonArray.getJSONObject(i).getDouble("amount");
                    description = jsonArray.getJSONObject(i).getString("description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                servicesAmount += amount;

                services.add("- " + description + ": R$ " + String.format(Locale.getDefault(), "%.2f", amount));
            }
        }
        pos.setServices(services);

        // The RPS series and number are shown only when an RPS is given with a number above zero.
        // A null RPS or number 0 leaves both fields blank.
        if (rps != null && rps.getNumber() > 0) {
            pos.setRpsSeries(rps.getSeries());
            pos.setRpsNumber(Integer.toString(rps.getNumber()));
        }

        if (!TextUtils.isEmpty(clientName)) {
            pos.setClientName(clientName);
        }

        if (!TextUtils.isEmpty(clientDocument)) {
            // The document is labelled by what Validation recognises: CPF first, then CNPJ, and
            // anything else as a generic document.
            if (Validation.isCpf(clientDocument)) {
                clientDocument = "CPF: " + clientDocument;
                pos.setClientDocument(clientDocument);
            } else if (Validation.isCnpj(clientDocument)) {
                clientDocument = "CNPJ: " + clientDocument;
                pos.setClientDocument(clientDocument);
            } else {
                clientDocument = "Documento: " + clientDocument;
                pos.setClientDocument(clientDocument);
            }
        }

        String serviceOrderId = serviceOrder.getServiceOrderId();
        pos.setServiceOrderId(serviceOrderId);

        String card = serviceOrder.getCardCode();
        pos.setCard(card);

        String plate = serviceOrder.getPlate();
        pos.setPlate(plate);

        String vehicleModel = "";
        String vehicleColor = "";

        if (serviceOrder.getVehicleModel() != null) {
            vehicleModel = serviceOrder.getVehicleModel().trim();
        }

        if (serviceOrder.getVehicleColor() != null) {
            vehicleColor = serviceOrder.getVehicleColor().trim();
        }

        if (!TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor((" (" + vehicleModel + " " + vehicleColor + ")"));
        } else if (!TextUtils.isEmpty(vehicleModel) && TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleModel + ")");
        } else if (TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleColor + ")");
        }

        String entranceDateTime = serviceOrder.getEntryDateTime();
        entranceDateTime = DateTimeUtil.toBrazilDateTime(entranceDateTime);
        pos.setEntranceDateTime(entranceDateTime);

        typePrice = !serviceOrder.isOnlyService() ? serviceOrder.getTypePrice() : typePrice;
        pos.setTypePrice(typePrice);

        String contract = serviceOrder.getContractEnum().getDescription();
        pos.setContract(contract);

        pos.setIsPaid(serviceOrder.isOut());

        String exitDateTime = serviceOrder.getExitDateTime();
        exitDateTime = DateTimeUtil.toBrazilDateTime(exitDateTime);
        pos.setExitDateTime(exitDateTime);

        // The stay duration is derived from the stored entry and exit strings, so both must be in
        // the format DateTimeUtil.getTimePeriod expects.
        String stayTime = DateTimeUtil.getTimePeriod(serviceOrder.getEntryDateTime(), serviceOrder.getExitDateTime());
        pos.setStayTime(stayTime);

        pos.setPaymentType(paymentType);

        // Here an empty price table, not a zero amount as in the pre-paid entry ticket, marks the
        // receipt as services-only.
        if (serviceOrder.isOnlyService() || TextUtils.isEmpty(serviceOrder.getTypePrice())) {
            pos.setOnlyServiceOrder(true);
        } else {
            if (serviceOrder.isChanged()) {
                String stayTimeAmount = String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount()) + " (alterado)";
                pos.setStayTimeAmount(stayTimeAmount);
            } else {
                String stayTimeAmount = String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount());
                pos.setStayTimeAmount(stayTimeAmount);
            }
        }

        String totalAmount = String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount() + servicesAmount);
        pos.setTotalAmount(totalAmount);

        String observations = "";

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);

            // Only one observation is printed, chosen in this order: the cancel note, then the
            // price-change note, then the general note if it is not empty.
            if (serviceOrder.isCanceled()) {
                observations = observation.getCancelObservation();
                pos.setObservation(observations);
            } else if (serviceOrder.isChanged()) {
                observations = observation.getChangePriceObservation();
                pos.setObservation(observations);
            } else if (!TextUtils.isEmpty(observation.getObservation())) {
                observations = observation.getObservation();
                pos.setObservation(observations);
            }
        }

        return pos;
    }

    /**
     * Builds the structured cancellation slip: client, plate, vehicle, entry and exit times when
     * present, and the cancel note. Services and amounts are left out.
     */
    public PrintOutServiceOrder printOutServiceOrderCanceled(ServiceOrder serviceOrder, String clientName) {
        PrintOutServiceOrder pos = new PrintOutServiceOrder();

        pos.setIsCanceled(true);
        pos.setIsPaid(false);

        if (!TextUtils.isEmpty(clientName)) {
            pos.setClientName(clientName);
        }

        String plate = serviceOrder.getPlate();
        pos.setPlate(plate);

        String vehicleModel = "";
        String vehicleColor = "";

        if (serviceOrder.getVehicleModel() != null) {
            vehicleModel = serviceOrder.getVehicleModel().trim();
        }

        if (serviceOrder.getVehicleColor() != null) {
            vehicleColor = serviceOrder.getVehicleColor().trim();
        }

        if (!TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor((" (" + vehicleModel + " " + vehicleColor + ")"));
        } else if (!TextUtils.isEmpty(vehicleModel) && TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleModel + ")");
        } else if (TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
            pos.setBrandColor(" (" + vehicleColor + ")");
        }

        // Entry and exit are formatted only when present; cancellation can happen before any exit
        // time exists.
        if (!TextUtils.isEmpty(serviceOrder.getEntryDateTime())) {
            String entranceDateTime = serviceOrder.getEntryDateTime();
            entranceDateTime = DateTimeUtil.toBrazilDateTime(entranceDateTime);
            pos.setEntranceDateTime(entranceDateTime);
        }

        if (!TextUtils.isEmpty(serviceOrder.getExitDateTime())) {
            String exitDateTime = serviceOrder.getExitDateTime();
            exitDateTime = DateTimeUtil.toBrazilDateTime(exitDateTime);
            pos.setExitDateTime(exitDateTime);
        }

        pos.setIsCanceled(serviceOrder.isCanceled());

        String observations = "";

        // The slip always uses the cancel note; any general or price-change note in the JSON is
        // ignored.
        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            Observation objObservations = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);
            observations = objObservations.getCancelObservation();
            pos.setObservation(observations);
        }

        return pos;
    }

    /**
     * Plain-text entry ticket. The text is built line by line, then reduced to ASCII and
     * uppercased before printing.
     */
    public String formatToPrintVehicleEntry(ServiceOrder serviceOrder, String clientName) {
        String text = "";

        // The vehicle suffix depends only on the model being non-empty, and colour is appended as
        // is, so a model with no colour leaves a trailing space before ")".
        text += "Veiculo: " + serviceOrder.getPlate() + ((serviceOrder.getVehicleModel() != null && !serviceOrder.getVehicleModel().isEmpty()) ? " (" + serviceOrder.getVehicleModel() + " " + serviceOrder.getVehicleColor() + ")" : "") + "\n";

        if (!TextUtils.isEmpty(clientName)) {
            text += "Cliente: " + clientName + "\n";
        }

        text += "Entrada: " + DateTimeUtil.toBrazilDateTime(serviceOrder.getEntryDateTime()) + "\n";
        text += "Contrato: " + serviceOrder.getContractEnum().getDescription() + "\n";

        if (!TextUtils.isEmpty(serviceOrder.getTypePrice()))
            text += "Tabela: " + serviceOrder.getTypePrice() + "\n";

        JSONArray jsonArray = serviceOrder.getServicesArray();

        if (jsonArray.length() > 0) {

            text += "Servicos: " + "\n";

            for (int i = 0; i < jsonArray.length(); i++) {
                String description = "";
                double amount = 0;

                try {
                    amount = jsonArray.getJSONObject(i).getDouble("amount");
                    description = jsonArray.getJSONObject(i).getString("description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                text += "- " + description + ": r$ " + String.format(Locale.getDefault(), "%.2f", amount) + "\n";
            }

            // The services total is printed only for an order already OUT. It uses the stored
            // getServicesAmount, not a sum of the lines printed above.
            if (serviceOrder.isOut()) {
                text += "Total: r$ " + String.format(Locale.getDefault(), "%.2f", (serviceOrder.getAmount() + serviceOrder.getServicesAmount())) + "\n";
            }

            text += "\r\n";
        }

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);
            if (observation != null) {
                // A cancelled order can print both the cancel note and the general note, since the
                // two checks are independent.
                if (serviceOrder.isCanceled()) {
                    text += "Obs cancelamento: " + observation.getCancelObservation() + "\n";
                }

                if (!TextUtils.isEmpty(observation.getObservation())) {
                    text += "Obs: " + observation.getObservation() + "\n";
                }
            }
        }

        // NFD splits accented letters into a base letter and a combining mark, and the ASCII
        // filter then drops the marks. "Serviço" becomes "Servico" before uppercasing to
        // "SERVICO".
        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("[^\\p{ASCII}]", "");

        // The blank lines are added after the ASCII filter, so the \r\n pairs are kept, and
        // uppercasing leaves them as they are.
        text += "\r\n\r\n";
        text = text.toUpperCase();

        return text;
    }

    /**
     * Plain-text entry ticket with payment data. The payment, value and final total lines appear
     * only when the order's pre-paid flag equals the PRE_PAID value.
     */
    public String formatToPrintVehicleEntry(ServiceOrder serviceOrder, String clientName, String paymentType) {
        String text = "";

        boolean isPrePaid = (serviceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue());

        text += "Veiculo: " + serviceOrder.getPlate() + ((serviceOrder.getVehicleModel() != null && !serviceOrder.getVehicleModel().isEmpty()) ? " (" + serviceOrder.getVehicleModel() + " " + serviceOrder.getVehicleColor() + ")" : "") + "\n";

        if (!TextUtils.isEmpty(clientName)) {
            text += "Cliente: " + clientName + "\n";
        }

        text += "Entrada: " + DateTimeUtil.toBrazilDateTime(serviceOrder.getEntryDateTime()) + "\n";
        text += "Contrato: " + serviceOrder.getContractEnum().getDescription() + "\n";

        if (!TextUtils.isEmpty(serviceOrder.getTypePrice()))
            text += "Tabela: " + serviceOrder.getTypePrice() + "\n";

        if (isPrePaid) {

            if (!TextUtils.isEmpty(paymentType)) {
                text += "Pagamento: " + paymentType + "\n";
            }

            // The value line is printed only when there is a price table and the order is not
            // only-service, so a services-only pre-paid order shows payment and total but no
            // parking value.
            if (!TextUtils.isEmpty(serviceOrder.getTypePrice()) && !serviceOrder.isOnlyService()) {
                if (serviceOrder.isChanged()) {
                    text += "Valor: r$ " + String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount()) + " (alterado) \n";
                } else {
                    text += "Valor: r$ " + String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount()) + "\n";
                }
            }

        }

        // The service block is built separately and added after a blank line, so an order with no
        // services gets no extra spacing.
        String serviceText = "";
        double servicesAmount = 0;

        JSONArray jsonArray = serviceOrder.getServicesArray();

        if (jsonArray.length() > 0) {

            serviceText = "Servicos: " + "\n";

            for (int i = 0; i < jsonArray.length(); i++) {
                String description = "";
                double amount = 0;

                try {
                    amount = jsonArray.getJSONObject(i).getDouble("amount");
                    description = jsonArray.getJSONObject(i).getString("description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                servicesAmount += amount;

                serviceText += "- " + description + ": r$ " + String.format(Locale.getDefault(), "%.2f", amount) + "\n";
            }

            if (serviceOrder.isOut()) {
                serviceText += "Total: r$ " + String.format(Locale.getDefault(), "%.2f", (serviceOrder.getAmount() + serviceOrder.getServicesAmount())) + "\n";
            }

            serviceText += "\r\n";
        }

        if (!TextUtils.isEmpty(serviceText)) {
            text += "\r\n";
            text += serviceText;
        }

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);

            if (observation != null) {

                if (serviceOrder.isCanceled()) {
                    text += "Obs cancelamento: " + observation.getCancelObservation() + "\n";
                }

                if (!TextUtils.isEmpty(observation.getObservation())) {
                    text += "Obs: " + observation.getObservation() + "\n";
                }
            }
        }

        // The final total for pre-paid orders adds the summed service lines to the parking amount.
        // For example, 10.00 plus 5.00 and 7.50 prints "TOTAL: R$ 22.50" in a locale using a dot.
        text = (isPrePaid) ? text + "Total: r$ " + String.format(Locale.getDefault(), "%.2f", (serviceOrder.getAmount() + servicesAmount)) + "\n" : text;

        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("[^\\p{ASCII}]", "");

        text += "\r\n\r\n";
        text = text.toUpperCase();

        return text;
    }

    /**
     * Plain-text paid receipt: RPS, vehicle, client, document, entry, exit and stay time,
     * contract, table, payment, value, services, one observation and the final total. The result
     * is reduced to ASCII and uppercased.
     */
    public String formatToPrintPaidServiceOrder(ServiceOrder serviceOrder, String paymentType, Rps rps, String clientName, String clientDocument) {
        String text = "";

        if (rps != null && rps.getNumber() > 0) {
            // The RPS line is "RPS: series-number", for example "RPS: A-42", and appears only when
            // the number is above zero.
            text += "RPS: " + rps.getSeries() + "-" + rps.getNumber() + "\n";
        }

        text += "Veiculo: " + serviceOrder.getPlate() + ((serviceOrder.getVehicleModel() != null && !serviceOrder.getVehicleModel().isEmpty()) ? " (" + serviceOrder.getVehicleModel() + " " + serviceOrder.getVehicleColor() + ")" : "") + "\n";

        if (!TextUtils.isEmpty(clientName)) {
            text += "Cliente: " + clientName + "\n";
        }

        if (!TextUtils.isEmpty(clientDocument)) {
            // Unlike the structured receipt, the document is labelled the same way whatever its
            // type, with no CPF or CNPJ check.
            text += "Documento: " + clientDocument + "\n";
        }

        text += "Entrada: " + DateTimeUtil.toBrazilDateTime(serviceOrder.getEntryDateTime()) + "\n";

        if (serviceOrder.isOut()) {
            text += "Saida: " + DateTimeUtil.toBrazilDateTime(serviceOrder.getExitDateTime()) + "\n";
            text += "Permanencia: " + DateTimeUtil.getTimePeriod(serviceOrder.getEntryDateTime(), serviceOrder.getExitDateTime()) + "\n";
        }

        text += "Contrato: " + serviceOrder.getContractEnum().getDescription() + "\n";

        if (!TextUtils.isEmpty(serviceOrder.getTypePrice()) && !serviceOrder.isOnlyService())
            text += "Tabela: " + serviceOrder.getTypePrice() + "\n";

        String serviceText = "";
        double servicesAmount = 0;

        JSONArray jsonArray = serviceOrder.getServicesArray();

        if (jsonArray.length() > 0) {

            serviceText = "Servicos: " + "\n";

            for (int i = 0; i < jsonArray.length(); i++) {
                String description = "";
                double amount = 0;

                try {
                    amount = jsonArray.getJSONObject(i).getDouble("amount");
                    description = jsonArray.getJSONObject(i).getString("description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                servicesAmount += amount;

                serviceText += "- " + description + ": r$ " + String.format(Locale.getDefault(), "%.2f", amount) + "\n";
            }

            // The total inside the service block uses the stored getServicesAmount. The last line
            // of the receipt uses the sum of the JSON amounts, so both show the same figure only
            // when those two values agree.
            serviceText += "Total: r$ " + String.format(Locale.getDefault(), "%.2f", (serviceOrder.getAmount() + serviceOrder.getServicesAmount())) + "\n";

            serviceText += "\r\n";
        }

        // The payment and value lines are added to text before the service block, which is
        // appended only afterwards, so they print above the services.
        if (!TextUtils.isEmpty(paymentType)) {
            text += "Pagamento: " + paymentType + "\n";
        }

        if (!TextUtils.isEmpty(serviceOrder.getTypePrice()) && !serviceOrder.isOnlyService()) {
            if (serviceOrder.isChanged()) {
                text += "Valor: r$ " + String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount()) + " (alterado) \n";
            } else {
                text += "Valor: r$ " + String.format(Locale.getDefault(), "%.2f", serviceOrder.getAmount()) + "\n";
            }
        }

        if (!TextUtils.isEmpty(serviceText)) {
            text += "\r\n";
            text += serviceText;
        }

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {
            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);

            if (observation != null) {

                if (serviceOrder.isCanceled()) {
                    text += "Obs cancelamento: " + observation.getCancelObservation() + "\n";
                } else if (serviceOrder.isChanged()) {
                    // The accented "alteração" survives only until the ASCII step below, which
                    // prints it as "ALTERACAO".
                    text += "Obs alteração: " + observation.getChangePriceObservation() + "\n";
                } else if (!TextUtils.isEmpty(observation.getObservation())) {
                    text += "Obs: " + observation.getObservation() + "\n";
                }
            }
        }

        text += "Total: r$ " + String.format(Locale.getDefault(), "%.2f", (serviceOrder.getAmount() + servicesAmount)) + "\n";

        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("[^\\p{ASCII}]", "");

        text += "\r\n\r\n";
        text = text.toUpperCase();

        return text;
    }

    /**
     * Plain-text cancellation slip. The cancellation time is the current clock time when the slip
     * is built, not a time stored on the order.
     */
    public String formatToPrintCanceledServiceOrder(ServiceOrder serviceOrder, String clientName) {
        String text = "";

        text += "Veiculo: " + serviceOrder.getPlate() + ((serviceOrder.getVehicleModel() != null && !serviceOrder.getVehicleModel().isEmpty()) ? " (" + serviceOrder.getVehicleModel() + " " + serviceOrder.getVehicleColor() + ")" : "") + "\n";

        if (!TextUtils.isEmpty(clientName)) {
            text += "Cliente: " + clientName + "\n";
        }

        text += "Entrada: " + DateTimeUtil.toBrazilDateTime(serviceOrder.getEntryDateTime()) + "\n";

        // cancel sets the CANCELED situation before calling this method, so on that path the
        // cancellation line is always printed.
        if (serviceOrder.isCanceled()) {
            text += "Cancelamento: " + DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter()) + "\n";
        }

        if (!TextUtils.isEmpty(serviceOrder.getObservations())) {

            Observation observation = new Gson().fromJson(serviceOrder.getObservations(), Observation.class);

            if (observation != null) {
                text += "Obs cancelamento: " + observation.getCancelObservation() + "\n";
            }
        }

        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        text = text.replaceAll("[^\\p{ASCII}]", "");

        text += "\r\n\r\n";
        text = text.toUpperCase();

        return text;
    }

    /**
     * Builds the structured list of vehicles still in the lot (situation IN) with user name, print
     * time and count. An exception leaves the detail partly filled and still returns it.
     */
    public PrintOutVehiclesDetail formatAllInToPrint(String userName) {

        PrintOutVehiclesDetail vehiclesDetail = new PrintOutVehiclesDetail();

        try {
            String currentDateTime = "";

            vehiclesDetail.setUserName(userName);

            currentDateTime = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter());
            vehiclesDetail.setCurrentDateTime(currentDateTime);

            // The count is the size of the built list, so it always matches the number of vehicles
            // printed.
            List<PrintOutVehicle> printOutVehicles = getPrintOutVehicles(EnumOperationSituation.IN);
            vehiclesDetail.setVehicles(printOutVehicles);

            int count = printOutVehicles.size();
            vehiclesDetail.setCount(count);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vehiclesDetail;
    }

    /**
     * Structured list of orders no longer IN, both finished and cancelled, taken from
     * getNotPending.
     */
    public PrintOutVehiclesDetail formatAllNotInToPrint(String userName) {

        PrintOutVehiclesDetail vehiclesDetail = new PrintOutVehiclesDetail();

        try {
            String currentDateTime = "";

            vehiclesDetail.setUserName(userName);

            currentDateTime = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter());
            vehiclesDetail.setCurrentDateTime(currentDateTime);

            List<PrintOutVehicle> printOutVehicles = getPrintOutVehicles(EnumOperationSituation.OUT);
            vehiclesDetail.setVehicles(printOutVehicles);

            int count = printOutVehicles.size();
            vehiclesDetail.setCount(count);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vehiclesDetail;
    }

    /**
     * Structured list of orders with a transaction, taken from getPaid, so pre-paid vehicles still
     * in the lot are included.
     */
    public PrintOutVehiclesDetail formatAllPaidToPrint(String userName) {

        PrintOutVehiclesDetail vehiclesDetail = new PrintOutVehiclesDetail();

        try {

            String currentDateTime = "";

            vehiclesDetail.setUserName(userName);

            currentDateTime = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter());
            vehiclesDetail.setCurrentDateTime(currentDateTime);

            List<PrintOutVehicle> printOutVehicles = getPrintOutVehicles(EnumOperationSituation.IN_OUT_PAID);
            vehiclesDetail.setVehicles(printOutVehicles);

            int count = printOutVehicles.size();
            vehiclesDetail.setCount(count);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vehiclesDetail;
    }

    /**
     * Plain-text list of vehicles still in the lot with a quantity line. Unlike the per-order
     * receipts, it is uppercased but not reduced to ASCII.
     */
    public String formatAllInToPrintText(String userName) {

        List<ServiceOrder> pendingServiceOrders = getPending();

        int size = pendingServiceOrders.size();

        String text = "";

        text += userName + "\n";
        text += DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter()) + "\n";
        text += "\r\n";
        text += "veiculos no patio: " + "\r\n";

        for (ServiceOrder serviceOrder :
                pendingServiceOrders) {

            text += "- " + serviceOrder.getPlate();
            // The suffix appears only when a model is present; the colour is appended without its
            // own check.
            text += !TextUtils.isEmpty(serviceOrder.getVehicleModel()) ? " (" + serviceOrder.getVehicleModel() + " " + serviceOrder.getVehicleColor() + ")" : "";
            text += "\n";
        }

        text += "\r\n";
        text += "qnt: " + size + "\n";

        text += "\r\n\r\n";

        text = text.toUpperCase();

        return text;
    }

    /**
     * Plain-text list of orders that are no longer IN, each with its combined parking and service
     * amount. The final total leaves out cancelled orders.
     */
    public String formatAllNotInToPrintText(String userName) {

        List<ServiceOrder> notPendingServiceOrders = getNotPending();

        int count = 0;
        Double totalAmount = 0d;

        String text = "";

        text += userName + "\n";
        text += DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter()) + "\n";
        text += "\r\n";
        text += "veiculos fora do patio: " + "\r\n";

        for (ServiceOrder serviceOrder :
                notPendingServiceOrders) {

            Double amount = serviceOrder.getAmount() + serviceOrder.getAmountServices();
            String formatedAmount = MoneyTextWatcher.toCurrencyFormatText(amount);

            // A cancelled order is still listed and counted, but its amount is marked and kept out
            // of the total. Orders of 10.00 and 5.50 plus a cancelled 8.00 give QNT 3 and TOTAL R$
            // 15,50.
            if (serviceOrder.isCanceled()) {
                formatedAmount += " (cancelado)";
            } else {
                totalAmount += amount;
            }

            text += "- " + serviceOrder.getPlate() + " " + formatedAmount;
            text += "\n";

            count++;
        }

        text += "\r\n";
        text += "qnt: " + count + "\n";
        // The Brazilian locale is fixed here, so the total always uses a comma decimal separator,
        // whatever the device locale.
        text += "total: R$ " + String.format(new Locale("pt", "BR"), "%.2f", totalAmount) + "\n";

        text += "\r\n\r\n";

        text = text.toUpperCase();

        return text;
    }

    /**
     * Returns the first order whose code equals the argument, or null when none matches or the
     * query fails.
     */
    public ServiceOrder getServiceOrderByCode(String serviceOrderCode) {

        ServiceOrder serviceOrder = null;

        try {
            QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
            Where where = queryBuilder.where();
            where.eq("serviceOrderCode", serviceOrderCode);
            serviceOrder = queryBuilder.queryForFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return serviceOrder;
    }

    /**
     * Counts the orders still IN with a COUNT query. It returns 0 both for an empty lot and when
     * the query throws.
     */
    public long countVehiclesOn() {

        long count = 0;
        Integer operationSituation = EnumOperationSituation.IN.getValue();

        try {

            Dao<ServiceOrder, Integer> dao = mDbHelper.getServiceOrderDao();

            QueryBuilder<ServiceOrder, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("entryDateTime", false);
            Where<ServiceOrder, Integer> where = queryBuilder.where();
            where.eq("situationId", operationSituation);
            count = queryBuilder.countOf();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    /**
     * Prefix match on the plate among IN orders, oldest first. Unlike searchPendingByPlate, "ABC"
     * finds "ABC1234" but not "XABC123".
     */
    public List<ServiceOrder> searchPendingServiceOrderByPlate(String term) {

        List<ServiceOrder> serviceOrders = new ArrayList<>();

        try {

            QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
            queryBuilder.orderBy("entryDateTime", true);
            Where<ServiceOrder, Integer> where = queryBuilder.where();
            where.eq("situationId", EnumOperationSituation.IN.getValue());
            where.and().like("plate", term + "%");
            serviceOrders = queryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceOrders;
    }

    /**
     * Gives feedback after an order is inserted: a 500 ms vibration, then a 500 ms tone from the
     * shared generator.
     */
    private void wakeDevice(Vibrator vibrator) {

        // From API 26 the VibrationEffect one-shot is used, with -1 meaning the platform's default
        // amplitude; older versions fall back to the duration-only vibrate call.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
        } else {
            vibrator.vibrate(500);
        }

        // The generator is created lazily on the first call and then reused, because it is held in
        // the static field.
        if (sToneGenerator == null) {
            sToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 200);
        }

        sToneGenerator.startTone(44, 500);
    }

    /**
     * Maps a situation to one of the three list queries and turns each order into a printable
     * vehicle row. Any situation other than IN, OUT or IN_OUT_PAID yields an empty list.
     */
    private List<PrintOutVehicle> getPrintOutVehicles(EnumOperationSituation operationSituation) {

        List<ServiceOrder> serviceOrders = new ArrayList<>();
        List<PrintOutVehicle> vehicles = new ArrayList<>();

        if (operationSituation.equals(EnumOperationSituation.IN)) {
            serviceOrders = getPending();
        } else if (operationSituation.equals(EnumOperationSituation.OUT)) {
            serviceOrders = getNotPending();
        } else if (operationSituation.equals(EnumOperationSituation.IN_OUT_PAID)) {
            serviceOrders = getPaid();
        }

        for (ServiceOrder serviceOrder :
                serviceOrders) {

            PrintOutVehicle vehicle = new PrintOutVehicle();

            vehicle.setPlate(serviceOrder.getPlate());

            String vehicleModel = serviceOrder.getVehicleModel();
            String vehicleColor = serviceOrder.getVehicleColor();

            // Unlike the tickets, model and colour are joined with "/" and not trimmed, and an
            // empty string is set explicitly when both are missing.
            if (!TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
                vehicle.setBrandColor(" (" + vehicleModel + "/" + vehicleColor + ")");
            } else if (!TextUtils.isEmpty(vehicleModel) && TextUtils.isEmpty(vehicleColor)) {
                vehicle.setBrandColor(" (" + vehicleModel + ")");
            } else if (TextUtils.isEmpty(vehicleModel) && !TextUtils.isEmpty(vehicleColor)) {
                vehicle.setBrandColor(" (" + vehicleColor + ")");
            } else {
                vehicle.setBrandColor("");
            }

            // The row total adds the parking amount to amountServices and is formatted by
            // MoneyTextWatcher; cancelled orders get the " (cancelado)" suffix.
            String amount = MoneyTextWatcher.toCurrencyFormatText(serviceOrder.getAmount() + serviceOrder.getAmountServices());
            amount = (serviceOrder.isCanceled()) ? amount + " (cancelado)" : amount;

            vehicle.setTotalPrice(amount);

            vehicles.add(vehicle);
        }

        return vehicles;
    }

    /**
     * Substring plate search among IN orders that leaves out one order id, used by the combined
     * search to avoid a duplicate.
     */
    private List<ServiceOrder> searchUniquePendingByPlate(String term, String serviceOrderId) {
        List<ServiceOrder> serviceOrders = new ArrayList<>();

        try {
            QueryBuilder<ServiceOrder, Integer> queryBuilder = mDbHelper.getServiceOrderDao().queryBuilder();
            queryBuilder.orderBy("entryDateTime", true);
            // When serviceOrderId is "", the ne filter drops only rows whose id is itself empty,
            // so in practice every plate match is returned.
            Where<ServiceOrder, Integer> where = queryBuilder.where();
            where.eq("situationId", EnumOperationSituation.IN.getValue());
            where.and().like("plate", "%" + term + "%");
            where.and().ne("serviceOrderId", serviceOrderId);
            serviceOrders = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceOrders;
    }
}
