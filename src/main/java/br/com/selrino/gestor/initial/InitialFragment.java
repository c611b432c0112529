/*
 * Drives the home screen: it shows how many vehicles occupy the establishment's vacancies, a
 * banner for a pending card, and the current cashier's financial summary, all read through the
 * presenter and the user preferences. On resume it handles values that other screens leave in the
 * preferences (scanner result, service order and invoice outcomes, cashier open/close flags),
 * clearing each one so it is handled a single time. It also schedules background sync as unique
 * WorkManager work and, through the observer callback, queues the next run and refreshes the
 * layout when a run finishes. The presenter must be set before onStart, and the progress dialog
 * before a reservation QR code is scanned, because both are dereferenced without null checks.
 */
package br.com.selrino.gestor.initial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.budget.CreateAndSharePdf;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.initial.worker.SyncWorker;
import br.com.selrino.gestor.login.LoginActivity;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.single.ExpenseTransaction;
import br.com.selrino.gestor.model.single.ReceiptTransaction;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.observers.AutomaticSyncObserver;
import br.com.selrino.gestor.reservation.ReservationActivity;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ClosedCashierListener;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.vehicle.VehiclesActivity;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Fragment used to fill in layout which contains quick access features.
 *
 */
public class InitialFragment extends BaseFragment
        implements InitialContract.View, AutomaticSyncObserver {

    /**
     * Source of data queries and remote operations. It is used in onStart, fillLayoutData and the
     * resume checks without a null check, so setPresenter must run before the fragment starts.
     */
    private InitialContract.Presenter mPresenter;

    /**
     * Per-user store that also carries one-shot values between screens: other activities leave a
     * scanner result, card number, service order id, client id or cashier flags here, and this
     * fragment reads and then clears them.
     */
    private CurrentUserSharedPreferences mPreferences;

    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Supplied from outside through setProgressDialog. showProgress does nothing while it is null,
     * but checkScannerResult calls setMessage on it directly.
     */
    private ProgressDialog mProgressDialog;

    private CreateAndSharePdf mCreateAndSharePdf;

    /**
     * Settings snapshot taken once in onCreate and passed unchanged to every PDF receipt
     * generation.
     */
    private EstablishmentSetting mEstablishmentSetting;

    /**
     * Empty string when the host activity has no establishment. It is sent as the item name with
     * every analytics event.
     */
    private String mEstablishmentName;

    /**
     * Reloaded from the presenter in onStart and after each finished sync. Null or closed means
     * fillLayoutData leaves the financial rows untouched and checkCashierState shows the
     * closed-cashier panel.
     */
    private Cashier mCurrentCashier;

    /**
     * With pt-BR symbols the grouping mark is '.' and the decimal mark is ','. For example, 1234.5
     * formats as "R$ 1.234,50" and -5 as "-R$ 5,00".
     */
    private NumberFormat mNumberFormat;

    @BindView(R.id.pendingCardContainer)
    protected RelativeLayout mPendingCardContainer;

    @BindView(R.id.pendingCard)
    protected TextView mPendingCard;

    @BindView(R.id.removePendingCard)
    protected ImageView mRemovePendingCard;

    @BindView(R.id.vacancy)
    protected TextView mVehicleVacancy;

    /**
     * Rebuilt on every fillLayoutData call with an open cashier, one inflated row per receipt or
     * expense transaction.
     */
    @BindView(R.id.financialDetailContainer)
    protected LinearLayout mFinancialDetailContainer;

    /**
     * checkCashierState shows exactly one of this container and the opened-cashier container at a
     * time.
     */
    @BindView(R.id.closedCashierContainer)
    protected LinearLayout mClosedCashierContainer;

    @BindView(R.id.openedCashierContainer)
    protected LinearLayout mOpenedCashierContainer;

    @BindView(R.id.viewLine)
    protected View mViewLine;

    @BindView(R.id.revenueContainer)
    protected View mRevenueContainer;

    @BindView(R.id.accountTotal)
    protected TextView mCashierTotal;

    @BindView(R.id.totalOperationalValue)
    protected TextView mReceiptTotal;

    @BindView(R.id.financialTotalContainer)
    protected LinearLayout mFinancialTotalContainer;
    
    /**
     * Tapping it toggles the financial views and stores the choice in the preferences, but only
     * when the user has the financial permission.
     */
    @BindView(R.id.iconEyes)
    protected ImageView mIconEyes;
    
    @BindView(R.id.initialCashierValue)
    protected TextView mInitialCashierValue;

    @BindView(R.id.printClosingCashier)
    protected MaterialButton mPrintClosingCashier;
    
    /**
     * Taken from the host InitialActivity. It may be null, which createAnalyticsEvent checks.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Return an instance of this fragment.
     *
     * @return An instance of InitialFragment.
     */
    public static InitialFragment newInstance() {
        return new InitialFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_initial;
    }

    /**
     * Casts the host to both BaseActivity and InitialActivity, so any other host fails with a
     * ClassCastException before any state is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() == null) {
            return;
        }
        
        mPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        mEstablishmentSetting = ((BaseActivity) getActivity()).getSettingsHelper().getState();
        mCreateAndSharePdf = new CreateAndSharePdf(getContext());
        mFirebaseAnalytics = ((InitialActivity) getActivity()).mFirebaseAnalytics;
        mEstablishmentName = ((InitialActivity) getActivity()).mEstablishment != null ? ((InitialActivity) getActivity()).mEstablishment.getEstablishmentName() : "";
        mNumberFormat = new DecimalFormat("R$ #,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
        
        try {
            // WorkManager.initialize throws IllegalStateException once WorkManager has already
            // been initialized, for example when the fragment is created again. The catch keeps
            // creation going and records which path ran through the analytics event type.
            WorkManager.initialize(getContext(), new Configuration.Builder().build());
            createAnalyticsEvent("try_start_sync");
        } catch (Exception ex) {
            createAnalyticsEvent("catch_start_sync");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) {
            return;
        }
        
        // setElevation exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPendingCardContainer.setElevation(0);
        }

        // The snackbar anchor for every message shown by this fragment is taken from the host
        // layout, not from the fragment's own view.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);

        // Both action icons live in the host activity's layout. Their listeners open the scanner
        // and the vehicles list.
        ImageView scannerAction = getActivity().findViewById(R.id.scannerAction);
        ImageView financialDetailsAction = getActivity().findViewById(R.id.financialDetailsAction);
        scannerAction.setOnClickListener(v -> startActivity(new Intent(getActivity(), ScannerActivity.class)));
        financialDetailsAction.setOnClickListener(v -> startActivity(new Intent(getContext(), VehiclesActivity.class)));
    }

    /**
     * Registers as a sync observer, then replaces any queued or running unique sync with one that
     * starts after SyncWorker.ONE_SECOND milliseconds. The cashier is loaded before fillLayoutData
     * because fillLayoutData reads mCurrentCashier.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }

        SyncWorker.getSyncObserversHandler().addObserver(this);
        
        createSyncWorker(SyncWorker.ONE_SECOND, ExistingWorkPolicy.REPLACE);

        mCurrentCashier = mPresenter.getCurrentCashier();
        fillLayoutData();
    }

    /**
     * onStart runs before onResume, so checkCashierState here sees the cashier that onStart just
     * loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Check current card pending.
        checkIfIsCardPending();

        // Check result from scanner.
        checkScannerResult();

        // Check if there are actions to do after an operational action,
        // such as create a service order or finish one.
        checkOperationalActions();

        // Check if there are current closed cashier.
        checkCashierState();
    }

    /**
     * Subscriptions are cleared and the observer list emptied here, pairing with the addObserver
     * call made in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribe all observables.
        mPresenter.clearSubscriptions();

        // Dismiss dialog if it is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            showProgress(false);
        }
        
        SyncWorker.getSyncObserversHandler().clearObservers();
    }

    @Override
    public void setPresenter(InitialContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * On dismiss the message is reset to the sync text, so a later show() without setMessage does
     * not keep the reservation-loading text set by checkScannerResult.
     */
    @Override
    public void showProgress(boolean active) {
        if (getActivity() == null) {
            return;
        }

        if (mProgressDialog != null) {
            if (active) {
                mProgressDialog.show();
            } else {
                mProgressDialog.setMessage(getString(R.string.syncing_initial_datas_process));
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // A null or empty message falls back to the generic error string.
        showSnackbar(mCoordinatorLayout, TextUtils.isEmpty(errorMessage) ? getString(R.string.generic_error) : errorMessage,
                Snackbar.LENGTH_LONG, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showSyncErrorMessage() {
        if (getActivity() == null) {
            return;
        }
        
        // Neither cancelable nor auto-dismissed, so the only way out is the OK button. That button
        // closes the session through closeSessionSyncError, and the handler does not dismiss the
        // dialog itself.
        MaterialDialog errorDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.sync_fail))
                .content(R.string.generic_error)
                .positiveText(android.R.string.ok)
                .cancelable(false)
                .autoDismiss(false)
                .onPositive((dialog, which) -> closeSessionSyncError())
                .build();

        errorDialog.show();
    }

    @Override
    public void manualSyncPostValid() {
        if (getActivity() == null) {
            return;
        }
        
        fillLayoutData();
        
        try {
            WorkManager.initialize(getContext(), new Configuration.Builder().build());
            createAnalyticsEvent("try_start_sync");
        } catch (Exception ex) {
            createAnalyticsEvent("catch_start_sync");
        }
        
        createSyncWorker(0, ExistingWorkPolicy.REPLACE);
        createAnalyticsEvent("manual_sync_post_valid");
    }

    @Override
    public void initialSyncPostValid() {
        fillLayoutData();
        
        int currentUserId = mPreferences.getCurrentUser().getUserId();
        Establishment currentEstablishment = mPreferences.getCurrentEstablishment();

        // Sync plates.
        mPresenter.platesSync(currentUserId, currentEstablishment.getEstablishmentId());
    }

    @Override
    public void closeSessionInPreferences(@Nullable Session session, int operationCode) {
        // Only the CLOSE operation code acts; any other code is ignored. The session is stored as
        // closed before logout clears the preferences and leaves the screen.
        if (operationCode == InitialContract.Presenter.CLOSE) {
            mPreferences.closeSession(session);
            logout();
        }
    }

    @Override
    public void goToReservationActivity(Reservation reservation, @Nullable Client client) {
        if (getActivity() == null) {
            return;
        }
        
        // The reservation and the possibly null client travel as intent extras under these keys,
        // which ReservationActivity is expected to read.
        Intent intent = new Intent(getActivity(), ReservationActivity.class);
        intent.putExtra("EXTRA_RESERVATION", reservation);
        intent.putExtra("EXTRA_CLIENT", client);
        startActivity(intent);
    }

    @Override
    public void verifyAppVersionUpdate() {
        // The version check runs only when the host is an InitialActivity.
        if (getActivity() instanceof InitialActivity) {
            ((InitialActivity) getActivity()).checkAppVersion();
        }
    }

    /**
     * Sets ProgressDialog.
     *
     * @param progressDialog Instance of ProgressDialog.
     */
    void setProgressDialog(ProgressDialog progressDialog) {
        mProgressDialog = progressDialog;
    }

    /**
     * Returns the snackbar so callers can still change or dismiss it.
     */
    public Snackbar showSuccessMessage(String message) {
        return showSnackbar(mCoordinatorLayout, message, Snackbar.LENGTH_LONG, R.drawable.snackbar_background_success,
                android.R.color.white);
    }

    @Override
    public void onSyncWorkerFinish() {
        createSyncWorker(SyncWorker.INITIAL_DELAY, ExistingWorkPolicy.APPEND);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() ->  {
                mCurrentCashier = mPresenter.getCurrentCashier();
                fillLayoutData();
                checkCashierState();
            });
        }
        createAnalyticsEvent("sync_work_finished");
    }

    @Override
    public void onSyncFinish() {
        //Empty
    }

    /**
     * Called from onStart, after each sync and after manual or initial sync. Each call rebinds the
     * listeners and recomputes every value shown.
     */
    private void fillLayoutData() {
        if (mRemovePendingCard != null) {
            // Dismissing the banner clears the stored card, so checkIfIsCardPending keeps it
            // hidden on the next resume.
            mRemovePendingCard.setOnClickListener(v -> {
                mPreferences.clearCurrentCard();
                mPendingCardContainer.setVisibility(View.GONE);
            });
        }
        
        String vacancyText = "";

        Establishment currentEstablishment = mPreferences.getCurrentEstablishment();

        // Create number of vacancies.
        int totalVacancy = currentEstablishment.getVacanciesMarks() + currentEstablishment.getVacanciesOthers();
        vacancyText += getString(R.string.initial_vehicle_vacancy);
        vacancyText += mPresenter.countVehiclesOn();
        vacancyText += "/";
        vacancyText += totalVacancy;

        if (!TextUtils.isEmpty(vacancyText)) {
            mVehicleVacancy.setText(vacancyText);
        }

        // Rows and totals are refreshed only for an open cashier. Otherwise the container keeps
        // whatever it last showed, and the closed-cashier panel from checkCashierState covers that
        // case.
        if (mCurrentCashier != null && !mCurrentCashier.isClosed()) {
            // Old rows are removed first so that repeated calls do not stack duplicate rows.
            mFinancialDetailContainer.removeAllViews();

            TotalRevenueDetail totalRevenueDetail = mPresenter.getTotalRevenueDetails();

            // Receipts are scoped to the cashier's opening transaction id and added first, then
            // expenses, so receipt rows always sit above expense rows.
            setupFinancialTransactions(mPresenter.getAccountReceiptTransactions(mCurrentCashier.getOpeningTransactionId()));
            setupFinancialTransactions(mPresenter.getAccountExpenseTransactions());

            mCashierTotal.setText(mNumberFormat.format(totalRevenueDetail.getTotal()));
            mInitialCashierValue.setText(mNumberFormat.format(totalRevenueDetail.getInitialAmount()));
            mReceiptTotal.setText(mNumberFormat.format(totalRevenueDetail.getTotalReceipt()));
            
            // Restores the visibility the user last chose, as stored in the preferences.
            if (mPreferences.getVisible()) {
                setFinancialViewsVisibility(true);
            } else {
                setFinancialViewsVisibility(false);
            }
            
            // With permission, the eye icon flips both the views and the stored flag. Without it,
            // the figures are forced hidden, the flag is cleared and the icon stops responding.
            if (mPreferences.checkUserPermission(CurrentUserSharedPreferences.SEE_FINANCIAL_ACTION)) {
                mIconEyes.setOnClickListener(v -> {
                    if (mPreferences.getVisible()) {
                        setFinancialViewsVisibility(false);
                        mPreferences.setNotVisible();
                    } else {
                        setFinancialViewsVisibility(true);
                        mPreferences.setVisible();
                    }
                });
            } else {
                setFinancialViewsVisibility(false);
                mPreferences.setNotVisible();
                mIconEyes.setEnabled(false);
            }
        }
    }
    
    private void setFinancialViewsVisibility(boolean visible) {
        // INVISIBLE keeps the space reserved, so hiding the figures does not shift the layout.
        mFinancialTotalContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mFinancialDetailContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mRevenueContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mViewLine.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The icon shows the action a tap will take: eye_off while the figures are visible, eye
        // while they are hidden.
        mIconEyes.setImageResource(visible ? R.drawable.eye_off : R.drawable.eye);
    }
    
    /**
     * Accepts a list of receipts or expenses. Rows are inflated into mFinancialDetailContainer and
     * appended in list order.
     */
    private void setupFinancialTransactions(List<?> transactions) {
        if (getActivity() == null) {
            return;
        }
        
        CompositeDisposable disposables = new CompositeDisposable();
        // With no scheduler given, fromIterable emits synchronously on the calling thread, so all
        // rows are added before this method returns. Errors are only printed, and the local
        // composite is cleared on completion.
        disposables.add(Observable.fromIterable(transactions)
                .subscribe(o -> {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View row = inflater.inflate(R.layout.row_initial, mFinancialDetailContainer, false);
                    TextView financialPaymentTitle = row.findViewById(R.id.financialPaymentTitle);
                    TextView financialPaymentValue = row.findViewById(R.id.financialPaymentValue);
                    // Elements of any other type still produce a row, with the layout's default
                    // texts.
                    if (o instanceof ReceiptTransaction) {
                        ReceiptTransaction receiptTransaction = (ReceiptTransaction) o;
                        // The description is trimmed; an empty one leaves an empty title.
                        financialPaymentTitle.setText(!TextUtils.isEmpty(receiptTransaction.getDescription())
                                ? receiptTransaction.getDescription().trim() : "");

                        // A null total leaves the value text at the layout default.
                        if (receiptTransaction.getTotal() != null) {
                            financialPaymentValue.setText(mNumberFormat.format(receiptTransaction.getTotal()));
                        }
                    } else if (o instanceof ExpenseTransaction) {
                        ExpenseTransaction expenseTransaction = (ExpenseTransaction) o;
                        // Expense rows get the primary colour and a medium style.
                        // setTextAppearance(int) exists only from API 23, so older versions use
                        // the overload that takes a context.
                        financialPaymentTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            financialPaymentTitle.setTextAppearance(R.style.Medium14_8dp);
                            financialPaymentValue.setTextAppearance(R.style.Medium14_8dp);
                        } else {
                            //noinspection deprecation
                            financialPaymentTitle.setTextAppearance(getActivity(), R.style.Medium14_8dp);
                            //noinspection deprecation
                            financialPaymentValue.setTextAppearance(getActivity(), R.style.Medium14_8dp);
                        }

                        // The title is set only for negative totals, prefixed with "(-) ".
                        // Non-negative expenses keep the layout's default title.
                        if (expenseTransaction.getTotal() < 0) {
                            financialPaymentTitle.setText(!TextUtils.isEmpty(expenseTransaction.getDescription())
                                    ? "(-) " + expenseTransaction.getDescription() + "s" : "");
                        }

                        // A negative total keeps its sign, so -5 shows as "-R$ 5,00".
                        financialPaymentValue.setText(mNumberFormat.format(expenseTransaction.getTotal()));
                    }
                    mFinancialDetailContainer.addView(row);
                }, Throwable::printStackTrace, disposables::clear));
    }

    /**
     * The host is finished after LoginActivity starts, so pressing Back does not return to this
     * screen once logged out.
     */
    private void logout() {
        if (getActivity() == null) {
            return;
        }
        
        mPreferences.logout();
        Intent login = new Intent(getActivity(), LoginActivity.class);
        startActivity(login);
        getActivity().finish();
    }

    /**
     * singleMessage is a string resource id. A non-empty message is passed as its format argument;
     * otherwise the plain string is used.
     */
    private void showWarningDialog(int singleMessage, @Nullable String message) {
        String content;
        if (!TextUtils.isEmpty(message)) {
            content = getString(singleMessage, message);
        } else {
            content = getString(singleMessage);
        }

        GeneralMessages.warningDialog(content, getActivity());
    }

    /**
     * Close session when sync fail.
     */
    private void closeSessionSyncError() {
        User currentUser = mPreferences.getCurrentUser();
        int currentSessionId = mPreferences.getCurrentSession().getSessionId();

        String dateTimeInUtc = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter());

        Establishment currentEstablishment = mPreferences.getCurrentEstablishment();

        mPresenter.closeSession(currentUser, currentEstablishment.getEstablishmentId(),
                currentSessionId, dateTimeInUtc, mPresenter.getSyncSharedPreferences().getLastSync(),
                null, null, null, null, null);
    }

    /**
     * Cases are checked in this order: a vehicle already out gets a warning; a pending order
     * without cashier permission gets an error with an "ABRIR" action; any other order opens its
     * detail screen by id.
     */
    private void redirectToNextActivityIfPossible(ServiceOrder serviceOrder, String scanContents) {
        // If service order is not null, it means it came from QR code or pending card.
        // If not, it is going to create a pending entry and send it to VehicleEntryActivity.
        if (serviceOrder != null) {
            if (serviceOrder.isOut()) {
                showVehicleOffWarningMessage();
            } else if (serviceOrder.isPending() && !mPreferences.checkCashierPermission()) {
                showErrorMessageWithAction(getString(R.string.cashier_permission_error),
                        "ABRIR", new ClosedCashierListener(getActivity(), false));
            } else {
                Intent intent = new Intent(getActivity(), VehicleOnEstablishmentActivity.class);
                intent.putExtra("EXTRA_SERVICE_ORDER_ID", serviceOrder.getServiceOrderId());
                startActivity(intent);
            }
        } else {
            // With no order found, the scan text must be a whole number to be stored as the
            // current card. Otherwise Integer.parseInt throws NumberFormatException, which the
            // caller catches and turns into the format warning.
            mPreferences.setCurrentCard(Integer.parseInt(scanContents));
            startActivity(new Intent(getActivity(), VehicleEntryActivity.class));
        }
    }

    private void checkIfIsCardPending() {
        // Shows the banner label followed by the stored card number while a card is pending, and
        // hides the banner otherwise.
        if (mPreferences.thereIsCurrentCard()) {
            mPendingCardContainer.setVisibility(View.VISIBLE);
            String string = getString(R.string.vehicle_entry_card_pending) + mPreferences.getCurrentCard();
            mPendingCard.setText(string);
        } else {
            mPendingCardContainer.setVisibility(View.GONE);
        }
    }

    private void checkScannerResult() {
        if (getActivity() == null) {
            return;
        }

        String scanContents = mPreferences.getScannerResult();
        if (!TextUtils.isEmpty(scanContents)) {
            // Clear scanner value from preferences.
            mPreferences.clearScannerResult();

            try {
                Establishment currentEstablishment = mPreferences.getCurrentEstablishment();
                int currentUserId = mPreferences.getCurrentUser().getUserId();

                // Check if scanner is for reservation.
                boolean isReservationQrCode = ((BaseActivity) getActivity()).getSettingsHelper().getState().getReserveActivation() == 1;
                if (TextUtils.isEmpty(currentEstablishment.getEstablishmentCode())) {
                    isReservationQrCode = false;
                } else {
                    isReservationQrCode = isReservationQrCode && scanContents.toUpperCase().contains(
                            currentEstablishment.getEstablishmentCode().toUpperCase());
                }

                if (isReservationQrCode) {
                    // Search for reservation.
                    mProgressDialog.setMessage(getString(R.string.loading_reservation));
                    showProgress(true);
                    mPresenter.fetchReservation(currentUserId,
                            currentEstablishment.getEstablishmentId(), scanContents);
                } else {
                    // The presenter decides whether the text is a card code, which selects a
                    // pending-order lookup by QR code or a lookup by service order id.
                    boolean isPendingCard = mPresenter.isCardCode(scanContents);
                    ServiceOrder serviceOrder;
                    if (isPendingCard) {
                        serviceOrder = mPresenter.searchPendingByQrCode(scanContents);
                    } else {
                        serviceOrder = mPresenter.fetchServiceOrderById(scanContents);
                    }

                    redirectToNextActivityIfPossible(serviceOrder, scanContents);
                }
            } catch (Exception e) {
                showWarningDialog(R.string.qr_code_format_error, null);
            }
        }
    }

    private void checkOperationalActions() {
        // All flags are read up front. The plate read here is reused by the cancel message further
        // down, even after it is cleared.
        String currentTransaction;
        String currentServiceOrderPlate = mPreferences.getCurrentServiceOrderPlate();
        String currentServiceOrderId = mPreferences.getCurrentServiceOrderId();
        boolean currentServiceOrderCanceled = mPreferences.getServiceOrderCanceled();
        boolean currentPaidVehicle = mPreferences.getPaidVehicle();

        if (!TextUtils.isEmpty(currentServiceOrderPlate)) {
            try {
                // The transaction is fetched only when the vehicle is marked as paid. Any
                // exception while loading the order, client or transaction is swallowed, and no
                // receipt is made.
                ServiceOrder serviceOrder = mPresenter.fetchServiceOrderById(currentServiceOrderId);
                Client client = mPresenter.fetchClientById(serviceOrder.getClientId());
                if (client != null && serviceOrder != null) {
                    Transaction transaction = null;
                    if (currentPaidVehicle) {
                        transaction = mPresenter.fetchTransactionById(serviceOrder.getTransactionId());
                    }
                    makeReceipt(client, serviceOrder, null, transaction, mPreferences.getPaymentMethodName());
                }
            } catch (Exception e) {
                //Empty
            }
            // Used to not enter this block again.
            mPreferences.clearPaidVehicle();
            mPreferences.clearCurrentServiceOrderPlate();
        }

        currentTransaction = mPreferences.getCurrentTransaction();
        // Each one-shot value is cleared before its message is shown, so it appears only once.
        if (!TextUtils.isEmpty(currentTransaction)) {
            mPreferences.clearCurrentTransaction();
            showSuccessMessage(getString(R.string.transaction_creation_success, currentTransaction));
        }

        if (!TextUtils.isEmpty(mPreferences.getCurrentClosedCashier())) {
            mPreferences.clearCurrentClosedCashier();
            showSuccessMessage(getString(R.string.cashier_close_success));
        }

        if (!TextUtils.isEmpty(mPreferences.getCurrentOpenedCashier())) {
            mPreferences.clearCurrentOpenedCashier();
            showSuccessMessage(getString(R.string.cashier_open_success));
        }

        if (currentServiceOrderCanceled) {
            mPreferences.clearServiceOrderCanceled();
            // The cancel notice uses the error styling and the plate captured at the top of this
            // method.
            showErrorMessage(getString(R.string.service_order_canceled_success, currentServiceOrderPlate));
        }

        String clientId = mPreferences.getClient();
        // The client id leads through the paid invoice and its transaction to the payment method
        // name, and then to a receipt. A missing invoice or transaction stops the chain quietly;
        // exceptions are printed.
        if (!TextUtils.isEmpty(clientId)) {
            Client client = mPresenter.fetchClientById(clientId);
            mPreferences.clearClient();
            if (client != null) {
                try {
                    Invoice invoice = mPresenter.fetchPaidInvoice(clientId);
                    if (invoice != null) {
                        Transaction transaction = mPresenter.fetchTransactionById(invoice.getTransactionId());
                        if (transaction != null) {
                            makeReceipt(client, null, invoice, transaction,
                                    mPresenter.fetchPaymentMethodById(transaction.getPaymentMethodId())
                                            .getPaymentMethodName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A closed cashier shows the closed panel with a print button. A null or open cashier shows
     * the opened panel.
     */
    private void checkCashierState() {
        if (getActivity() == null) {
            return;
        }

        if (mCurrentCashier != null && mCurrentCashier.isClosed()) {
            mClosedCashierContainer.setVisibility(View.VISIBLE);
            mOpenedCashierContainer.setVisibility(View.GONE);
            mPrintClosingCashier.setOnClickListener(v -> {
                PrinterHelper printerHelper = ((BaseActivity) getActivity()).getPrinterHelper();
                // The printer helper is given the current host as its context on each tap.
                printerHelper.setContext(getActivity());
                try {
                    PrintOutCashier printOutCashier = mCurrentCashier.getClosingPrintAbstractObject();
                    String printerType = ((BaseActivity) getActivity()).getUserPreferences()
                            .getPrinterSharedPreferences().getPrinterType();
                    // The printer type chosen in the preferences decides the path: plain-text
                    // printers get text built by the presenter, and other printers get the print
                    // object itself.
                    if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                        String textToPrint = mPresenter.fetchPrintOutCashierText(printOutCashier);
                        printerHelper.printText(textToPrint);
                    } else {
                        printerHelper.printData(printOutCashier);
                    }
                } catch (Exception e) {
                    showErrorMessage(getString(R.string.printer_lack_of_information_error));
                }
            });
        } else {
            mClosedCashierContainer.setVisibility(View.GONE);
            mOpenedCashierContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showVehicleOffWarningMessage() {
        showSnackbar(mCoordinatorLayout, getString(R.string.vehicle_out) + "!",
                Snackbar.LENGTH_LONG, R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    /**
     * Two modes, chosen by the receipt-shared flag. When the flag is off, snackbars are shown, and
     * a share prompt appears only for an order still on site with automatic budget sharing
     * enabled. When it is on, toasts are shown and the PDF is generated at once.
     */
    private void makeReceipt(Client client, @Nullable ServiceOrder serviceOrder,
                             @Nullable Invoice invoice, @Nullable Transaction transaction, String paymentMethod) {
        if (!mPreferences.isReceiptShared()) {
            boolean isAutomaticBudgetSharing = mPreferences.isAutomaticBudgetSharing();
            if (serviceOrder != null) {
                if (!serviceOrder.isOut()) {
                    showSuccessMessage(getString(R.string.service_order_creation_success, serviceOrder.getPlate()));
                    if (isAutomaticBudgetSharing) {
                        createDialogToSendReceipt(client, serviceOrder, invoice,
                                transaction, paymentMethod, getString(R.string.message_do_you_want_share_init_service));
                    }
                } else {
                    showSuccessMessage(getString(R.string.service_order_exit_success, serviceOrder.getPlate()));
                }
            }

            if (invoice != null) {
                showSuccessMessage(getString(R.string.client_invoice_payment_success, client.getName()));
            }
        } else { // Automatic receipt share enabled.
            if (serviceOrder != null) {
                // In this mode the order message is always the exit message, whatever isOut
                // returns.
                showCustomToast(getString(R.string.service_order_exit_success, serviceOrder.getPlate()));
            }

            if (invoice != null) {
                showCustomToast(getString(R.string.client_invoice_payment_success, client.getName()));
            }

            // Reset auto share for next operation.
            mPreferences.setReceiptShared(false);

            // Share receipt.
            Establishment currentEstablishment = mPreferences.getCurrentEstablishment();
            mCreateAndSharePdf.setupPdf(client, serviceOrder, invoice, transaction, paymentMethod,
                    currentEstablishment.getEstablishmentName(), mPreferences, mEstablishmentSetting);
        }
    }


    /**
     * The dialog is modal and not auto-dismissed, so each button dismisses it explicitly. Only
     * "yes" generates and shares the PDF.
     */
    private void createDialogToSendReceipt(Client client, @Nullable ServiceOrder serviceOrder,
                                           @Nullable Invoice invoice, @Nullable Transaction transaction,
                                           String paymentMethod, String message) {
        if (getActivity() == null) {
            return;
        }
        
        Window window = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .autoDismiss(false)
                .title(R.string.title_init_service)
                .content(message)
                .positiveText(R.string.confirmation_yes)
                .negativeText(R.string.confirmation_no)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // Share budget.
                    Establishment currentEstablishment = mPreferences.getCurrentEstablishment();

                    mCreateAndSharePdf.setupPdf(client, serviceOrder, invoice, transaction, paymentMethod,
                            currentEstablishment.getEstablishmentName(), mPreferences, mEstablishmentSetting);
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .show()
                .getWindow();

        // show() returns the dialog, whose window can be null, hence the check.
        if (window != null) {
            // Remove the dim behind the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Inflates a custom layout, shown full width along the bottom of the screen for the long
     * duration.
     */
    private void showCustomToast(String message) {
        Toast toast = new Toast(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView textView = layout.findViewById(R.id.text1);
        textView.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Sync runs only with a connected network, after initialDelay milliseconds. The unique work
     * name keeps a single sync chain, and the policy decides whether a new request replaces it or
     * is appended to it.
     */
    private void createSyncWorker(long initialDelay, ExistingWorkPolicy existingWorkPolicy) {
        // Create constraints.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Create work request.
        OneTimeWorkRequest mSyncWorkRequest =
                new OneTimeWorkRequest.Builder(SyncWorker.class)
                        .setConstraints(constraints)
                        .setInitialDelay(initialDelay , TimeUnit.MILLISECONDS)
                        .setBackoffCriteria(
                                BackoffPolicy.LINEAR,
                                30000,
                                TimeUnit.MILLISECONDS)
                        .build();

        WorkManager workManager = WorkManager.getInstance(getContext());
        workManager.enqueueUniqueWork(SyncWorker.UNIQUE_WORK_NAME, existingWorkPolicy, mSyncWorkRequest);
        // Each enqueue is logged, whichever policy was used.
        createAnalyticsEvent("enqueue_sync_work");
    }

    private void showErrorMessageWithAction(String message, String action, View.OnClickListener clickListener) {
        showSnackbarWithAction(mCoordinatorLayout, message, Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_error, android.R.color.white, action, clickListener);
    }

    /**
     * Every event is logged as SELECT_CONTENT, with the establishment name as item name and the
     * given type as content type. Nothing is logged when analytics is unavailable.
     */
    private void createAnalyticsEvent(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mEstablishmentName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }
}
