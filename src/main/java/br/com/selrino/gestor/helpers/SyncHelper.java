/*
 * Moves records between the local ORMLite database and the server in both directions, all through
 * the one DatabaseHelper given to the constructor. Outbound, the create*JsonArray methods query
 * rows by their synced flag ("0" not yet sent, "1" already sent) and turn each row into a
 * JSONObject. Already-sent rows carry only their key and lastSync; unsent rows carry the full
 * record. Inbound, the process*SyncData methods walk server DTO lists, and each item either marks
 * the local row synced, writes the server copy with list fields turned into Gson JSON text, or
 * deletes by id. Errors are caught per record, so a batch keeps going and its result may be
 * partial.
 */
package br.com.selrino.gestor.helpers;

import android.text.TextUtils;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.model.AppVersion;
import br.com.selrino.gestor.model.Card;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.sync.ClientSyncData;
import br.com.selrino.gestor.model.dto.sync.InvoiceSyncData;
import br.com.selrino.gestor.model.dto.sync.ReservationSyncData;
import br.com.selrino.gestor.model.dto.sync.ServiceOrderSyncData;
import br.com.selrino.gestor.model.dto.sync.TransactionSyncData;
import br.com.selrino.gestor.utils.Validation;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHelper {

    /**
     * Source of every DAO used here, for both queries and writes; set once in the constructor and
     * never replaced.
     */
    private DatabaseHelper mDbHelper;

    public SyncHelper(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Cria um jsonArray com o id, a data e o lastSync
     * das invoices já sincronizadas
     */
    public JSONArray createSyncedInvoiceJsonArray() {
        // Each entry is keyed by clientId plus invoiceDateTime, the same pair
        // processInvoiceSyncData joins into invoiceId. If no invoice is synced, or the query
        // fails, getInvoiceSync yields an empty list and an empty array comes back.
        JSONArray array = new JSONArray();

        for (Invoice invoice : getInvoiceSync()) {
            JSONObject object = new JSONObject();

            // A JSONException drops only this invoice and the loop goes on, so the array can hold
            // fewer entries than there are synced rows.
            try {
                object.put("clientId", invoice.getClientId());
                object.put("invoiceDateTime", invoice.getInvoiceDateTime());
                object.put("lastSync", invoice.getLastSync());
                array.put(object);
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    /**
     * Cria um jsonArray com o id e o lastSync
     * das service orders já sincronizadas
     */
    public JSONArray createSyncedServiceOrderJsonArray() {
        // Same shape as the invoice version, with serviceOrderId as the key. Because Exception is
        // caught here, any failure in a getter also skips just that order, after printing the
        // stack trace.
        JSONArray array = new JSONArray();

        for (ServiceOrder serviceOrder : getServiceOrdersSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("serviceOrderId", serviceOrder.getServiceOrderId());
                object.put("lastSync", serviceOrder.getLastSync());
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Cria um jsonArray com o id e o lastSync
     * das transactions já sincronizadas
     */
    public JSONArray createSyncedTransactionJsonArray() {
        // Transactions already marked synced, reduced to transactionId and lastSync. Errors are
        // swallowed per record without logging.
        JSONArray array = new JSONArray();

        for (Transaction transaction : getTransactionSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("transactionId", transaction.getTransactionId());
                object.put("lastSync", transaction.getLastSync());
                array.put(object);
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    /**
     * Full payload for every invoice whose synced column is "0". Fields are written one by one,
     * and "orders" goes out as the nested array from getOrdersArray.
     */
    public JSONArray createNotSyncedInvoiceJsonArray() {
        JSONArray array = new JSONArray();

        for (Invoice invoice : getInvoiceNotSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("clientId", invoice.getClientId());
                object.put("invoiceDateTime", invoice.getInvoiceDateTime());
                object.put("registerDateTime", invoice.getRegisterDateTime());
                object.put("closingDateTime", invoice.getClosingDateTime());
                object.put("dueDateTime", invoice.getDueDateTime());
                object.put("paymentDateTime", invoice.getPaymentDateTime());
                object.put("situationId", invoice.getSituationId());
                object.put("userId", invoice.getUserId());
                object.put("emailGenerate", invoice.getEmailGenerate());
                object.put("observations", invoice.getObservations());
                // userOutputId is left out when it equals 0, so the server only sees this key for
                // a nonzero value.
                if(invoice.getUserOutputId() != 0) {
                    object.put("userOutputId", invoice.getUserOutputId());
                }
                object.put("amount", invoice.getAmount());
                object.put("transactionId", invoice.getTransactionId());
                object.put("orders", invoice.getOrdersArray());

                array.put(object);
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    /**
     * Full payload for every unsent service order. Most keys are always written. With org.json,
     * put with a null value leaves the key absent rather than storing JSON null. The one-order
     * overload below builds the same keys, so a field added here must also be added there.
     */
    public JSONArray createNotSyncedServiceOrderJsonArray() {
        JSONArray array = new JSONArray();

        for (ServiceOrder serviceOrder : getServiceOrdersNotSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("serviceOrderId", serviceOrder.getServiceOrderId());
                object.put("serviceOrderCode", serviceOrder.getServiceOrderCode());
                object.put("cardCode", serviceOrder.getCardCode());
                object.put("entryDateTime", serviceOrder.getEntryDateTime());
                object.put("exitDateTime", serviceOrder.getExitDateTime());
                object.put("situationId", serviceOrder.getSituationId());
                object.put("userId", serviceOrder.getUserId());
                // The JSON key is "servicesOnly" although the getter is getOnlyService. The key
                // text is what the receiving side reads, so renaming the getter does not change
                // the payload.
                object.put("servicesOnly", serviceOrder.getOnlyService());
                object.put("updated", serviceOrder.getUpdated());
                object.put("rotary", serviceOrder.getRotary());
                object.put("emailGenerate", serviceOrder.getEmailGenerate());
                object.put("prePaid", serviceOrder.getPrePaid());
                object.put("entryDateTimeUpdated", serviceOrder.getEntryDateTimeUpdated());
                // clientId and transactionId are sent only when Validation.isNullOrEmpty rejects
                // them as empty. userOutputId is sent only when nonzero.
                if (!Validation.isNullOrEmpty(serviceOrder.getClientId())) {
                    object.put("clientId", serviceOrder.getClientId());
                }

                if (serviceOrder.getUserOutputId() != 0) {
                    object.put("userOutputId", serviceOrder.getUserOutputId());
                }
                if (!Validation.isNullOrEmpty(serviceOrder.getTransactionId())) {
                    object.put("transactionId", serviceOrder.getTransactionId());
                }

                object.put("plate", serviceOrder.getPlate());
                object.put("vehicleColor", serviceOrder.getVehicleColor());
                object.put("vehicleModel", serviceOrder.getVehicleModel());

                // TextUtils.isEmpty is true for both null and "", so typePrice is omitted in
                // either case.
                if(!TextUtils.isEmpty(serviceOrder.getTypePrice())){
                    object.put("typePrice", serviceOrder.getTypePrice());
                }

                object.put("contractId", serviceOrder.getContractId());
                object.put("amount", serviceOrder.getAmount());
                object.put("amountServices", serviceOrder.getAmountServices());
                // Observations go out as a JSON object here, while processOneServiceOrderSyncData
                // stores them locally as Gson text through setObservations.
                object.put("observations", serviceOrder.getObservationsJsonObject());

                object.put("services", serviceOrder.getServicesArray());

                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Full payload for unsent transactions. categoryId and cashierId are added only when nonzero,
     * and linkedTransactionId only when it is neither null nor "".
     */
    public JSONArray createNotSyncedTransactionJsonArray() {
        JSONArray array = new JSONArray();

        for (Transaction transaction : getTransactionNotSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("transactionId", transaction.getTransactionId());
                object.put("sourceId", transaction.getSourceId());
                object.put("transactionDateTime", transaction.getTransactionDateTime());
                object.put("previsionDateTime", transaction.getPrevisionDateTime());
                object.put("paymentDateTime", transaction.getPaymentDateTime());
                object.put("confirmationDateTime", transaction.getConfirmationDateTime());
                object.put("description", transaction.getDescription());
                object.put("situationId", transaction.getSituationId());
                object.put("userId", transaction.getUserId());
                object.put("rpsNumber", transaction.getRpsNumber());
                object.put("rpsSeries", transaction.getRpsSeries());
                object.put("rpsGenerate", transaction.getRpsGenerate());
                object.put("status", transaction.getStatus());
                if(transaction.getCategoryId() != 0) {
                    object.put("categoryId", transaction.getCategoryId());
                }
                if (!TextUtils.isEmpty(transaction.getLinkedTransactionId())) {
                    object.put("linkedTransactionId", transaction.getLinkedTransactionId());
                }
                if(transaction.getCashierId() != 0) {
                    object.put("cashierId", transaction.getCashierId());
                }
                object.put("amount", transaction.getAmount());
                object.put("paymentMethodId", transaction.getPaymentMethodId());
                object.put("accountId", transaction.getAccountId());
                object.put("paymentCode", transaction.getPaymentCode());

                array.put(object);
            } catch (JSONException e) {
            }
        }
        return array;
    }

    /**
     * Full payload for unsent clients. The JSON key "vacancies" is filled from getVacanciesCount,
     * and "typePrices" from getPricesArray.
     */
    public JSONArray createNotSyncedClientJsonArray() {
        JSONArray array = new JSONArray();

        for (Client client : getClientsNotSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("clientId", client.getClientId());
                object.put("name", client.getName());
                object.put("email", client.getEmail());
                object.put("documentId", client.getDocumentId());
                object.put("documentIdType", client.getDocumentIdType());
                object.put("clientTypeId", client.getClientTypeId());
                object.put("vacancies", client.getVacanciesCount());
                object.put("comments", client.getComments());
                object.put("postalCode", client.getPostalCode());
                object.put("street", client.getStreet());
                object.put("streetNumber", client.getStreetNumber());
                object.put("streetComplement", client.getStreetComplement());
                object.put("district", client.getDistrict());
                object.put("city", client.getCity());
                object.put("state", client.getState());
                object.put("restrictionTypePrice", client.getRestrictionTypePrice());
                object.put("amount", client.getAmount());

                object.put("closingDays", client.getClosingDays());
                object.put("toleranceDays", client.getToleranceDays());
                object.put("invoiceDueDay", client.getInvoiceDueDay());

                object.put("period", client.getPeriod());
                object.put("startTime", client.getStartTime());
                object.put("endTime", client.getEndTime());

                // frequencyId and modality are omitted when 0, and contractDueDate when
                // Validation.isNullOrEmpty holds for it.
                if(client.getFrequencyId() != 0) {
                    object.put("frequencyId", client.getFrequencyId());
                }

                if (!Validation.isNullOrEmpty(client.getContractDueDate())) {
                    object.put("contractDueDate", client.getContractDueDate());
                }

                if(client.getModality() != 0){
                    object.put("modality", client.getModality());
                }

                // These six nested arrays are the same lists that processClientSyncData stores as
                // Gson text through setWeekDaysPermission, setPhones, setVehicles, setCards,
                // setServices and setTypePrices.
                object.put("weekDaysPermission", client.getWeekDaysPermissionArray());
                object.put("phones", client.getPhonesArray());
                object.put("vehicles", client.getVehiclesArray());
                object.put("cards", client.getCardsArray());
                object.put("services", client.getServicesArray());
                object.put("typePrices", client.getPricesArray());
                array.put(object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * Builds the same object as the no-argument overload, but for the single order passed in and
     * without looking at its synced flag. The result holds at most one element. If serviceOrder is
     * null, the first getter throws, the catch below takes it, and an empty array is returned.
     */
    public JSONArray createNotSyncedServiceOrderJsonArray(ServiceOrder serviceOrder) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();

        try {
            object.put("serviceOrderId", serviceOrder.getServiceOrderId());
            object.put("serviceOrderCode", serviceOrder.getServiceOrderCode());
            object.put("cardCode", serviceOrder.getCardCode());
            object.put("entryDateTime", serviceOrder.getEntryDateTime());
            object.put("exitDateTime", serviceOrder.getExitDateTime());
            object.put("situationId", serviceOrder.getSituationId());
            object.put("userId", serviceOrder.getUserId());
            object.put("servicesOnly", serviceOrder.getOnlyService());
            object.put("updated", serviceOrder.getUpdated());
            object.put("rotary", serviceOrder.getRotary());
            object.put("emailGenerate", serviceOrder.getEmailGenerate());
            object.put("prePaid", serviceOrder.getPrePaid());
            object.put("entryDateTimeUpdated", serviceOrder.getEntryDateTimeUpdated());
            if (!Validation.isNullOrEmpty(serviceOrder.getClientId())) {
                object.put("clientId", serviceOrder.getClientId());
            }
            if (serviceOrder.getUserOutputId() != 0) {
                object.put("userOutputId", serviceOrder.getUserOutputId());
            }
            if (!Validation.isNullOrEmpty(serviceOrder.getTransactionId())) {
                object.put("transactionId", serviceOrder.getTransactionId());
            }

            object.put("plate", serviceOrder.getPlate());
            object.put("vehicleColor", serviceOrder.getVehicleColor());
            object.put("vehicleModel", serviceOrder.getVehicleModel());

            if (!TextUtils.isEmpty(serviceOrder.getTypePrice())) {
                object.put("typePrice", serviceOrder.getTypePrice());
            }
            object.put("contractId", serviceOrder.getContractId());
            object.put("amount", serviceOrder.getAmount());
            object.put("amountServices", serviceOrder.getAmountServices());
            object.put("observations", serviceOrder.getObservationsJsonObject());
            object.put("services", serviceOrder.getServicesArray());

            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Unsent reservations, with every key written unconditionally, so only null values are left
     * out of each object.
     */
    public JSONArray createNotSyncedReservationJsonArray() {
        JSONArray array = new JSONArray();

        for (Reservation reservation : getReservationNotSync()) {
            JSONObject object = new JSONObject();

            try {
                object.put("reservationId", reservation.getReservationId());
                object.put("protocol", reservation.getProtocol());
                object.put("typePrice", reservation.getTypePrice());
                object.put("startDateTime", reservation.getStartDateTime());
                object.put("endDateTime", reservation.getEndDateTime());
                object.put("plate", reservation.getPlate());
                object.put("reservationTypeId", reservation.getReservationTypeId());
                object.put("transactionId", reservation.getTransactionId());
                object.put("serviceOrderId", reservation.getServiceOrderId());
                object.put("situationId", reservation.getSituationId());
                object.put("clientId", reservation.getClientId());
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }


    /**
     * Atualiza ou cria a versão do app
     */
    public void updateAppVersion(AppVersion appVersion) {
        // createOrUpdate inserts or updates according to the DAO's id. Any failure is swallowed,
        // so the caller cannot tell whether the version was stored.
        try {
            mDbHelper.getVersionDao().createOrUpdate(appVersion);
        } catch (Exception ignored) {
        }
    }

    /**
     * So atualiza a permissão
     */
    public void updateEstablishmentAppPermission(Integer appPermission) {
        try {
            // Treats the first row of the establishment table as the one to change. If the table
            // is empty, get(0) throws, the catch takes it, and nothing is written. Only
            // appPermission is changed; the other columns are written back as they were read.
            Establishment establishment = mDbHelper.getEstablishmentDao().queryForAll().get(0);
            establishment.setAppPermission(appPermission);

            mDbHelper.getEstablishmentDao().update(establishment);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reconciles the locally open cashier with the copy the server returned. If getCurrentCashier
     * yields null, the first dereference throws into the catch and nothing changes.
     */
    public void updateCurrentCashier(Cashier cashierReturn, CashierHelper cashierHelper) {
        try {
            Cashier currentCashier = cashierHelper.getCurrentCashier();
            final Gson gson = new Gson();

            // The closing summary object is turned into JSON text with Gson before any DAO write,
            // so the stored row carries it as a string.
            String json = gson.toJson(cashierReturn.getClosingPrintAbstractObject());
            if (json != null) {
                cashierReturn.setClosingPrintAbstract(json);
            }

            // Same id: if the server has closed a cashier that is still open locally, closing goes
            // through cashierHelper; in every other same-id case, the server copy simply
            // overwrites the local row.
            if (cashierReturn.getCashierId() == currentCashier.getCashierId()) {
                if (cashierReturn.isClosed() && !currentCashier.isClosed()) {
                    cashierHelper.closeCurrentCashier(cashierReturn);
                } else {
                    mDbHelper.getCashierDao().update(cashierReturn);
                }
            }else{
                // A different cashier came back: the local one is closed, the server's cashier is
                // stored, and only then is the local one removed.
                cashierHelper.closeCurrentCashier(currentCashier);
                // Creating before deleting means that if create throws, the catch is reached
                // before delete runs, and the local row survives instead of the table being left
                // without either cashier.
                mDbHelper.getCashierDao().create(cashierReturn);
                mDbHelper.getCashierDao().delete(currentCashier);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list does nothing. Each item goes through processOneServiceOrderSyncData with the
     * same lastSync, and the returned orders are discarded.
     */
    public void processServiceOrderSyncData(List<ServiceOrderSyncData> data, String lastSync) {
        if (data != null) {
            for (ServiceOrderSyncData sync : data) {
                processOneServiceOrderSyncData(sync, lastSync);
            }
        }
    }

    public void processInvoiceSyncData(List<InvoiceSyncData> data, String lastSync) {
        if (data != null) {
            for (InvoiceSyncData sync : data) {
                try {
                    // id is declared a String, so + joins the two values as text with no
                    // separator. This must match how invoiceId was built for the row being looked
                    // up or deleted.
                    String id = sync.getClientId() + sync.getInvoiceDateTime();

                    // The flags are tested in order sync, createUpdate, remove, so only the first
                    // true one acts. An item with none set is ignored.
                    if (sync.isSync()) {
                        Invoice invoice = getInvoiceById(id);
                        // If no local invoice has this id, the item is skipped and nothing else
                        // happens.
                        if (invoice != null) {
                            invoice.setSynced();
                            invoice.setLastSync(lastSync);
                            mDbHelper.getInvoiceDao().update(invoice);
                        }

                    } else if (sync.isCreateUpdate()) {
                        final Gson gson = new Gson();
                        // The server's invoice takes the composed id. Its orders list is stored as
                        // Gson text in the orders column, and the row is saved already marked
                        // synced.
                        Invoice invoice = sync.getInvoice();
                        invoice.setInvoiceId(id);
                        invoice.setOrders(gson.toJson(invoice.getOrdersList()));
                        invoice.setSynced();
                        mDbHelper.getInvoiceDao().createOrUpdate(invoice);

                    } else if (sync.isRemove()) {
                        // Deletes every row whose invoiceId matches. If none match, nothing is
                        // removed and no error is raised.
                        DeleteBuilder<Invoice, Integer> deleteBuilder = mDbHelper.getInvoiceDao().deleteBuilder();
                        deleteBuilder.where().eq("invoiceId", id);
                        deleteBuilder.delete();
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Same three-way handling as invoices, except the id comes straight from the DTO and no Gson
     * conversion is needed. lastSync is written only in the sync branch.
     */
    public void processTransactionSyncData(List<TransactionSyncData> data, String lastSync) {
        if (data != null) {
            for (TransactionSyncData sync : data) {
                try {
                    String id = sync.getId();

                    if (sync.isSync()) {
                        Transaction transaction = getTransactionById(id);
                        if (transaction != null) {
                            transaction.setSynced();
                            transaction.setLastSync(lastSync);
                            mDbHelper.getTransactionDao().update(transaction);
                        }
                    } else if (sync.isCreateUpdate()) {
                        // The server's transaction is stored as given and marked synced. Its
                        // lastSync is not set from the lastSync parameter.
                        Transaction transaction = sync.getTransaction();
                        transaction.setSynced();
                        mDbHelper.getTransactionDao().createOrUpdate(transaction);

                    } else if (sync.isRemove()) {
                        DeleteBuilder<Transaction, Integer> deleteBuilder = mDbHelper.getTransactionDao().deleteBuilder();
                        deleteBuilder.where().eq("transactionId", id);
                        deleteBuilder.delete();
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Unlike invoices and transactions, clients take no lastSync, so none is recorded on this
     * path.
     */
    public void processClientSyncData(List<ClientSyncData> data) {
        if (data != null) {

            for (ClientSyncData sync : data) {
                try {
                    String id = sync.getId();

                    if (sync.isSync()) {
                        // get(0) throws when no client has this id. The catch prints the error and
                        // moves on to the next item, where the invoice path checks for null
                        // instead.
                        Client client = mDbHelper.getClientDao().queryForEq("clientId", id).get(0);
                        client.setSynced();
                        mDbHelper.getClientDao().update(client);

                    } else if (sync.isCreateUpdate()) {

                        final Gson gson = new Gson();
                        Client client = sync.getClient();
                        // The vehicle and card lists are read before the client's text fields are
                        // replaced, because they are needed again after the client row is saved.
                        List<Vehicle> vehicles = client.getVehiclesList();
                        List<String> cards = client.getCardsList();

                        client.setCards(gson.toJson(cards));
                        client.setWeekDaysPermission(gson.toJson(client.getWeekDaysPermissionList()));
                        client.setPhones(gson.toJson(client.getPhonesList()));
                        client.setVehicles(gson.toJson(vehicles));
                        client.setTypePrices(gson.toJson(client.getTypePricesList()));
                        client.setServices(gson.toJson(client.getServicesList()));
                        client.setSynced();

                        mDbHelper.getClientDao().createOrUpdate(client);

                        // After the client row is written, each vehicle is upserted into its own
                        // table, then each card code is parsed with Integer.valueOf. A non-numeric
                        // code such as "A1" throws NumberFormatException. In that case the client
                        // and its vehicles are already saved, but that card and the ones after it
                        // are not.
                        for (Vehicle v : vehicles) {
                            mDbHelper.getVehicleDao().createOrUpdate(v);
                        }

                        for (String code : cards) {
                            Card card = new Card(Integer.valueOf(code));
                            mDbHelper.getCardDao().createOrUpdate(card);
                        }

                    } else if (sync.isRemove()) {
                        DeleteBuilder<Client, Integer> deleteBuilder = mDbHelper.getClientDao().deleteBuilder();
                        deleteBuilder.where().eq("clientId", id);
                        deleteBuilder.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty list is checked as well as null, though an empty loop would do nothing either way.
     * Reservations take no lastSync.
     */
    public void processReservationSyncData(List<ReservationSyncData> data) {
        if (data != null && !data.isEmpty()) {
            for (ReservationSyncData sync : data) {
                try {
                    String id = sync.getId();

                    if (sync.isSync()) {
                        // As with clients, a missing reservation makes get(0) throw, and the item
                        // is skipped silently.
                        Reservation reservation = mDbHelper.getReservationDao().queryForEq("reservationId", id).get(0);
                        reservation.setSynced();
                        mDbHelper.getReservationDao().update(reservation);

                    } else if (sync.isCreateUpdate()) {
                        Reservation reservation = sync.getReservation();
                        reservation.setSynced();

                        mDbHelper.getReservationDao().createOrUpdate(reservation);
                    } else if (sync.isRemove()) {
                        DeleteBuilder<Reservation, Integer> deleteBuilder = mDbHelper.getReservationDao().deleteBuilder();
                        deleteBuilder.where().eq("reservationId", id);
                        deleteBuilder.delete();
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Returns the local order in the sync branch and the stored order in the createUpdate branch.
     * Returns null after a removal, for an item with no flag set, when the sync branch finds no
     * local row, or when any exception occurs. A null result therefore does not tell failure apart
     * from removal.
     */
    public ServiceOrder processOneServiceOrderSyncData(ServiceOrderSyncData sync, String lastSync) {
        try {
            String id = sync.getId();
            int situationId = sync.getSituationId();

            if (sync.isSync()) {
                ServiceOrder serviceOrder = getServiceOrderById(id);
                // Example: local situation 3 with incoming 2 gives 2 >= 3, which is false, so the
                // row is left untouched but still returned. Incoming 3 or 4 marks it synced. With
                // no local row, situationLocal is 0, but the null check still skips the update.
                int situationLocal = serviceOrder != null ? serviceOrder.getSituationId() : 0;

                /** Atualiza somente se o status que está chegando for igual ou maior que o local */
                if (serviceOrder != null && situationId >= situationLocal) {
                    // An empty or null lastSync keeps the stored value instead of clearing it.
                    if (!TextUtils.isEmpty(lastSync)) {
                        serviceOrder.setLastSync(lastSync);
                    }
                    serviceOrder.setSynced();
                    mDbHelper.getServiceOrderDao().update(serviceOrder);
                }

                return serviceOrder;

            } else if (sync.isCreateUpdate()) {
                final Gson gson = new Gson();
                ServiceOrder serviceOrder = sync.getServiceOrder();

                if (serviceOrder.isPending()) {
                    // Se a versão local já saiu, mantém a local e a marca para reenvio.
                    ServiceOrder pending = getServiceOrderById(serviceOrder.getServiceOrderId());
                    // When no local row exists, or the local one is not out, control falls to the
                    // else branch and the server copy is stored as usual.
                    if (pending != null && pending.isOut()) {
                        pending.setNotSynced();
                        serviceOrder = pending;
                    } else {
                        // Services and observations are replaced by their Gson text so the DAO
                        // writes them as string columns.
                        serviceOrder.setServices(gson.toJson(serviceOrder.getServicesList()));
                        serviceOrder.setObservations(gson.toJson(serviceOrder.getObservationsObject()));
                        serviceOrder.setSynced();
                    }
                } else {
                    serviceOrder.setServices(gson.toJson(serviceOrder.getServicesList()));
                    serviceOrder.setObservations(gson.toJson(serviceOrder.getObservationsObject()));
                    serviceOrder.setSynced();
                }

                // In the pending-and-out case, this writes the local order back with its
                // not-synced flag, so the next call to createNotSyncedServiceOrderJsonArray sends
                // it again.
                mDbHelper.getServiceOrderDao().createOrUpdate(serviceOrder);

                return serviceOrder;
            } else if (sync.isRemove()) {
                // Removes every row with this serviceOrderId, then falls through to the null
                // return.
                DeleteBuilder<ServiceOrder, Integer> deleteBuilder = mDbHelper.getServiceOrderDao().deleteBuilder();
                deleteBuilder.where().eq("serviceOrderId", id);
                deleteBuilder.delete();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Métodos privados de consulta por estado de sincronização
     */

    private List<Invoice> getInvoiceNotSync() {
        // Every query helper starts from an empty list, so a failed query hands callers an empty
        // list rather than null, and their for-loops simply do nothing. The synced column is
        // compared against the text "0" or "1".
        List<Invoice> invoices = new ArrayList<Invoice>();

        try {
            invoices = mDbHelper.getInvoiceDao().queryBuilder().where().eq("synced", "0").query();
        } catch (SQLException ignored) {

        }
        return invoices;
    }

    private List<Invoice> getInvoiceSync() {
        List<Invoice> invoices = new ArrayList<Invoice>();

        try {
            invoices = mDbHelper.getInvoiceDao().queryBuilder().where().eq("synced", "1").query();
        } catch (SQLException ignored) {

        }
        return invoices;
    }

    /**
     * queryForFirst yields null when no row matches. A SQLException also leaves null, after the
     * stack trace is printed, so callers must check for null.
     */
    private Invoice getInvoiceById(String invoiceId) {
        Invoice invoice = null;

        try {
            invoice = mDbHelper.getInvoiceDao().queryBuilder().where().eq("invoiceId", invoiceId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return invoice;
    }

    private List<ServiceOrder> getServiceOrdersNotSync() {
        List<ServiceOrder> serviceOrders = new ArrayList<ServiceOrder>();

        try {
            serviceOrders = mDbHelper.getServiceOrderDao().queryBuilder().where().eq("synced", "0").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceOrders;
    }

    private List<Client> getClientsNotSync() {
        List<Client> clients = new ArrayList<Client>();

        try {
            clients = mDbHelper.getClientDao().queryBuilder().where().eq("synced", "0").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return clients;
    }

    private List<ServiceOrder> getServiceOrdersSync() {
        List<ServiceOrder> serviceOrders = new ArrayList<ServiceOrder>();

        try {
            serviceOrders = mDbHelper.getServiceOrderDao().queryBuilder().where().eq("synced", "1").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceOrders;
    }

    /**
     * Looks up by serviceOrderId, returning null when nothing matches or the query fails.
     * processOneServiceOrderSyncData relies on that null in both its sync and pending branches.
     */
    private ServiceOrder getServiceOrderById(String id) {
        ServiceOrder serviceOrder = null;

        try {
            serviceOrder = mDbHelper.getServiceOrderDao().queryBuilder().where().eq("serviceOrderId", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceOrder;
    }

    private List<Transaction> getTransactionNotSync() {
        List<Transaction> transactions = new ArrayList<Transaction>();

        try {
            transactions = mDbHelper.getTransactionDao().queryBuilder().where().eq("synced", "0").query();
        } catch (SQLException ignored) {

        }
        return transactions;
    }

    private List<Reservation> getReservationNotSync() {
        List<Reservation> reservations = new ArrayList<Reservation>();

        try {
            // Catches Exception rather than SQLException, so any failure while building or running
            // the query yields an empty list.
            reservations = mDbHelper.getReservationDao().queryBuilder().where().eq("synced", "0").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reservations;
    }

    private List<Transaction> getTransactionSync() {
        List<Transaction> transactions = new ArrayList<Transaction>();

        try {
            transactions = mDbHelper.getTransactionDao().queryBuilder().where().eq("synced", "1").query();
        } catch (SQLException ignored) {

        }
        return transactions;
    }

    /**
     * Returns null when no transaction matches or the query fails. processTransactionSyncData then
     * skips marking the item synced.
     */
    private Transaction getTransactionById(String id) {
        Transaction transaction = null;

        try {
            transaction = mDbHelper.getTransactionDao().queryBuilder().where().eq("transactionId", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transaction;
    }

}
