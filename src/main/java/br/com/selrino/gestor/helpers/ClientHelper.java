/*
 * Looks up clients, their invoices and their services through the ORMLite DAOs of the shared
 * DatabaseHelper, and decides whether a recurrent client may enter on its contract terms.
 * checkRecurrentClientStateIfPossible chains getPendingInvoice, checkClientValidationDate and
 * checkInvoiceDueDateWithTolerance, and asks getRecurrentTolerancePrice for a price only when all
 * of them pass. That last step reads and clears mToleranceNotUsed, so setToleranceNotUsed must be
 * called before it and again before another window is granted. Many lookups swallow SQL errors and
 * return null, an empty list or an empty string; the methods declared to throw pass errors to the
 * caller.
 */
package br.com.selrino.gestor.helpers;

import android.text.TextUtils;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.ItemPrice;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.Validation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;

public class ClientHelper {

    private static final Double ZERO = 0.0;
    /**
     * Seconds in one day, carried by the default ItemPrice returned when the client has no
     * restriction type or no time window.
     */
    private static final Long ONE_DAY_SECONDS = 86400L;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Null until setToleranceNotUsed is called; getRecurrentTolerancePrice unboxes it whenever the
     * client has a restriction type, so it must be set first. It becomes false after the first
     * match inside the client's time window.
     */
    private Boolean mToleranceNotUsed;

    public ClientHelper(DatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    /**
     * Returns a price only when the pending invoice is within tolerance, today's weekday is
     * allowed, the contract month has not passed and byPassPayment is not 1; otherwise, and for a
     * null client, it returns null.
     */
    public ItemPrice checkRecurrentClientStateIfPossible(DateTime dateTime, Client client, int byPassPayment) {
        ItemPrice itemPrice = null;

        // Joda numbers weekdays from 1 for Monday to 7 for Sunday; the number is then searched as
        // text in the weekday array, so array text [1,3,5] on a Wednesday (3) passes.
        int weekOfDay = dateTime.getDayOfWeek();
        boolean showToleranceDialog = byPassPayment == 1;

        // Runs before the null check: for a null client the exception inside getPendingInvoice is
        // caught and null comes back, and a null invoice counts as within tolerance.
        Invoice invoice = getPendingInvoice(client);

        if (client != null) {
            boolean validityCheckPassed = checkClientValidationDate(client);
            boolean dayOfWeekAllowed = client.getWeekDaysPermissionArray().toString().contains(String.valueOf(weekOfDay));

            if (checkInvoiceDueDateWithTolerance(invoice, client.getToleranceDays()) && dayOfWeekAllowed && validityCheckPassed && !showToleranceDialog) {
                itemPrice = getRecurrentTolerancePrice(client, dateTime);
            }
        }

        return itemPrice;
    }

    /**
     * Passes when the contract due date is empty or the 0001-01-01 no-limit value; otherwise it
     * passes through the last day of the due month, comparing the year first and then the month.
     * With a due date in March, every day of that March passes and the first of April fails. An
     * unparsable date fails.
     */
    public boolean checkClientValidationDate(Client client) {
        boolean validityCheckPassed = true;

        if (!TextUtils.isEmpty(client.getContractDueDate()) && !client.getContractDueDate().equals("0001-01-01")) {
            try {
                DateTime pageValidityDate = DateTime.parse(client.getContractDueDate(), DateTimeUtil.getDateFormatter());

                if (DateTimeUtil.getCurrentDateTime().getYear() > pageValidityDate.getYear()) {
                    validityCheckPassed = false;
                } else if (DateTimeUtil.getCurrentDateTime().getYear() == pageValidityDate.getYear()) {
                    if (DateTimeUtil.getCurrentDateTime().getMonthOfYear() > pageValidityDate.getMonthOfYear()) {
                        validityCheckPassed = false;
                    }
                }
            } catch (Exception e) {
                validityCheckPassed = false;
            }
        }

        return validityCheckPassed;
    }

    /**
     * A null invoice gives true and a parse failure gives false. The due day is moved to 23:59:59
     * and today to midnight, so the invoice counts as on time for the whole of its due day.
     */
    public Boolean checkInvoiceDueDate(Invoice invoiceModel) {
        DateTime currentDate = DateTimeUtil.getCurrentDateTime().withTime(0, 0, 0, 0);
        DateTime dueDate = currentDate;

        if (invoiceModel != null) {
            try {
                dueDate = DateTime.parse(invoiceModel.getDueDateTime(), DateTimeUtil.getDateTimeFormatter()).withTime(23, 59, 59, 0);
            } catch (Exception e) {
                return false;
            }
        }

        return dueDate.compareTo(currentDate) >= 0;
    }

    public Client searchClientByCode(Integer qrcode) {
        Client clientModel = null;

        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            // The code is wrapped in double quotes, so it matches only a whole quoted entry in the
            // stored cards text: 12 matches "12" but not "123". SQL errors return null.
            clientModel = queryBuilder.where().like("cards", "%\"" + qrcode + "\"%").queryForFirst();
        } catch (SQLException e) {

        }

        return clientModel;
    }

    /**
     * True means the client may take another slot. Only recurrent clients with a positive
     * vacancies count are limited; every other client gets true. Pending service orders are
     * counted by vehicle plate when the client has vehicles, otherwise by card, and false comes
     * back once the count reaches the vacancies count, so 2 vacancies with 2 pending orders gives
     * false.
     */
    public Boolean checkClientSlots(Client client, ServiceOrderHelper serviceOrderHelper) throws JSONException {
        int slotsUsed = 0;
        int listSize;

        if (client.getVacanciesCount() > 0 && client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue())) {
            List<Vehicle> vehicles = client.getVehiclesList();
            JSONArray cards = client.getCardsArray();

            // Cards are not looked at whenever at least one vehicle is listed.
            if (!vehicles.isEmpty()) {
                listSize = 0;
                for (Vehicle vehicle : vehicles) {
                    List<ServiceOrder> result = serviceOrderHelper.searchPendingByPlate(vehicle.getPlate());
                    if (!result.isEmpty()) {
                        listSize = listSize + result.size();
                    }
                }

                slotsUsed = listSize;
            } else if (cards.length() > 0) {
                listSize = 0;
                for (int i = 0; i < cards.length(); i++) {
                    // Each card adds at most one, because the lookup returns a single order or
                    // null; getInt throws JSONException for a non-numeric entry.
                    ServiceOrder serviceOrderModel = serviceOrderHelper.searchPendingByQrCode(cards.getInt(i));

                    if (serviceOrderModel != null) {
                        listSize++;
                    }
                }

                slotsUsed = listSize;
            }

            return slotsUsed >= client.getVacanciesCount() ? false : true;
        }

        return true;
    }

    /**
     * Recurrent clients sorted by name ascending; SQL errors reach the caller.
     */
    public List<Client> getAllRecurringClients() throws SQLException {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        queryBuilder.orderBy("name", true);
        queryBuilder.where().eq("clientTypeId", EnumClientType.RECURRENT.getValue());
        return queryBuilder.query();
    }

    public List<Client> getAllRotaryClients() throws Exception {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        queryBuilder.orderBy("name", true);
        queryBuilder.where().eq("clientTypeId", EnumClientType.ROTARY.getValue());
        return queryBuilder.query();
    }

    public List<Client> getAll() throws Exception {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }

    public List<String> getAllClientNames() throws Exception {
        GenericRawResults<String> names = null;
        // Each raw row is mapped to its single selected column; no ordering is requested.
        names = mDatabaseHelper.getClientDao().queryRaw(" select name from clients", (columnNames, resultColumns) -> {
            return resultColumns[0];
        }, new String[0]);
        return names.getResults();
    }

    public List<String> getAllClientEmails() throws Exception {
        GenericRawResults<String> emails = null;
        emails = mDatabaseHelper.getClientDao().queryRaw(" select email from clients", (columnNames, resultColumns) -> {
            return resultColumns[0];
        }, new String[0]);
        return emails.getResults();
    }

    public List<String> getAllClientCpfs() throws Exception {
        GenericRawResults<String> cpfs = null;

        String documentIdType = String.valueOf(EnumDocumentType.PHYSICAL.getValue());
        // Only non-null documents of the physical type are returned; the type value comes from the
        // enum, so only a number is concatenated into the SQL.
        cpfs = mDatabaseHelper.getClientDao().queryRaw(" select documentId from clients where documentIdType = " + documentIdType + " and documentId IS NOT NULL ", (columnNames, resultColumns) -> {
            return resultColumns[0];
        }, new String[0]);
        return cpfs.getResults();
    }

    public List<String> getAllClientCnpjs() throws Exception {
        GenericRawResults<String> cnpjs = null;
        String documentIdType = String.valueOf(EnumDocumentType.LEGAL.getValue());
        cnpjs = mDatabaseHelper.getClientDao().queryRaw(" select documentId from clients where documentIdType = " + documentIdType + " and documentId IS NOT NULL ", (columnNames, resultColumns) -> {
            return resultColumns[0];
        }, new String[0]);
        return cnpjs.getResults();
    }

    public Client fetchClientByName(String clientName) throws Exception {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        // Substring match: a partial name returns the first client whose name contains it, and no
        // order is set to decide which one comes first.
        queryBuilder.where().like("name", "%" + clientName + "%");
        return queryBuilder.queryForFirst();
    }

    public Client findClientByEmail(String email) throws Exception {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        queryBuilder.where().eq("email", email);
        return queryBuilder.queryForFirst();
    }

    public Client findClientByDocument(String cpf) throws Exception {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        queryBuilder.where().eq("documentId", cpf);
        return queryBuilder.queryForFirst();
    }

    /**
     * Matches the text anywhere in the name or in the stored vehicles text, restricted to the
     * recurrent client type; SQL errors give an empty list.
     */
    public List<Client> getAllRecurrentByNameOrPlate(String name) {
        List<Client> clientList = new ArrayList<>();
        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            clientList = queryBuilder.where().like("name", "%" + name + "%")
                    .or().like("vehicles", "%" + name + "%")
                    .and().eq("clientTypeId", EnumClientType.RECURRENT.getValue()).query();
        } catch (SQLException e) {
            return clientList;
        }

        return clientList;
    }

    public Client getClientByInvoice(Invoice invoice) {
        Client client = null;

        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            // The invoice must not be null, because only SQLException is caught here.
            client = queryBuilder.where().eq("clientId", invoice.getClientId()).queryForFirst();
        } catch (SQLException e) {
            return client;
        }

        return client;
    }

    public void setToleranceNotUsed(Boolean toleranceNotUsed) {
        this.mToleranceNotUsed = toleranceNotUsed;
    }

    public Dao.CreateOrUpdateStatus createOrUpdateClient(Client client) {
        Dao.CreateOrUpdateStatus status = null;
        // The client is flagged as not synced before the write, and the flag stays on the passed
        // object even when the write fails and null is returned.
        client.setNotSynced();

        try {
            status = mDatabaseHelper.getClientDao().createOrUpdate(client);
        } catch (SQLException e) {
            return status;
        }

        return status;
    }

    public int updateClient(Client client) throws Exception {
        client.setNotSynced();
        return mDatabaseHelper.getClientDao().update(client);
    }

    /**
     * Finds a different client with the same email by excluding clientId, and returns that
     * client's id, or an empty string when there is none or the query fails.
     */
    public String getClientByEmail(String email, String clientId) {
        Client client = null;

        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            client = queryBuilder.where().eq("email", email).and().ne("clientId", clientId).queryForFirst();
        } catch (SQLException e) {
        }

        if (client != null) {
            return client.getClientId();
        } else {
            return "";
        }
    }

    /**
     * Returns the invoice with the earliest due date among the client's invoices in the IN
     * situation, or null; any exception, including one from a null client, also gives null.
     */
    public Invoice getPendingInvoice(Client client) {
        Invoice invoice = null;

        try {
            QueryBuilder<Invoice, Integer> queryBuilder = mDatabaseHelper.getInvoiceDao().queryBuilder();
            queryBuilder.orderBy("dueDateTime", true);

            invoice = queryBuilder.where().eq
                    ("clientId", client.getClientId())
                    .and().eq("situationId", EnumOperationSituation.IN.getValue())
                    .queryForFirst();
        } catch (Exception e) {

        }

        return invoice;
    }

    /**
     * Same check as getClientByEmail, applied to the document number.
     */
    public String getClientByDocument(String cpf, String clientId) {
        Client client = null;

        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            client = queryBuilder.where().eq("documentId", cpf).and().ne("clientId", clientId).queryForFirst();
        } catch (SQLException e) {

        }

        if (client != null) {
            return client.getClientId();
        } else {
            return "";
        }
    }

    public Client getClientById(String clientId) {
        Client client = null;

        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            client = queryBuilder.where().eq("clientId", clientId).queryForFirst();
        } catch (Exception e) {
            return client;
        }


        return client;
    }

    /**
     * Substring match on the stored vehicles text, so a partial plate also matches; only the first
     * row is returned, and any error gives null.
     */
    public Client searchClientByPlate(String plate) {
        Client clientModel = null;

        try {
            QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
            clientModel = queryBuilder.where().like
                    ("vehicles", "%" + plate + "%")
                    .queryForFirst();

        } catch (Exception e) {
            return clientModel;
        }
        return clientModel;
    }

    /**
     * Same match as searchClientByPlate, but it returns every matching client and throws errors.
     */
    public List<Client> searchClientsByPlate(String plate) throws Exception {
        QueryBuilder<Client, Integer> queryBuilder = mDatabaseHelper.getClientDao().queryBuilder();
        return queryBuilder.where().like
                ("vehicles", "%" + plate + "%")
                .query();
    }

    /**
     * True while the invoice is still inside the client's tolerance window, false once it has
     * passed. Having no client, zero tolerance days or an empty due date also gives true. Unlike the
     * due-date checks, the time of day is kept. For example, with a due time of 10:00 and 3
     * tolerance days, the result is true until 10:00 three days later. An unparsable date throws.
     */
    public Boolean checkClientInvoiceTolerance(Invoice invoice) {
        Client client = getClientByInvoice(invoice);
        Boolean isTolerance = true;

        if (client != null && client.getToleranceDays() > 0 && !Validation.isNullOrEmpty(invoice.getDueDateTime())) {
            DateTime dueDate = DateTime.parse(invoice.getDueDateTime(), DateTimeUtil.getDateTimeFormatter());
            DateTime currentDate = DateTimeUtil.getCurrentDateTime();

            DateTime toleranceDate = dueDate.plusDays(client.getToleranceDays());

            if (toleranceDate.getMillis() < currentDate.getMillis()) {
                isTolerance = false;
            }
        }

        return isTolerance;
    }

    /**
     * Uses the same end-of-month rule, date formatter and no-limit values as
     * checkClientValidationDate. Here a parse failure leaves the result true.
     */
    public Boolean checkClientInvoiceContract(Invoice invoice) {
        DateTime currentDate = DateTimeUtil.getCurrentDateTime();

        Client client = getClientByInvoice(invoice);
        Boolean isRegular = true;

        if (client != null && !TextUtils.isEmpty(client.getContractDueDate()) && !client.getContractDueDate().equals("0001-01-01")) {
            try {
                DateTime contractDueDate = DateTime.parse(client.getContractDueDate(), DateTimeUtil.getDateFormatter());

                if (contractDueDate != null) {
                    if (currentDate.getYear() > contractDueDate.getYear()) {
                        isRegular = false;
                    } else if (currentDate.getYear() == contractDueDate.getYear()) {
                        if (currentDate.getMonthOfYear() > contractDueDate.getMonthOfYear()) {
                            isRegular = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        return isRegular;
    }

    /**
     * Turns a JSON array of service ids into one parameterised IN query: ["4","9"] builds (?,?)
     * with the arguments 4 and 9. The query runs through the transaction DAO, but its rows are
     * mapped with the service DAO's row mapper. Any failure, including malformed JSON, returns the
     * list built up to that point.
     */
    public List<Service> fetchClientServices(String jsonArray) {
        List<Service> serviceList = new ArrayList<>();

        try {
            JSONArray serviceIds = new JSONArray(jsonArray);
            String[] arguments = new String[serviceIds.length()];
            StringBuilder placeholders = new StringBuilder("(");
            for (int i = 0; i < serviceIds.length(); i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                arguments[i] = serviceIds.getString(i);
            }
            placeholders.append(")");

            String sqlQuery = " select  *  from services where serviceId IN " + placeholders;

            GenericRawResults<Service> serviceModels = mDatabaseHelper.getTransactionDao().queryRaw(sqlQuery, mDatabaseHelper.getServiceDao().getRawRowMapper(), arguments);

            for (Service serviceModel : serviceModels) {
                serviceList.add(serviceModel);
            }
        } catch (Exception e) {

        }

        return serviceList;
    }

    /**
     * Works like checkInvoiceDueDate, but the second argument is a number of tolerance days added
     * after 23:59:59 of the due day. With 2 days and a Monday due date, the result is true through
     * Wednesday and false from Thursday. A null invoice gives true; a parse failure gives false.
     */
    public Boolean checkInvoiceDueDateWithTolerance(Invoice invoiceModel, int dueDate) {
        DateTime currentDate = DateTimeUtil.getCurrentDateTime().withTime(0, 0, 0, 0);
        DateTime dueDateStillValid = currentDate;

        if (invoiceModel != null) {
            try {
                dueDateStillValid = DateTime.parse(invoiceModel.getDueDateTime(), DateTimeUtil.getDateTimeFormatter()).withTime(23, 59, 59, 0).plusDays(dueDate);
            } catch (Exception e) {
                return false;
            }
        }

        return dueDateStillValid.compareTo(currentDate) >= 0;
    }

    /**
     * Starts from a default price carrying one day of seconds, returned unchanged when the client
     * has no restriction type. With a restriction, mToleranceNotUsed must be true, otherwise the
     * result is null. If both start and end times are zero, the default is kept. Otherwise the
     * current time must fall strictly inside the start–end window; a match returns a price
     * carrying the client's times and clears the flag, so later calls return null until it is set
     * again.
     */
    private ItemPrice getRecurrentTolerancePrice(Client client, DateTime dateTime) {
        ItemPrice itemPrice = new ItemPrice(0, ZERO, ONE_DAY_SECONDS, 0L, EnumContract.ROTARY_CLIENTS.getDescription());

        Integer startTimeSeconds = DateTimeUtil.convertTimeStringToSeconds(client.getStartTime());
        Integer endTimeSeconds = DateTimeUtil.convertTimeStringToSeconds(client.getEndTime());
        Integer dateTimeSeconds = DateTimeUtil.convertTimeStringToSeconds(DateTimeUtil.getTimeOfDay(dateTime).toString());

        if (!TextUtils.isEmpty(client.getRestrictionTypePrice())) {

            if (mToleranceNotUsed) {
                if ((startTimeSeconds > 0 || endTimeSeconds > 0)) {
                    // Allowed period crosses midnight
                    if (startTimeSeconds > endTimeSeconds) {
                        // Both bounds are exclusive: the exact start time, 23:59:59 and 00:00:00
                        // all fall outside the window, as does the exact end time.
                        if ((dateTimeSeconds > startTimeSeconds && dateTimeSeconds < DateTimeUtil.convertTimeStringToSeconds("23:59:59"))
                                || (dateTimeSeconds > DateTimeUtil.convertTimeStringToSeconds("00:00:00") && dateTimeSeconds < endTimeSeconds)) {
                            mToleranceNotUsed = false;

                            itemPrice = new ItemPrice(0, ZERO, 0L, 0L, client.getStartTime(), client.getEndTime(), EnumContract.ROTARY_CLIENTS.getDescription());
                        } else {
                            itemPrice = null;
                        }
                    } else {

                        // Same-day window, again with both bounds exclusive.
                        if (dateTimeSeconds > startTimeSeconds && dateTimeSeconds < endTimeSeconds) {

                            itemPrice = new ItemPrice(0, ZERO, 0L, 0L, client.getStartTime(), client.getEndTime(), EnumContract.ROTARY_CLIENTS.getDescription());
                            mToleranceNotUsed = false;
                        } else {
                            itemPrice = null;
                        }

                    }
                }
            } else {
                itemPrice = null;
            }


        } else {

            return itemPrice;
        }

        return itemPrice;
    }

}
