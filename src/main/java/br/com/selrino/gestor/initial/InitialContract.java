/*
 * Defines the contract between the initial screen and its presenter. The View side receives
 * progress, error, sync-result and navigation callbacks. The Presenter side exposes cashier and
 * revenue queries, and lookups by id, plate or QR code. It also offers the sync and
 * session-closing operations. The five create*NotSyncedArray methods each return a JSONArray,
 * matching the five array parameters of closeSession, so a caller can collect unsynced records and
 * pass them on. Several fetch methods declare throws Exception, so callers have to catch generic
 * failures.
 */
package br.com.selrino.gestor.initial;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.single.ExpenseTransaction;
import br.com.selrino.gestor.model.single.ReceiptTransaction;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;

import java.util.List;

import org.json.JSONArray;

public interface InitialContract {

    /**
     * Callbacks the presenter uses to drive the screen; none return a value, so results reach the
     * UI only through these calls.
     */
    interface View extends BaseView<Presenter> {
        void verifyAppVersionUpdate();
        void showErrorMessage(String message);
        void showProgress(boolean isDisplaying);
        void showSyncErrorMessage();
        void goToReservationActivity(Reservation reservation, Client client);
        /**
         * Receives the session together with an integer action status, leaving the screen to
         * update its stored session state.
         */
        void closeSessionInPreferences(Session session, int actionStatus);
        void manualSyncPostValid();
        void initialSyncPostValid();
    }

    /**
     * Methods are a mix of synchronous queries that return data directly and void operations whose
     * outcome comes back through the View callbacks.
     */
    interface Presenter extends BasePresenter {

        Cashier getCurrentCashier();

        /**
         * Takes the ids, the closing and last-sync timestamps as strings, and one JSONArray per
         * record type still waiting to be sent.
         */
        void closeSession(User user, int establishmentId, int sessionId,
                          String closingDateTime, String lastSync,
                          JSONArray serviceOrdersNotSyncedArray, JSONArray clientsNotSyncedArray,
                          JSONArray invoicesNotSyncedArray, JSONArray transactionsNotSyncedArray,
                          JSONArray reservationsNotSyncedArray);

        /**
         * Argument order is userId, then establishmentId.
         */
        void manualSync(int userId, int establishmentId);

        /**
         * Takes userId, then establishmentId, as manualSync and platesSync do, then sessionId. Swapped
         * int arguments still compile.
         */
        void initialSync(int userId, int establishmentId, int sessionId);

        /**
         * Lets the screen cancel pending work held by the presenter, for example when it is torn
         * down.
         */
        void clearSubscriptions();

        TotalRevenueDetail getTotalRevenueDetails();

        List<ReceiptTransaction> getAccountReceiptTransactions(String openingTransactionId);

        List<ExpenseTransaction> getAccountExpenseTransactions();

        SyncSharedPreferences getSyncSharedPreferences();

        ServiceOrder searchPendingByQrCode(String qrCodeValue);

        /**
         * Each builder produces the payload for the matching closeSession parameter; keep the type
         * pairing when changing either side.
         */
        JSONArray createClientNotSyncedArray();

        JSONArray createInvoiceNotSyncedArray();

        JSONArray createReservationNotSyncedArray();

        JSONArray createServiceOrderNotSyncedArray();

        JSONArray createTransactionNotSyncedArray();

        PaymentMethod fetchPaymentMethodById(int paymentMethodId);

        boolean isCardCode(String code);

        Client fetchClientByPlate(String plate);

        long countVehiclesOn();

        /**
         * Declared to throw Exception, so a missing or unreadable record surfaces as a checked
         * failure rather than a null return.
         */
        Invoice fetchPaidInvoice(String clientId) throws Exception;

        ServiceOrder fetchServiceOrderById(String serviceOrderId) throws Exception;

        /**
         * Returns nothing, unlike the other fetch methods, so the reservation is not handed back
         * to the caller directly.
         */
        void fetchReservation(int userId, int establishmentId, String protocol);

        Client fetchClientById(String clientId);

        void platesSync(int userId, int establishmentId);

        Transaction fetchTransactionById(String id) throws Exception;

        String fetchPrintOutCashierText(PrintOutCashier printOutCashier);
    }
}
