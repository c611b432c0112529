/*
 * Stores and queries client invoices through the shared DatabaseHelper's invoice DAO, and builds
 * the receipt text for a paid invoice. createClientInvoice starts a client's chain of monthly
 * invoices. payClientInvoice closes an open invoice (situation IN) as OUT, links it to a
 * transaction and inserts the following month's open invoice. The raw SQL queries join clients
 * with invoices and map each row by column name into a ClientInvoice pair. Printing takes two
 * calls: printOutInvoicePayment fills a PrintOutInvoice with labelled fields, then
 * formatInvoiceToPrint joins them into uppercase ASCII text.
 */
package br.com.selrino.gestor.helpers;

import android.text.TextUtils;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.ClientInvoice;
import br.com.selrino.gestor.myprinter.PrintOutInvoice;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.MoneyTextWatcher;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.List;

import org.joda.time.DateTime;

public class InvoiceHelper {
    /**
     * Every query and write in this class goes through this helper's invoice DAO.
     */
    private DatabaseHelper mDbHelper;

    public InvoiceHelper(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Returns 1 only when the update touched at least one row and the next invoice was inserted,
     * otherwise -1. The update runs first and is not undone, so a -1 from the insert step still
     * leaves this invoice stored as paid. An exception from the update reaches the caller before
     * any new invoice is created.
     */
    public int payClientInvoice(Client client, Invoice invoice, Transaction transaction, int userId) throws Exception {
        invoice.setUserOutputId(userId);
        invoice.setPaymentDateTime(DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter()));
        invoice.setClosingDateTime("0001-01-01 00:00:00");
        invoice.setSituationId(EnumOperationSituation.OUT.getValue());
        invoice.setNotSynced();
        invoice.setTransactionId(transaction.getTransactionId());
        int updatedRows = mDbHelper.getInvoiceDao().update(invoice);
        // The next due date is derived from this invoice's due date, so that field must hold a
        // date-time string in the DateTimeUtil date-time format.
        int nextRows = createNextClientInvoice(client, invoice, userId);
        return updatedRows > 0 && nextRows > 0 ? 1 : -1;
    }

    /**
     * Returns null both when no row matches and when the query throws SQLException.
     */
    public Invoice getInvoice(String invoiceId) {
        try {
            return mDbHelper.getInvoiceDao().queryBuilder().where().eq("invoiceId", invoiceId).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * For each client, returns the earliest open invoice due on or after dueDateTime, ordered by
     * client name. The correlated subquery finds that due date per client; a client with none gets
     * NULL, which matches no row, so that client is left out. The outer filter checks only the
     * date, so two invoices of one client with the same due date both appear, whatever their
     * situation.
     */
    public List<ClientInvoice> getAllClientsWithInvoiceOnDate(String dueDateTime) throws Exception {
        final String query = " select clients.name, clients.email, clients.cards, clients.vehicles," +
                " invoices.invoiceId, invoices.clientId, invoices.dueDateTime, invoices.amount" +
                " from clients join invoices on invoices.clientId = clients.clientId" +
                " where invoices.dueDateTime = (SELECT invoices.dueDateTime from invoices" +
                " where invoices.clientId = clients.clientId and invoices.situationId = " + EnumOperationSituation.IN.getValue() +
                " and invoices.dueDateTime >= ?" +
                " order by invoices.dueDateTime asc LIMIT 1) order by clients.name asc ";
        // Only the selected columns are copied, so other Client and Invoice fields keep their
        // defaults.
        return mDbHelper.getInvoiceDao().queryRaw(query, rawResults -> {
            Client client = new Client();
            Invoice invoice = new Invoice();

            client.setName(rawResults.getString(rawResults.findColumn("name")));
            client.setEmail(rawResults.getString(rawResults.findColumn("email")));
            client.setCards(rawResults.getString(rawResults.findColumn("cards")));
            client.setVehicles(rawResults.getString(rawResults.findColumn("vehicles")));

            invoice.setInvoiceId(rawResults.getString(rawResults.findColumn("invoiceId")));
            invoice.setClientId(rawResults.getString(rawResults.findColumn("clientId")));
            invoice.setDueDateTime(rawResults.getString(rawResults.findColumn("dueDateTime")));
            invoice.setAmount(rawResults.getDouble(rawResults.findColumn("amount")));
            return new ClientInvoice(client, invoice);
        }, dueDateTime).getResults();
    }

    /**
     * Same as the on-date query except that the subquery takes due dates strictly before
     * dueDateTime. Example: with open invoices due on the 5th and 15th and a cutoff of the 10th,
     * the on-date query returns the 15th and this one returns the 5th.
     */
    public List<ClientInvoice> getAllClientsWithInvoiceOffDate(String dueDateTime) throws Exception {
        final String query = " select clients.name, clients.email, clients.cards, clients.vehicles," +
                " invoices.invoiceId, invoices.clientId, invoices.dueDateTime, invoices.amount" +
                " from clients join invoices on invoices.clientId = clients.clientId" +
                " where invoices.dueDateTime = (SELECT invoices.dueDateTime from invoices" +
                " where invoices.clientId = clients.clientId and invoices.situationId = " + EnumOperationSituation.IN.getValue() +
                " and invoices.dueDateTime < ?" +
                " order by invoices.dueDateTime asc LIMIT 1) order by clients.name asc ";
        return mDbHelper.getInvoiceDao().queryRaw(query, rawResults -> {
            Client client = new Client();
            Invoice invoice = new Invoice();

            client.setName(rawResults.getString(rawResults.findColumn("name")));
            client.setEmail(rawResults.getString(rawResults.findColumn("email")));
            client.setCards(rawResults.getString(rawResults.findColumn("cards")));
            client.setVehicles(rawResults.getString(rawResults.findColumn("vehicles")));

            invoice.setInvoiceId(rawResults.getString(rawResults.findColumn("invoiceId")));
            invoice.setClientId(rawResults.getString(rawResults.findColumn("clientId")));
            invoice.setDueDateTime(rawResults.getString(rawResults.findColumn("dueDateTime")));
            invoice.setAmount(rawResults.getDouble(rawResults.findColumn("amount")));
            return new ClientInvoice(client, invoice);
        }, dueDateTime).getResults();
    }

    /**
     * An invoice counts as paid when transactionId is set; rows are sorted by paymentDateTime,
     * newest first, and the first is taken, or null if there is none.
     */
    public Invoice getLastPaidInvoice(String clientId) throws Exception {
        return mDbHelper.getInvoiceDao()
                .queryBuilder()
                .orderBy("paymentDateTime", false)
                .where()
                .eq("clientId", clientId)
                .and()
                .isNotNull("transactionId")
                .queryForFirst();
    }

    /**
     * Unlike the per-date queries, this one also reads the transaction, payment, observation and
     * situation columns.
     */
    public List<ClientInvoice> getAllPaidInvoices() throws SQLException {
        final String query = " select clients.name, clients.email, clients.cards, clients.vehicles," +
                " invoices.invoiceId, invoices.clientId, invoices.transactionId, invoices.dueDateTime," +
                " invoices.invoiceDateTime, invoices.amount, invoices.paymentDateTime, invoices.observations," +
                " invoices.situationId" +
                " from clients join invoices on invoices.clientId = clients.clientId" +
                " where invoices.transactionId IS NOT NULL " +
                " order by invoices.paymentDateTime desc ";
        return mDbHelper.getInvoiceDao().queryRaw(query, rawResults -> {
            Client client = new Client();
            Invoice invoice = new Invoice();

            client.setName(rawResults.getString(rawResults.findColumn("name")));
            client.setEmail(rawResults.getString(rawResults.findColumn("email")));
            client.setCards(rawResults.getString(rawResults.findColumn("cards")));
            client.setVehicles(rawResults.getString(rawResults.findColumn("vehicles")));

            invoice.setInvoiceId(rawResults.getString(rawResults.findColumn("invoiceId")));
            invoice.setClientId(rawResults.getString(rawResults.findColumn("clientId")));
            invoice.setTransactionId(rawResults.getString(rawResults.findColumn("transactionId")));
            invoice.setDueDateTime(rawResults.getString(rawResults.findColumn("dueDateTime")));
            invoice.setInvoiceDateTime(rawResults.getString(rawResults.findColumn("invoiceDateTime")));
            invoice.setAmount(rawResults.getDouble(rawResults.findColumn("amount")));
            invoice.setPaymentDateTime(rawResults.getString(rawResults.findColumn("paymentDateTime")));
            invoice.setObservations(rawResults.getString(rawResults.findColumn("observations")));
            invoice.setSituationId(rawResults.getInt(rawResults.findColumn("situationId")));
            return new ClientInvoice(client, invoice);
        }).getResults();
    }

    /**
     * transaction may be null; RPS, payment type and transaction amount then stay unset and
     * paymentMethod is not read. The invoice's due and payment dates are both parsed with the
     * date-time formatter, so the payment date must already be set, as payClientInvoice does.
     */
    public PrintOutInvoice printOutInvoicePayment(Invoice invoice, Client client, Transaction transaction, PaymentMethod paymentMethod) {
        PrintOutInvoice printOutInvoice = new PrintOutInvoice();

        if (transaction != null) {
            printOutInvoice.setRpsSeries(!TextUtils.isEmpty(transaction.getRpsSeries()) ? transaction.getRpsSeries() : "");
            // A non-positive RPS number becomes an empty string, which formatInvoiceToPrint treats
            // as absent.
            printOutInvoice.setRpsNumber(transaction.getRpsNumber() > 0 ? Integer.toString(transaction.getRpsNumber()) : "");
            printOutInvoice.setPaymentType("Pagamento: " + paymentMethod.getPaymentMethodName());
            printOutInvoice.setTransactionAmount(MoneyTextWatcher.toCurrencyFormatText(transaction.getAmount()));
        }

        printOutInvoice.setClientName("Cliente: " + client.getName());

        if (!TextUtils.isEmpty(client.getDocumentId())) {
            // PHYSICAL gets the CPF label; every other document type gets CNPJ.
            if (client.getDocumentIdType().equals(EnumDocumentType.PHYSICAL.getValue()))
                printOutInvoice.setClientDocument("CPF: " + client.getDocumentId());
            else
                printOutInvoice.setClientDocument("CNPJ: " + client.getDocumentId());
        }

        if (!TextUtils.isEmpty(client.getVehiclesString())) {
            printOutInvoice.setPlates("Placas: " + client.getVehiclesString());
        }

        // Cards become an empty string when absent, while plates and document stay unset;
        // formatInvoiceToPrint skips both kinds through TextUtils.isEmpty.
        printOutInvoice.setCards(!TextUtils.isEmpty(client.getCardsString()) ? "Cartoes: " + client.getCardsString() : "");
        printOutInvoice.setDueDate("Vencimento: " + DateTime.parse(invoice.getDueDateTime(), DateTimeUtil.getDateTimeFormatter()).toString(DateTimeUtil.getBrazilDateFormatter()));
        printOutInvoice.setPaymentDate("Pagamento: " + DateTime.parse(invoice.getPaymentDateTime(), DateTimeUtil.getDateTimeFormatter()).toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        if (!TextUtils.isEmpty(invoice.getObservations()))
            printOutInvoice.setObservation("Observação: " + invoice.getObservations());

        printOutInvoice.setInvoiceAmount(MoneyTextWatcher.toCurrencyFormatText(invoice.getAmount()));

        return printOutInvoice;
    }

    public String formatInvoiceToPrint(PrintOutInvoice printOut) {
        String rpsData = "";
        String generalData = "";
        String invoiceExtraData = "";

        // The RPS line needs both series and number; either one alone prints nothing.
        if (!TextUtils.isEmpty(printOut.getRpsSeries()) && !TextUtils.isEmpty(printOut.getRpsNumber())) {
            rpsData = "RPS: " + printOut.getRpsSeries() + "-" + printOut.getRpsNumber() + "\n";
        }

        generalData += printOut.getClientName() + "\n";
        // The contract line always shows the invoice amount, even when the total uses the
        // transaction amount.
        generalData += "Contrato: " + printOut.getInvoiceAmount() + "\n";

        if (!TextUtils.isEmpty(printOut.getClientDocument()))
            generalData += printOut.getClientDocument() + "\n";
        if (!TextUtils.isEmpty(printOut.getPlates()))
            generalData += printOut.getPlates() + "\n";
        if (!TextUtils.isEmpty(printOut.getCards()))
            generalData += printOut.getCards() + "\n";

        invoiceExtraData += printOut.getDueDate() + "\n";
        invoiceExtraData += printOut.getPaymentDate() + "\n";
        invoiceExtraData += printOut.getPaymentType() + "\n";

        if (!TextUtils.isEmpty(printOut.getObservation()))
            invoiceExtraData += printOut.getObservation() + "\n";

        // printOutInvoicePayment sets a transaction amount only when a transaction was given.
        if (!TextUtils.isEmpty(printOut.getTransactionAmount()))
            invoiceExtraData += "Total: " + printOut.getTransactionAmount() + "\n";
        else
            invoiceExtraData += "Total: " + printOut.getInvoiceAmount() + "\n";

        // strip accents so the printer only receives ASCII
        return (Normalizer.normalize(rpsData + generalData + invoiceExtraData, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "") + "\r\n\r\n")
                .toUpperCase();
    }

    /**
     * Returns the inserted row count, or 0 if the insert throws. A non-empty first payment date is
     * used as the due date. Otherwise the due day is used in the current month if it has not
     * passed, else in the next one: today the 20th with due day 10 gives the 10th of next month,
     * today the 5th gives the 10th of this month, keeping the current time of day.
     */
    public int createClientInvoice(Client client, int userId) {
        DateTime lastInvoiceDate = DateTimeUtil.getCurrentDateTime();
        DateTime accountsReceivableDate = DateTimeUtil.getCurrentDateTime();
        DateTime lastPaymentDate = !client.getFirstPaymentDate().isEmpty() ?
                DateTime.parse(client.getFirstPaymentDate(), DateTimeUtil.getDateFormatter()) :
                accountsReceivableDate.getDayOfMonth() <= client.getInvoiceDueDay() ?
                        accountsReceivableDate.withDayOfMonth(client.getInvoiceDueDay()) :
                        accountsReceivableDate.withDayOfMonth(client.getInvoiceDueDay()).plusMonths(1);

        Invoice invoice = new Invoice();
        // The id is the client id followed by the current time, not the due date.
        invoice.setInvoiceId(client.getClientId() + lastInvoiceDate.toString(DateTimeUtil.getDateTimeBlankFormatter()));
        invoice.setClientId(client.getClientId());
        invoice.setUserId(userId);
        invoice.setRegisterDateTime(DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter()));
        invoice.setInvoiceDateTime(lastInvoiceDate.toString(DateTimeUtil.getDateTimeBlankFormatter()));
        invoice.setDueDateTime(lastPaymentDate.toString(DateTimeUtil.getDateTimeFormatter()));
        invoice.setAmount(client.getAmount());
        invoice.setSituationId(EnumOperationSituation.IN.getValue());
        invoice.setNotSynced();

        int invoiceRowsInserted = 0;

        try {
            invoiceRowsInserted = mDbHelper.getInvoiceDao().create(invoice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return invoiceRowsInserted;
    }

    /**
     * Returns the row count, or -1 if the insert throws, which payClientInvoice reads as failure.
     */
    private int createNextClientInvoice(Client client, Invoice lastInvoice, int userId) {
        DateTime lastInvoiceDate = DateTimeUtil.getCurrentDateTime();
        DateTime lastPaymentDate = DateTime.parse(lastInvoice.getDueDateTime(), DateTimeUtil.getDateTimeFormatter());
        DateTime newDueDate;

        try {
            // Example with due day 31: from 31 January, plusMonths gives 28 February and day 31
            // throws, so the catch keeps the 28th. The next cycle goes to 28 March and then sets
            // day 31, so the due day returns after short months.
            newDueDate = lastPaymentDate.plusMonths(1).withDayOfMonth(client.getInvoiceDueDay());
        } catch (Exception e) {
            // due day does not exist in next month, use its last day
            newDueDate = lastPaymentDate.plusMonths(1).dayOfMonth().withMaximumValue();
        }

        Invoice invoice = new Invoice();
        invoice.setInvoiceId(client.getClientId() + lastInvoiceDate.toString(DateTimeUtil.getDateTimeBlankFormatter()));
        invoice.setClientId(client.getClientId());
        invoice.setUserId(userId);
        invoice.setRegisterDateTime(DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter()));
        invoice.setInvoiceDateTime(lastInvoiceDate.toString(DateTimeUtil.getDateTimeBlankFormatter()));
        invoice.setDueDateTime(newDueDate.toString(DateTimeUtil.getDateTimeFormatter()));
        invoice.setAmount(client.getAmount());
        invoice.setSituationId(EnumOperationSituation.IN.getValue());
        invoice.setNotSynced();

        int invoiceRowsInserted = -1;

        try {
            invoiceRowsInserted = mDbHelper.getInvoiceDao().create(invoice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return invoiceRowsInserted;
    }
}
