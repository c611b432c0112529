/*
 * Coordinates cashier work between a fragment, local helpers and the remote API. Opening and
 * closing each send one asynchronous request. On success the local cashier store is updated and
 * the view is notified; on failure a server message is shown when one can be parsed. Closing first
 * builds a printout from local data, serializes it to JSON and sends it together with every
 * unsynced record, so pending data reaches the server in the same call. All requests go into one
 * CompositeDisposable that clearSubscriptions empties, and the user is read once at construction.
 */
package br.com.selrino.gestor.cashier;

import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesCashierApiImpl;
import br.com.selrino.gestor.api.AsyncServicesSessionApiImpl;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.CloseCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.OpenCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.SessionResponse;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import org.joda.time.DateTime;
import org.json.JSONArray;

import retrofit2.HttpException;

public class CashierPresenter implements CashierContract.Presenter {

    /**
     * Holds every pending request. Clearing it disposes them but leaves the container usable for
     * later calls.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private CashierContract.View mView;
    private CashierHelper mCashierHelper;
    private TransactionHelper mTransactionHelper;
    private ServiceOrderHelper mServiceOrderHelper;
    private FinancialHelper mFinancialHelper;
    private SyncSharedPreferences mSyncSharedPreferences;
    private SyncHelper mSyncHelper;
    private CurrentUserSharedPreferences mCurrentUserSharedPreferences;
    private PrinterHelper mPrinterHelper;

    /**
     * Read once from preferences in the constructor; a user change made later is not seen by this
     * presenter.
     */
    private User mUser;

    public CashierPresenter(CashierContract.View mView, CashierHelper mCashierHelper,
                            TransactionHelper mTransactionHelper, ServiceOrderHelper mServiceOrderHelper,
                            SyncHelper syncHelper, CurrentUserSharedPreferences preferences,
                            SyncSharedPreferences syncSharedPreferences, PrinterHelper printerHelper) {
        this.mView = mView;
        this.mCashierHelper = mCashierHelper;
        this.mTransactionHelper = mTransactionHelper;
        this.mServiceOrderHelper = mServiceOrderHelper;
        // Taken from the transaction helper so that both use the same FinancialHelper instance.
        this.mFinancialHelper = mTransactionHelper.getFinancialHelper();
        this.mSyncSharedPreferences = syncSharedPreferences;
        this.mSyncHelper = syncHelper;
        this.mCurrentUserSharedPreferences = preferences;
        this.mPrinterHelper = printerHelper;
        mUser = preferences.getCurrentUser();

        // Registering with the view last means the view receives a presenter with all fields
        // already set.
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Fills the closing form only when preferences report a current cashier and a cashier
        // account exists; otherwise the view is left untouched. The amount offered is the
        // getTotalMoney value of the revenue details.
        if (mCurrentUserSharedPreferences.thereIsCurrentCashier()) {
            if(mFinancialHelper.getCashierAccount() != null) {
                TotalRevenueDetail revenue = mCashierHelper.getTotalRevenueDetails();
                mView.setupClosingState(mFinancialHelper.getFinancialAccountsNames(),
                        revenue.getTotalMoney());
            }
        }
    }

    @Override
    public void closeCashier(String financialAccountName, String closingObervation, Double amount) {
        // Progress is switched on first, and every callback path below switches it off again.
        mView.showProgressAndDisableAction(true);

        DateTime closingDateTime = DateTimeUtil.getCurrentDateTime();
        // The returned account is dereferenced at once, so the name must match an existing
        // account.
        Account financialAccount = mFinancialHelper.getAccountByName(financialAccountName);
        Cashier cashier = getCurrentCashier();
        cashier.setClosingDateTime(closingDateTime.toString(DateTimeUtil.getDateTimeFormatter()));
        cashier.setClosingObservation(closingObervation);
        cashier.setAccountId(financialAccount.getAccountId());

        // The printout, built with the chosen account name, is stored on the cashier as JSON. The
        // same text goes to the server, and on success it is read back through
        // getClosingPrintAbstractObject for the view.
        String printOut = new Gson().toJson(fetchPrintOutCashier(cashier, financialAccountName));
        cashier.setClosingPrintAbstract(printOut);


        AsyncServicesCashierApiImpl api = new AsyncServicesCashierApiImpl();
        // Besides the cashier, account, observation, printout and amount, the request carries
        // SyncHelper's arrays of unsynced service orders, clients, invoices, transactions and
        // reservations, plus the user's service-order and RPS counters.
        mDisposable.add(api.closeCashier(
                mUser.getUserId(),
                mCurrentUserSharedPreferences.getCurrentEstablishment().getEstablishmentId(),
                cashier.getCashierId(),
                financialAccount.getAccountId(),
                closingObervation,
                printOut,
                amount,
                mSyncSharedPreferences.getLastSync(),
                mSyncHelper.createNotSyncedServiceOrderJsonArray(),
                mSyncHelper.createNotSyncedClientJsonArray(),
                mSyncHelper.createNotSyncedInvoiceJsonArray(),
                mSyncHelper.createNotSyncedTransactionJsonArray(),
                mSyncHelper.createNotSyncedReservationJsonArray(),
                mUser.getServiceOrderCount(),
                mUser.getRpsCount(),
                new AsyncServicesCallback<CloseCashierResponse>() {
                    @Override
                    public void onLoaded(CloseCashierResponse response) {
                        mView.showProgressAndDisableAction(false);
                        Cashier onlineCashier = response.getData().getCashier();
                        String lastSync = response.getData().getLastSync();
                        // Success requires a cashier in the response. Its closing time replaces
                        // the local one, the new last-sync marker is stored, and then the cashier
                        // is closed locally. A null cashier shows the error with a null message.
                        if (onlineCashier != null) {
                            try {
                                cashier.setClosingDateTime(onlineCashier.getClosingDateTime());
                                mSyncSharedPreferences.setLastSync(lastSync);

                                mCashierHelper.closeCurrentCashier(cashier);

                                mView.onCloseCashierSuccess(cashier.getClosingPrintAbstractObject());
                            } catch (Exception e) {
                                mView.showErrorMessage(e.getMessage());
                            }
                        } else {
                            mView.showErrorMessage(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showProgressAndDisableAction(false);
                        // An HTTP error shows the server's message when parseError can read one;
                        // any other throwable shows the error with a null message.
                        if (e instanceof HttpException) {
                            ErrorResponse err;
                            err = HandleUnexpectedError.parseError(((HttpException)e).response());
                            if(err != null) {
                                mView.showErrorMessage(err.getData().getMsg());
                            }
                        } else {
                            mView.showErrorMessage(null);
                        }
                    }
                }
        ));
    }

    @Override
    public void openCashier(Double amount) {
        // Opening sends only the user, establishment and amount; no unsynced records travel with
        // it.
        mView.showProgressAndDisableAction(true);
        AsyncServicesCashierApiImpl api = new AsyncServicesCashierApiImpl();
        mDisposable.add(api.openCashier(
                mUser.getUserId(),
                mCurrentUserSharedPreferences.getCurrentEstablishment().getEstablishmentId(),
                amount,
                new AsyncServicesCallback<OpenCashierResponse>() {
                    @Override
                    public void onLoaded(OpenCashierResponse response) {
                        mView.showProgressAndDisableAction(false);
                        // The response data itself is the new cashier. When present, its opening
                        // transaction is stored locally after the cashier has been opened.
                        Cashier onlineCashier = response.getData();
                        Transaction openTransaction = response.getData().getOpeningTransaction();

                        try {
                            mCashierHelper.openCashier(onlineCashier);

                            if(openTransaction != null) {
                                mTransactionHelper.create(openTransaction);
                            }

                            mView.onOpenCashierSuccess(onlineCashier);
                        } catch (Exception e) {
                            mView.showErrorMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showProgressAndDisableAction(false);
                        if (e instanceof HttpException) {
                            ErrorResponse err;
                            err = HandleUnexpectedError.parseError(((HttpException)e).response());
                            if(err != null) {
                                mView.showErrorMessage(err.getData().getMsg());
                            }
                        } else {
                            mView.showErrorMessage(null);
                        }
                    }
                }));
    }

    /**
     * Delegates to the helper on every call instead of caching the cashier.
     */
    @Override
    public Cashier getCurrentCashier() {
        return mCashierHelper.getCurrentCashier();
    }

    @Override
    public PrintOutCashier fetchPrintOutCashier(Cashier cashier, String financialAccountName) {
        // Uses the stored user name and reads the default close-mode printer setting at call time,
        // so a changed setting applies to the next printout.
        return mCashierHelper.generateClosingCashierPrintOut(
                cashier,
                financialAccountName,
                mUser.getName(),
                mTransactionHelper,
                mServiceOrderHelper,
                mCurrentUserSharedPreferences.getPrinterSharedPreferences().isDefaultCloseCashierMode()
        );
    }

    @Override
    public String fetchPrintOutCashierText(PrintOutCashier printOutCashier) {
        return mCashierHelper.formatClosingCashierPrintOutText(printOutCashier);
    }

    @Override
    public void closeSession(int establishmentId, int sessionId, String closingDatateTime, String lastsync) {
        // Where closeCashier sends unsynced records, logout sends five empty arrays; only the
        // counters, closing time and last-sync marker go with it.
        mView.showProgressAndDisableAction(true);

        AsyncServicesSessionApiImpl api = new AsyncServicesSessionApiImpl();
        mDisposable.add(api.closeSession(
                mUser.getUserId(),
                establishmentId,
                sessionId,
                closingDatateTime,
                lastsync,
                new JSONArray(),
                new JSONArray(),
                new JSONArray(),
                new JSONArray(),
                new JSONArray(),
                mUser.getServiceOrderCount(),
                mUser.getRpsCount(),
                new AsyncServicesCallback<SessionResponse>() {
                    @Override
                    public void onLoaded(SessionResponse response) {
                        Log.d("TAG", "onLoaded: " + response.toString());
                        mView.showProgressAndDisableAction(false);
                        // The response content is only logged. The view receives a null session
                        // with CLOSE mode and handles the preference update itself.
                        mView.closeSessionInPreferences(null, BasePresenter.CLOSE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("TAG", "onError: " + e.getMessage());
                        e.printStackTrace();
                        mView.showProgressAndDisableAction(false);
                        if (e instanceof HttpException) {
                            ErrorResponse err;
                            err = HandleUnexpectedError.parseError(((HttpException) e).response());
                            if (err != null) {
                                mView.showErrorMessage(err.getData().getMsg());
                            }
                        } else {
                            mView.showErrorMessage(null);
                        }
                    }
                }
        ));
    }

    @Override
    public void clearSubscriptions() {
        // Disposes pending requests so that their callbacks no longer reach the view; the
        // presenter can still issue new requests afterwards.
        mDisposable.clear();
    }

    @Override
    public void print(String text) {
        // Both print paths delegate to the shared PrinterHelper, whose context the activity set
        // before creating this presenter.
        mPrinterHelper.printText(text);
    }

    @Override
    public void printData(PrintOutCashier printOutCashier) {
        mPrinterHelper.printData(printOutCashier);
    }
}
