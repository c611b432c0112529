/*
 * Shows one open service order for a vehicle parked at the establishment and takes it to payment,
 * cancellation, printing or sync. onCreate loads the order named in the arguments and keeps the
 * fetched copy as the saved baseline and a clone that the screen edits. saveServiceOrderState
 * writes the clone only when it differs from that baseline. For post-paid orders, bindData starts
 * an asynchronous price calculation whose result arrives in onTaskComplete, while pre-paid orders
 * show their stored amounts. Dialogs change the amount, entry, vehicle, price table or covenant
 * and then recalculate or rebind, and a static observer handler announces saved price changes.
 * setPresenter must run before onCreate.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.DatePickerFragment;
import br.com.selrino.gestor.DialogServiceAdapter;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.ServiceAdapter;
import br.com.selrino.gestor.TimePickerFragment;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.client.addeditrotary.AddEditRotaryClientActivity;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.enums.EnumFinancialSituation;
import br.com.selrino.gestor.enums.EnumModality;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.helpers.FormHelper;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.Observation;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.observers.Notification;
import br.com.selrino.gestor.observers.Observable;
import br.com.selrino.gestor.observers.ObserversHandler;
import br.com.selrino.gestor.observers.VehicleChangeObserver;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;
import br.com.selrino.gestor.utils.CustomEditText;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.MoneyTextWatcher;
import br.com.selrino.gestor.utils.NetworkAvailability;
import br.com.selrino.gestor.utils.PlateTextWatcher;
import br.com.selrino.gestor.utils.Validation;
import br.com.selrino.gestor.vehicle.CalculateServiceOrderPrice;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * The fragment with entry view to vehicle with all data about your stay in the establishment.
 * You can change the type price and view a extract about some services or the vehicle stay amount
 *
 */

public class VehicleOnEstablishmentFragment extends BaseFragment implements VehicleOnEstablishmentContract.View,
        CalculateServiceOrderPrice.TaskCompleteCallback, PlateTextWatcher.PlateWatcherCallback,
        ServiceAdapter.OnItemClickListener, Observable<VehicleChangeObserver> {

    // Class Variables

    public static final String EXTRA_CLIENT = "EXTRA_CLIENT";
    /**
     * Argument key for the id of the service order to open. startServiceOrderState shows a toast
     * and finishes the host activity when this argument is missing or empty.
     */
    public static final String EXTRA_SERVICE_ORDER_ID = "EXTRA_SERVICE_ORDER_ID";
    /**
     * Flags put into mArguments just before the client screen opens. reloadServiceOrderState reads
     * them back so the payment dialog reopens with the receipt or invoice box already checked.
     */
    public static final String EXTRA_SHOULD_SHOW_EMAIL_ERROR = "EXTRA_SHOULD_SHOW_EMAIL_ERROR";
    public static final String EXTRA_SHOULD_SHOW_DOCUMENT_ERROR = "EXTRA_SHOULD_SHOW_DOCUMENT_ERROR";
    /**
     * Static, so every instance of this fragment and every caller of getVehicleObserversHandler
     * share one observer list. saveServiceOrderState notifies it after a save that affects the
     * price.
     */
    private static ObserversHandler<VehicleChangeObserver> vehicleObserversHandler = new ObserversHandler<>();
    /**
     * Request code shared by every client add/edit screen started from the snackbar action. The
     * new client comes back through user preferences and is read in reloadServiceOrderState.
     */
    private static final int REQUEST_CODE = 1;

    // Class Views

    @BindView(R.id.mainContent)
    protected ViewGroup mMainContainer;

    /**
     * Whole services section. It is hidden when the order has no services and the establishment
     * offers none, or when a paid order has no services.
     */
    @BindView(R.id.servicesContent)
    protected View mContainer;

    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;

    @BindView(R.id.recyclerView)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.addService)
    protected ImageButton mAddService;

    /**
     * Sets the order's only-service flag. onTaskComplete locks it checked when the order has no
     * price table.
     */
    @BindView(R.id.onlyServices)
    protected CheckBox mCheckOnlyServices;

    @BindView(R.id.iconArrow)
    protected ImageView mImageView;

    @BindView(R.id.covenant)
    protected Spinner mCovenant;

    @BindView(R.id.permanence)
    protected TextView mStayTime;

    @BindView(R.id.stayTimeAmount)
    protected TextView mStayTimeAmount;

    @BindView(R.id.totalAmount)
    protected TextView mTotalAmount;

    @BindView(R.id.infoContainer)
    protected View mInfoContainer;

    @BindView(R.id.paymentType)
    protected Spinner mPaymentType;

    @BindView(R.id.serviceOrderCode)
    protected TextView mServiceOrderCode;

    @BindView(R.id.cardCode)
    protected TextView mCardCode;

    @BindView(R.id.contract)
    protected TextView mContract;

    @BindView(R.id.situation)
    protected TextView mSituation;

    /**
     * Free-text observation. saveServiceOrderState compares its text with the baseline, and
     * payment and closing write it into the observation JSON.
     */
    @BindView(R.id.observation)
    protected CustomEditText mObservation;

    @BindView(R.id.initialDate)
    protected TextView mInitialDate;

    @BindView(R.id.priceType)
    protected TextView mPriceType;

    @BindView(R.id.titleValueOfStay)
    protected TextView mTitleStayTime;

    @BindView(R.id.titleTotal)
    protected TextView mTitleTotal;

    @BindView(R.id.titleTable)
    protected TextView mTitleTable;

    /**
     * Shows the plate joined with model and color. Tapping it opens or closes the info container
     * and rotates the arrow to match.
     */
    @BindView(R.id.infoButton)
    protected TextView mBtnInfo;

    @BindView(R.id.titleCovenant)
    protected TextView mTitleCovenant;

    // Class variables

    protected Client mClient;
    /**
     * Receives the client each time the order's client is resolved: on load, after a client is
     * created and after a vehicle is bound. It is called without a null check, so it must be set
     * before onCreate when the order has a client.
     */
    private ClientLoadCallback mCallback;
    /**
     * Chooses between the saved and the bound success message after returning from the client
     * screen. It is reset to false once that message has been shown.
     */
    public boolean mIsBindClient;
    /**
     * Working copy edited by the screen. It is persisted by saveServiceOrderState and handed to
     * the presenter for pricing, printing, payment and cancellation.
     */
    protected ServiceOrder mNewServiceOrder;
    /**
     * Baseline holding the last saved state. After each save it is replaced by a new clone, so the
     * next comparison only sees edits made since then.
     */
    private ServiceOrder mOldServiceOrder;
    private FormHelper mFormHelper;
    private CurrentUserSharedPreferences mUserPreferences;
    private SyncSharedPreferences mSyncSharedPreferences;

    // Class auxiliaries

    private ServiceAdapter mAdapter;
    private CoordinatorLayout mCoordinatorLayout;
    private EstablishmentSetting mEstablishmentSetting;
    /**
     * End of the stay used for the stay time and for closing. It is set to now on every price
     * calculation, and in bindData for pre-paid orders and orders waiting to sync.
     */
    private String mCurrentExitDateTime;
    private String mCancelObservation;
    private Snackbar mSnackbar;
    /**
     * One extract dialog reused across calculations, so repeated results reshow and refresh it
     * instead of stacking new dialogs.
     */
    private MaterialDialog mExtractDialog;

    /**
     * Stay amount plus services amount from the last finished calculation. Payment, post-paid
     * cancellation and the change calculator all start from it.
     */
    private double mServiceOrderTotalPrice;
    /**
     * False while a price calculation runs. Both the covenant listener and the post-paid submit
     * path wait for it, so neither acts on a stale total.
     */
    private boolean mIsTotalAmountFinish;
    /**
     * Set by the entry and vehicle dialogs and reset by the next saveServiceOrderState. That call
     * then saves the order and counts the edit as a price change.
     */
    private boolean mIsEntryDateTimeChanged;
    private boolean mIsVehicleChanged;
    /**
     * Receipt and invoice choices from the payment dialog. They are seeded from the error flags
     * and cleared after the missing-data message is shown.
     */
    private boolean mIsReceipt;
    private boolean mIsInvoice;
    /**
     * Pending-sync flag, read once in onCreate. bindData clears it on the first bind and starts a
     * sync in place of the rest of that bind.
     */
    private boolean mHasSyncServiceOrder;

    /**
     * Price table chosen in the covenant spinner or in the change-price dialog, which share this
     * field. An empty string means nothing is chosen.
     */
    private String mSelectedPrice;
    /**
     * Name of the last accepted payment method. While it is empty, the next spinner selection is
     * recorded silently; otherwise a change asks for confirmation.
     */
    private String mPaymentMethodName;

    /**
     * Extras for the client screen. They are kept in a field so the flags are still readable in
     * reloadServiceOrderState after returning.
     */
    private final Bundle mArguments = new Bundle();
    /**
     * Source of every fetch, update, price calculation, print and payment call. It must be set
     * before onCreate, because loading the order already uses it.
     */
    private VehicleOnEstablishmentContract.Presenter mPresenter;

    // Class communication interface

    public interface ClientLoadCallback {
        /**
         * Receives the order's client after it is fetched or after a newly created client is
         * attached.
         */
        void onLoaded(Client client);
    }

    /**
     * Share a instance of this fragment
     * @return New instance
     */
    public static VehicleOnEstablishmentFragment newInstance() {
        // The returned fragment needs arguments with EXTRA_SERVICE_ORDER_ID before it is created,
        // or startServiceOrderState closes the host.
        return new VehicleOnEstablishmentFragment();
    }

    /**
     * Return the observer class to register and unregister observers
     * @return the Observer Handler object
     */
    public static ObserversHandler<VehicleChangeObserver> getVehicleObserversHandler() {
        return vehicleObserversHandler;
    }

    /**
     * Called to do initial creation of a fragment
     * This method don't create UI views, this is delegated to a inner methods
     * @param savedInstanceState Last saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Settings, user and sync preferences come from the host, so the hosting activity must be
        // a BaseActivity or this cast throws.
        mEstablishmentSetting = ((BaseActivity) getActivity()).getSettingsHelper().getState();
        mUserPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        mSyncSharedPreferences = ((BaseActivity) getActivity()).getSyncPreferences();
        // Read once here and consumed by the first bindData call.
        mHasSyncServiceOrder = mSyncSharedPreferences.hasToSyncServiceOrder();
        // Runs before any view exists, so the order, baseline and client are ready when
        // onViewCreated builds the lists from them.
        startServiceOrderState();
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     * has returned, but before any saved state has been restored in to the view
     * @param view The View returned by by the function
     *             onCreateView(LayoutInflater, ViewGroup, Bundle)
     * @param savedInstanceState Last saved state
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a host or a presenter nothing can be fetched, so the views are left unbound.
        if (getActivity() == null || mPresenter == null) return;
        // Enables CHANGING transitions on the main container, so size changes such as opening the
        // info panel are animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition transition = mMainContainer.getLayoutTransition();
            if (transition != null)
                transition.enableTransitionType(LayoutTransition.CHANGING);
        }
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        mServiceOrderTotalPrice = 0;
        mPaymentMethodName = "";
        mFormHelper = new FormHelper();
        mRecyclerView.setHasFixedSize(false);
        mCheckOnlyServices.setClickable(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pre-paid orders use the adapter's pre-paid mode, and the only-services listener below
        // never recalculates for them.
        boolean isPrePaid = mNewServiceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue();
        mAdapter = new ServiceAdapter(new ArrayList<>(), R.layout.row_service_edit, isPrePaid);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // When automatic cash payment is off, a "--" method goes first so that nothing real is
        // preselected. createDialogToConfirmPayment rejects that entry.
        boolean isDeactivateAutoMoneyPayment = mUserPreferences.isDeactivateAutoMoneyPayment();
        List<PaymentMethod> paymentMethods = mPresenter.fetchPaymentMethods();
        if (isDeactivateAutoMoneyPayment) {
            PaymentMethod paymentMethod = new PaymentMethod();
            paymentMethod.setPaymentMethodName("--");
            paymentMethods.add(0, paymentMethod);
        }
        setupSpinner(mPaymentType, paymentMethods);
        // Setup list to show already saved items
        if (!mNewServiceOrder.getServicesList().isEmpty()) {
            // Services already on the order are listed. If the establishment has no services to
            // add, the add button is hidden but the list stays visible.
            mAdapter.addItems(mNewServiceOrder.getServicesList());
            if (mPresenter.getEstablishmentServices() == null || mPresenter.getEstablishmentServices().isEmpty())
                mAddService.setVisibility(View.GONE);
        } else {
            // With no services on the order and none to add, the whole services section is hidden.
            if (mPresenter.getEstablishmentServices() == null || mPresenter.getEstablishmentServices().isEmpty())
                mContainer.setVisibility(View.GONE);
        }
        // Setup listeners
        mAddService.setOnClickListener(v -> createDialogServicesList());
        mBtnInfo.setOnClickListener(v -> {
            getActivity().getWindow().getDecorView().clearFocus();
            // True when the panel is currently hidden, that is, when this click opens it. The
            // arrow then rotates down.
            boolean isVisible = mInfoContainer.getVisibility() != View.VISIBLE;
            loadAnimation(isVisible);
            mInfoContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        });
        mCheckOnlyServices.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Ignored while the order has no price table. In that case onTaskComplete keeps the
            // box checked and unclickable.
            if (!TextUtils.isEmpty(mNewServiceOrder.getTypePrice())) {
                mNewServiceOrder.setOnlyService(isChecked ? 1 : 0);
                // Only post-paid totals are recalculated here; pre-paid orders keep their stored
                // amounts.
                if (!isPrePaid) this.calculateServiceOrderPrice(mNewServiceOrder);
            }
        });
    }

    /**
     * Called when the Fragment is visible to the user
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the client screen, so a newly created
        // client and the current data are bound again.
        reloadServiceOrderState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Edits are saved before leaving, then the presenter is asked to stop any running price
        // calculation.
        saveServiceOrderState();
        mPresenter.killPriceCalculation();
    }

    /**
     * Initialize the contents of the Activity's standard options menu
     * @param menu The options menu in which the items are placed
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is inflated until the order has been loaded.
        if (mNewServiceOrder != null) {
            inflater.inflate(R.menu.activity_vehicle_on_establishment, menu);
            // For pre-paid orders the price-table, vehicle and entry items are hidden. Changing
            // the stay amount, cancelling, printing and syncing stay available.
            if (mNewServiceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue()) {
                MenuItem menuItemChangeService = menu.findItem(R.id.change_service_order_price_type);
                if (menuItemChangeService != null)
                    menuItemChangeService.setVisible(false);
                MenuItem menuItemChangeVehicle = menu.findItem(R.id.change_service_order_vehicle);
                if (menuItemChangeVehicle != null)
                    menuItemChangeVehicle.setVisible(false);
                MenuItem menuItemChangeEntry = menu.findItem(R.id.change_service_order_entry);
                if (menuItemChangeEntry != null)
                    menuItemChangeEntry.setVisible(false);
            }
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected
     * @param item The menu item that was selected
     * @return False to allow normal menu processing to proceed, true to consume it here
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Vehicle menu options
            case R.id.change_service_order: // Change value of stay time
                // Changing the stay amount needs CHANGE_ACTION and a price table on the order;
                // otherwise an error snackbar is shown.
                if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.CHANGE_ACTION)) {
                    if (!TextUtils.isEmpty(mNewServiceOrder.getTypePrice()))
                        createDialogToChangeStayTimeAmount();
                    else
                        showErrorMessage(getString(R.string.type_price_not_found));
                } else {
                    showPermissionErrorMessage();
                }
                return true;
            case R.id.change_service_order_entry: // Change entry time
                if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.CHANGE_ACTION)) {
                    createDialogToChangeEntry();
                } else {
                    showPermissionErrorMessage();
                }
                return true;
            // Changing the vehicle runs no permission check here, unlike the other change items.
            case R.id.change_service_order_vehicle: // Change vehicle
                createDialogToChangeVehicle();
                return true;
            case R.id.change_service_order_price_type:
                if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.CHANGE_ACTION)) {
                    createDialogToChangeTypePrice();
                } else {
                    showPermissionErrorMessage();
                }
                return true;
            case R.id.cancel_service_order:
                if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.CANCEL_ACTION)) {
                    createDialogToCancelServiceOrder();
                } else {
                    showPermissionErrorMessage();
                }
                return true;
            case R.id.calculator:
                createDialogToCalculate();
                return true;
            case R.id.print_service_order:
                // Prints the open order with false as the last argument; the submit path passes
                // true. The plain-text printer type goes through print, and any other type through
                // printData.
                PrinterSharedPreferences preferences = mUserPreferences.getPrinterSharedPreferences();
                String paymentMethod = ((PaymentMethod) mPaymentType.getSelectedItem())
                        .getPaymentMethodName();
                String printerType = preferences.getPrinterType();
                String name = "";
                String documentId = "";
                // Without a client, an empty name and document are printed.
                if (mClient != null) {
                    name = mClient.getName();
                    documentId = mClient.getDocumentId();
                }
                if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                    mPresenter.print(mNewServiceOrder, null, name, documentId, paymentMethod, false);
                } else {
                    mPresenter.printData(mNewServiceOrder, null, name, documentId, paymentMethod, false);
                }
                return true;
            case R.id.sync_service_order:
                syncServiceOrder();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Call service order sync process
     */
    protected void syncServiceOrder() {
        if (getActivity() == null) return;
        // Does nothing offline; no message is shown.
        if (NetworkAvailability.isNetworkAvailable(getActivity())) {
            showProgress(true);
            // Local edits are saved first, so the sync works with the latest working copy.
            saveServiceOrderState();
            int userId = mUserPreferences.getCurrentUser().getUserId();
            int establishmentId = mUserPreferences.getCurrentEstablishment().getEstablishmentId();
            // Sends user and establishment ids with the last sync mark from the sync preferences
            // along with the working copy.
            mPresenter.syncServiceOrder(userId, establishmentId, mSyncSharedPreferences.getLastSync(),
                    mNewServiceOrder);
        }
    }

    @Override
    public void onItemClick(View view, Service service, int position) {
        createDialogEditService(service, position);
    }

    @Override
    public void updateAndBindData(ServiceOrder serviceOrder) {
        // Replaces the working copy and saves it before rebinding. The baseline still holds the
        // earlier state, so the save compares against it.
        mNewServiceOrder = serviceOrder;
        saveServiceOrderState();
        bindData(serviceOrder);
    }

    /***********************
     * MVP - VIEW METHODS  *
     ***********************/

    @Override
    public void setPresenter(VehicleOnEstablishmentContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress(boolean active) {
        mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorMessage(String message) {
        // An empty message falls back to the generic error text.
        if (getActivity() == null || getContext() == null) return;
        showSnackbar(mCoordinatorLayout, TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message,
                Snackbar.LENGTH_LONG, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showPaymentErrorMessage(String message) {
        showErrorMessage(message);
    }

    @Override
    public void showPaymentCancelMessage() {
        showSnackbar(mCoordinatorLayout, getString(R.string.payment_operation_canceled), Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    /**
     * Long warning snackbar whose action opens the client screen. No client or a rotary client
     * opens the rotary screen, and a recurrent client opens the recurring screen. The receipt and
     * invoice flags go along so the payment dialog can reopen with them.
     */
    public void showSnackbar(final CoordinatorLayout layout,
                             String text,
                             int duration,
                             int background,
                             int textColor,
                             Client client,
                             boolean isReceipt,
                             boolean isInvoice) {
        if (getContext() == null || getActivity() == null) return;
        // Kept in a field so the action and the callbacks can reach it, and so
        // reloadServiceOrderState can check it.
        mSnackbar = Snackbar.make(layout, text, duration);
        mSnackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
        Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) mSnackbar.getView();
        snackView.setBackgroundResource(background);
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        // Up to three lines, so long guidance text is not cut off.
        textView.setMaxLines(3);
        int color = getResources().getColor(textColor);
        mSnackbar.setTextColor(color);
        mSnackbar.setActionTextColor(color);
        mSnackbar.setAction(R.string.title_continue,
                v -> mSnackbar.dismiss());
        // On the first draw, the coordinator behavior is removed from the snackbar view, which
        // drops behaviors such as swipe-to-dismiss. The listener removes itself so this runs only
        // once.
        snackView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams()).setBehavior(null);
                return true;
            }
        });
        mSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                if (getActivity() == null) return;
                // Moves the host's view pager to its second page, index 1, whenever this snackbar
                // appears.
                ViewPager viewPager = getActivity().findViewById(R.id.viewPager);
                viewPager.setCurrentItem(1);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only a tap on the action opens the client screen. A timeout or any other
                // dismissal does nothing.
                if (event == DISMISS_EVENT_ACTION) {
                    // Cleared first so flags from an earlier attempt do not carry over into this
                    // one.
                    mArguments.clear();
                    if (isReceipt) mArguments.putBoolean(EXTRA_SHOULD_SHOW_EMAIL_ERROR, true);
                    if (isInvoice) mArguments.putBoolean(EXTRA_SHOULD_SHOW_DOCUMENT_ERROR, true);
                    if (client != null) {
                        mArguments.putParcelable(EXTRA_CLIENT, client);
                        // A client whose type id is neither rotary nor recurrent opens no screen.
                        if (client.getClientTypeId().equals(EnumClientType.ROTARY.getValue())) {
                            goToAddEditActivity(AddEditRotaryClientActivity.class, mArguments);
                        } else if (client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue())) {
                            goToAddEditActivity(AddEditRecurringClientActivity.class, mArguments);
                        }
                    } else {
                        // Without a client, the rotary client screen opens with only the flags.
                        goToAddEditActivity(AddEditRotaryClientActivity.class, mArguments);
                    }
                }
            }
        });
        if (!mSnackbar.isShown()) mSnackbar.show();
    }

    public void setClientLoadCallback(ClientLoadCallback callback) {
        mCallback = callback;
    }

    @Override
    public void notifyObservers(Notification<VehicleChangeObserver> notification) {
        // Delegates to the static handler, so observers added through any instance of this
        // fragment are notified.
        vehicleObserversHandler.notifyObservers(notification);
    }

    @Override
    public void addObserver(VehicleChangeObserver observer) {
        vehicleObserversHandler.addObserver(observer);
    }

    @Override
    public void removeObserver(VehicleChangeObserver observer) {
        vehicleObserversHandler.removeObserver(observer);
    }

    @Override
    public void clearObservers() {
        vehicleObserversHandler.clearObservers();
    }

    @Override
    public void goToInitialActivity() {
        if (getActivity() == null) return;
        Intent result = new Intent(getActivity(), InitialActivity.class);
        // CLEAR_TOP removes activities above an existing initial activity, and finishing this host
        // keeps it off the back stack.
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(result);
        getActivity().finish();
    }

    /*******************************
     * TASK CALLBACK IMPLEMENTATION *
     *******************************/

    @Override
    public void onTaskComplete(double amountStayTime, double amountServices, String priceType) {
        // Example: a stay of 12.5 plus services of 30.0 gives 42.5, shown as R$ 42.50 or R$ 42,50
        // depending on the default locale.
        mServiceOrderTotalPrice = amountServices + amountStayTime;
        String newTotal = getDoubleValueFormatted(mServiceOrderTotalPrice);
        String newStayTime = getDoubleValueFormatted(amountStayTime);
        mTotalAmount.setText(newTotal);
        mStayTimeAmount.setText(newStayTime);
        boolean hasTypePrice = !TextUtils.isEmpty(mNewServiceOrder.getTypePrice());
        // A rotary-client order whose stay amount is 0 hides the price-table row, while the stay
        // amount row follows only the price table.
        boolean isFreeRotary = mNewServiceOrder.getContractEnum().getValue().equals(
                EnumContract.ROTARY_CLIENTS.getValue()) && amountStayTime == 0;
        mTitleTable.setVisibility(isFreeRotary || !hasTypePrice ? View.GONE : View.VISIBLE);
        mPriceType.setVisibility(isFreeRotary || !hasTypePrice ? View.GONE : View.VISIBLE);
        mTitleStayTime.setVisibility(!hasTypePrice ? View.GONE : View.VISIBLE);
        mStayTimeAmount.setVisibility(!hasTypePrice ? View.GONE : View.VISIBLE);
        mTitleTotal.setVisibility(View.VISIBLE);
        mTotalAmount.setVisibility(View.VISIBLE);
        // Without a price table only services can be charged, so the only-services box is forced
        // checked and made unclickable.
        if (!hasTypePrice) {
            mCheckOnlyServices.setChecked(true);
            mCheckOnlyServices.setClickable(false);
        }
        // A manually changed order shows the total inside the price_changed text. The extract
        // dialog is also skipped for such orders.
        if (mNewServiceOrder.isChanged()) {
            mTotalAmount.setText(getString(R.string.price_changed, newTotal));
        }
        // Unlocks the covenant listener and the submit button for the next action.
        mIsTotalAmountFinish = true;
        showProgress(false);
        // Post the extract dialog so it opens after the current UI work
        new Handler().post(this::createDialogToServiceOrderExtract);
    }

    /******************
     * AUXILIARY UI   *
     ******************/

    private void bindData(ServiceOrder serviceOrder) {
        if (getActivity() == null) return;
        boolean isPaid = serviceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue();
        // Pre-paid orders and orders waiting to sync take now as their exit time. Post-paid orders
        // get it when their calculation starts.
        if (isPaid || mHasSyncServiceOrder) {
            mCurrentExitDateTime = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter());
            // The flag is cleared before syncing, so this branch runs only once. The rest of the
            // binding is skipped on this call.
            if (mHasSyncServiceOrder) {
                mHasSyncServiceOrder = false;
                syncServiceOrder();
                return;
            }
            showProgress(false);
            // The covenant row is hidden for this branch.
            mTitleCovenant.setVisibility(View.GONE);
            mCovenant.setVisibility(View.GONE);
            // Lock the services controls of a paid service order
            if (mNewServiceOrder.getServicesList().isEmpty()) {
                mContainer.setVisibility(View.GONE);
            } else {
                mAddService.setVisibility(View.GONE);
                mCheckOnlyServices.setClickable(false);
            }
            // Stored amounts are shown in place of a calculation. Example: an amount of 10.0 and
            // services of 5.0 give a total of R$ 15.00.
            mStayTimeAmount.setText(getDoubleValueFormatted(serviceOrder.getAmount()));
            double total = serviceOrder.getAmount() + serviceOrder.getAmountServices();
            mTotalAmount.setText(getDoubleValueFormatted(total));
            // Select the payment method of the service order
            int localPaymentId = mPresenter.fetchPaymentMethodId(serviceOrder);
            // Selects the first method whose establishment payment method id matches. With no
            // match, the spinner keeps its current item.
            for (int i = 0; i < mPaymentType.getCount(); i++) {
                if (((PaymentMethod) mPaymentType.getAdapter().getItem(i)).
                        getEstablishmentPaymentMethodId() == localPaymentId) {
                    mPaymentType.setSelection(i);
                    break;
                }
            }
            // The first selection event only records the method name, which covers the event fired
            // by the programmatic selection above. Later changes go through
            // createDialogToChangePaymentType for confirmation.
            mPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    PaymentMethod paymentMethod = (PaymentMethod) parent.getSelectedItem();
                    if (mPaymentMethodName.isEmpty()) {
                        mPaymentMethodName = paymentMethod.getPaymentMethodName();
                    } else {
                        createDialogToChangePaymentType(paymentMethod, paymentMethod.getPaymentMethodName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // Post-paid orders get their totals and row visibility later, from onTaskComplete.
            calculateServiceOrderPrice(serviceOrder);
        }
        // From here update other fields of view
        String plate = serviceOrder.getPlate();
        // Example: plate ABC1234 with model Gol and no color shows "ABC1234 - Gol". With color Red
        // as well it shows "ABC1234 - Gol / Red", and with neither it shows the plate alone.
        String model = serviceOrder.getVehicleModel() != null ?
                serviceOrder.getVehicleModel().trim() : "";
        String color = serviceOrder.getVehicleColor() != null ?
                serviceOrder.getVehicleColor().trim() : "";
        if (!TextUtils.isEmpty(model) && TextUtils.isEmpty(color)) {
            plate += " - " + model;
        } else if (TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
            plate += " - " + color;
        } else if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
            plate += " - " + model + " / " + color;
        }
        mBtnInfo.setText(plate);
        if (!TextUtils.isEmpty(serviceOrder.getTypePrice()))
            mPriceType.setText(serviceOrder.getTypePrice());
        mServiceOrderCode.setText(serviceOrder.getServiceOrderCode());
        mCardCode.setText(serviceOrder.getCardCode());
        mContract.setText(serviceOrder.getContractEnum().getDescription());
        EnumOperationSituation situation = serviceOrder.getSituationEnum();
        if (situation != null) {
            // Shows the operational situation with PAID for pre-paid orders or PENDING otherwise.
            // A manually changed order replaces all of this with the changed label.
            mSituation.setText(isPaid ?
                    situation.getDescription() + "/" + EnumFinancialSituation.PAID.getDescription() :
                    situation.getDescription() + "/" + EnumFinancialSituation.PENDING.getDescription());
        }
        if (serviceOrder.isChanged()) {
            mSituation.setText(R.string.changed);
        }
        // Only-service orders show the only-services label in place of the price table and hide
        // the stay amount row.
        if (serviceOrder.isOnlyService()) {
            mPriceType.setText(R.string.vehicle_entry_only_services);
            hideViews(mTitleStayTime, mStayTimeAmount);
        } else {
            if (!TextUtils.isEmpty(serviceOrder.getTypePrice()))
                mPriceType.setText(serviceOrder.getTypePrice());
        }
        // mCurrentExitDateTime was set earlier in this call on both paths, so the stay period ends
        // at the moment of this bind.
        mStayTime.setText(DateTimeUtil.getTimePeriod(serviceOrder.getEntryDateTime(), mCurrentExitDateTime));
        mObservation.setText(serviceOrder.getObservationsObject() != null ?
                serviceOrder.getObservationsObject().getObservation() : "");
        // The entry is stored in the app's date-time format and displayed in the Brazilian format.
        mInitialDate.setText(DateTime.parse(serviceOrder.getEntryDateTime(),
                DateTimeUtil.getDateTimeFormatter()).toString(DateTimeUtil.getBrazilDateTimeFormatter()));
        // The covenant spinner and its listener are rebuilt on every bind.
        createCovenantBehavior(serviceOrder);
    }

    // Load the service order given in the fragment arguments
    private void startServiceOrderState() {
        if (getActivity() == null || getArguments() == null) return;
        if (getArguments() != null) {
            String serviceOrderId = getArguments().getString(EXTRA_SERVICE_ORDER_ID);
            if (!TextUtils.isEmpty(serviceOrderId)) {
                try {
                    // Any failure here, such as the fetch or the clone throwing, shows a toast and
                    // finishes the host.
                    mOldServiceOrder = mPresenter.fetchServiceOrderById(serviceOrderId);
                    // The clone becomes the editable copy, and the fetched object stays as the
                    // baseline for saveServiceOrderState.
                    mNewServiceOrder = (ServiceOrder) mOldServiceOrder.clone();
                    mPresenter.initServiceHelper(mNewServiceOrder, mEstablishmentSetting);
                    // The client is fetched only when the order carries a client id, and it is
                    // passed to mCallback straight away.
                    if (!TextUtils.isEmpty(mNewServiceOrder.getClientId())) {
                        mClient = mPresenter.fetchClientById(mNewServiceOrder.getClientId());
                        mCallback.onLoaded(mClient);
                    }
                } catch (Exception e) {
                    GeneralMessages.displayToast(getString(R.string.service_order_could_not_retreive_error), getContext());
                    getActivity().finish();
                }
            } else {
                GeneralMessages.displayToast(getString(R.string.service_order_could_not_retreive_error), getContext());
                getActivity().finish();
            }
        } else {
            GeneralMessages.displayToast(getString(R.string.service_order_could_not_retreive_error), getContext());
            getActivity().finish();
        }
    }

    // Retreive last display list and add the items to adapter
    private void reloadServiceOrderState() {
        if (getActivity() == null) return;
        try {
            // Reload state if exists service orders on bundle
            if (mNewServiceOrder != null) {
                // Reload state if exists services
                if (mNewServiceOrder.getServicesList() != null && !mNewServiceOrder.getServicesList().isEmpty()) {
                    // Refills the adapter from the working copy, then shows or hides the
                    // only-services box to match.
                    mAdapter.addItems(mNewServiceOrder.getServicesList());
                    showOnlyServicesOption();
                }
                bindData(mNewServiceOrder);
                // These flags were left in mArguments by the snackbar action before the client
                // screen opened.
                boolean shouldShowEmailError = mArguments.getBoolean(EXTRA_SHOULD_SHOW_EMAIL_ERROR, false);
                boolean shouldShowDocumentError = mArguments.getBoolean(EXTRA_SHOULD_SHOW_DOCUMENT_ERROR, false);
                // Get client from shared preferences after add operation
                if (mUserPreferences.thereIsClientCreated()) {
                    String clientId = mUserPreferences.getCurrentClientId();
                    Client client = mPresenter.fetchClientById(clientId);
                    if (client != null) {
                        mNewServiceOrder.setClientId(clientId);
                        if (mUserPreferences.thereIsClientCreatedWithVehicle()) {
                            // A failure while binding the vehicle is ignored, and the client is
                            // still attached to the order.
                            try {
                                bindVehicleToClient(client);
                            } catch (Exception ignored) {
                            }
                        }
                        mClient = client;
                        mCallback.onLoaded(client);
                    }
                    if (!mIsBindClient) {
                        showSnackbar(mCoordinatorLayout, getString(R.string.client_save_success),
                                Snackbar.LENGTH_LONG, R.drawable.snackbar_background_success, android.R.color.white);
                    } else {
                        showSnackbar(mCoordinatorLayout, getString(R.string.client_bind_success),
                                Snackbar.LENGTH_LONG, R.drawable.snackbar_background_success, android.R.color.white);
                    }
                    // When a snackbar is held, the field is cleared and the payment dialog reopens
                    // with the earlier receipt and invoice choices.
                    if (mSnackbar != null) {
                        mSnackbar = null;
                        createDialogToConfirmPayment(shouldShowEmailError, shouldShowDocumentError);
                    }
                    mIsBindClient = false;
                    mUserPreferences.setClientCreated(null, 0);
                }
            } else {
                showWarningMessage(getString(R.string.service_order_could_not_retreive_error));
                getActivity().finish();
            }
        } catch (Exception ignored) {
            // Any failure while rebinding shows a warning and closes the screen.
            showWarningMessage(getString(R.string.service_order_could_not_retreive_error));
            getActivity().finish();
        }
    }

    /**
     * Adds the order's vehicle to the client when the plate is missing from the client's list,
     * then saves the client. After that it links and saves the order, and finally reports the
     * client. Each step runs only if the previous save returned a positive count.
     */
    public void bindVehicleToClient(@NonNull Client client) throws Exception {
        List<Vehicle> clientVehicles = client.getVehiclesList();
        String vehicleLicensePlate = mNewServiceOrder.getPlate().trim();
        // The plate match ignores case, so ABC1234 and abc1234 count as the same vehicle and
        // nothing is saved.
        for (Vehicle vehicle : clientVehicles) {
            if (vehicle.getPlate().equalsIgnoreCase(vehicleLicensePlate)) {
                return;
            }
        }
        String vehicleModel = !TextUtils.isEmpty(mNewServiceOrder.getVehicleModel()) ?
                mNewServiceOrder.getVehicleModel().trim() : "";
        String vehicleColor = !TextUtils.isEmpty(mNewServiceOrder.getVehicleColor()) ?
                mNewServiceOrder.getVehicleColor().trim() : "";
        clientVehicles.add(new Vehicle(vehicleLicensePlate, vehicleModel, vehicleColor));
        // The client's vehicles are stored as a Gson JSON array built from the updated list.
        client.setVehicles(new Gson().toJson(clientVehicles));
        int result = mPresenter.updateClient(client);
        if (result > 0) {
            Log.d("TAG", "CLIENT SAVED WITH SUCCESS!");
            mNewServiceOrder.setClientId(client.getClientId());
            result = mPresenter.updateServiceOrder(mNewServiceOrder);
            if (result > 0) {
                Log.d("TAG", "SERVICE ORDER SAVED WITH SUCCESS!");
                mClient = client;
                mCallback.onLoaded(client);
            }
        }
    }

    // Persist the service order when it differs from the last saved state
    private void saveServiceOrderState() {
        // updated decides whether the working copy is written. priceChanged additionally decides
        // whether observers are told.
        boolean updated = false;
        boolean priceChanged = false;
        String observation = mObservation.getCustomText();
        // A different observation text is written into the working copy's observation JSON.
        if (observation != null) {
            if (!observation.equals(mOldServiceOrder.getObservationsObject().getObservation())) {
                Observation observationObject = mNewServiceOrder.getObservationsObject();
                observationObject.setObservation(observation);
                mNewServiceOrder.setObservations(observationObject.toString());
                updated = true;
            }
        }
        // Example: the baseline has 2 services and the copy has 3, or the same count with a
        // different services amount; either counts as a price change.
        if (mNewServiceOrder.getServicesList().size() != mOldServiceOrder.getServicesList().size() ||
                !mNewServiceOrder.getAmountServices().equals(mOldServiceOrder.getAmountServices())) {
            updated = true;
            priceChanged = true;
        }
        if (mNewServiceOrder.isOnlyService() != mOldServiceOrder.isOnlyService()) {
            updated = true;
            priceChanged = true;
        }
        // An empty price table on the working copy never triggers a save by itself.
        if (!TextUtils.isEmpty(mNewServiceOrder.getTypePrice()) &&
                !mNewServiceOrder.getTypePrice().equals(mOldServiceOrder.getTypePrice())) {
            updated = true;
            priceChanged = true;
        }
        // A new client id triggers a save but does not count as a price change.
        if (!TextUtils.isEmpty(mNewServiceOrder.getClientId()) &&
                !mNewServiceOrder.getClientId().equals(mOldServiceOrder.getClientId())) {
            updated = true;
        }
        // The vehicle and entry flags are reset here, so each such edit causes exactly one save
        // and notification.
        if (mIsVehicleChanged) {
            mIsVehicleChanged = false;
            updated = true;
            priceChanged = true;
        }
        if (mIsEntryDateTimeChanged) {
            mIsEntryDateTimeChanged = false;
            updated = true;
            priceChanged = true;
        }
        // Orders already out or cancelled are never rewritten by this method.
        if (updated && !mNewServiceOrder.isOut() && !mNewServiceOrder.isCanceled()) {
            // Post-paid orders are saved with zero amounts, with setNotChanged applied and with
            // the fixed exit date string. Pre-paid orders keep their amounts and only get the exit
            // date string.
            if (!mNewServiceOrder.isPrePaid()) {
                try {
                    mNewServiceOrder.setAmount(0.0);
                    mNewServiceOrder.setAmountServices(0.0);
                    mNewServiceOrder.setNotChanged();
                    mNewServiceOrder.setExitDateTime("0001-01-01 00:00:00");
                    mPresenter.updateServiceOrder(mNewServiceOrder);
                    // The baseline is refreshed from the saved copy, so the next call compares
                    // against it.
                    mOldServiceOrder = (ServiceOrder) mNewServiceOrder.clone();
                    // Observers hear only about price-relevant saves: services, the only-service
                    // flag, the price table, the vehicle or the entry.
                    if (priceChanged) {
                        vehicleObserversHandler.notifyObservers(new Notification<VehicleChangeObserver>() {
                            @Override
                            public void notify(VehicleChangeObserver observer) {
                                observer.onVehicleChange();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    mNewServiceOrder.setExitDateTime("0001-01-01 00:00:00");
                    mPresenter.updateServiceOrder(mNewServiceOrder);
                    mOldServiceOrder = (ServiceOrder) mNewServiceOrder.clone();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Load animation to ImageView arrow
    private void loadAnimation(boolean hasToDown) {
        mImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), hasToDown ?
                R.anim.rotate_down : R.anim.rotate_up));
    }

    // Create covenant behavior and data binding
    private void createCovenantBehavior(ServiceOrder order) {
        if (getActivity() == null) return;
        // The covenant choice starts empty on every bind.
        mSelectedPrice = "";
        List<String> covenants = mPresenter.fetchCovenants();
        if (!covenants.isEmpty()) {
            // Index 0 is the " -- " entry, meaning no covenant.
            covenants.add(0, " -- ");
            setupSpinner(mCovenant, covenants);
            // The spinner is enabled only when the establishment allows manual covenants and the
            // order has no covenant yet.
            boolean isEmpty = mEstablishmentSetting.getManualCovenant() &&
                    !mNewServiceOrder.hasCovenant();
            mCovenant.setEnabled(isEmpty);
            // Preselects the covenant equal to the order's current price table, if there is one.
            for (int i = 0; i < covenants.size(); i++) {
                String covenant = covenants.get(i);
                if (covenant.equals(order.getTypePrice()) ||
                        (!TextUtils.isEmpty(mSelectedPrice) && covenant.equals(mSelectedPrice))) {
                    mCovenant.setSelection(i);
                    break;
                }
            }
        } else {
            mTitleCovenant.setVisibility(View.GONE);
            mCovenant.setVisibility(View.GONE);
        }
        mCovenant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only after a calculation has finished, so the listener does not start a
                // second calculation while one is running.
                if (mIsTotalAmountFinish) {
                    // Picking a covenant makes it the order's price table, and picking " -- "
                    // restores the baseline's table. Either way the price is recalculated.
                    // Example: position 2 applies covenants.get(2).
                    if (position != 0) {
                        mSelectedPrice = covenants.get(position);
                        order.setTypePrice(mSelectedPrice);
                        mPriceType.setText(mSelectedPrice);
                    } else {
                        mSelectedPrice = "";
                        order.setTypePrice(mOldServiceOrder.getTypePrice());
                        mPriceType.setText(mOldServiceOrder.getTypePrice());
                    }
                    calculateServiceOrderPrice(order);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Show the only services option when the list has services
    private void showOnlyServicesOption() {
        if (getActivity() == null) return;
        // With no services, the box is unchecked and hidden, and the order's only-service flag is
        // also cleared.
        if (mAdapter.getItemCount() > 0) {
            mCheckOnlyServices.setVisibility(View.VISIBLE);
            mCheckOnlyServices.setChecked(mNewServiceOrder.isOnlyService());
        } else {
            mCheckOnlyServices.setChecked(false);
            mCheckOnlyServices.setVisibility(View.GONE);
            mNewServiceOrder.setOnlyService(0);
        }
    }

    // Calculate the total price of the service order
    @Override
    public void calculateServiceOrderPrice(ServiceOrder order) {
        // Locks the covenant listener and the submit button until onTaskComplete runs.
        mIsTotalAmountFinish = false;
        // The exit time is set to now, so every recalculation prices the stay up to this moment.
        mCurrentExitDateTime = DateTimeUtil.getCurrentDateTime()
                .toString(DateTimeUtil.getDateTimeFormatter());
        mPresenter.calculateServiceOrderPrice(order, this);
    }

    protected void showPermissionErrorMessage() {
        showSnackbar(mCoordinatorLayout, getString(R.string.permission_denied), Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_error, android.R.color.white);
    }

    // Dialog with the list of services to add to table
    private void createDialogServicesList() {
        if (getActivity() == null) return;
        // Nothing opens when the establishment has no services.
        if (!mPresenter.getEstablishmentServices().isEmpty()) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getString(R.string.vehicle_to_receive_services_label))
                    .customView(R.layout.dialog_list, false)
                    .cancelable(false)
                    .negativeText(R.string.confirmation_exit)
                    .onNegative((dialog1, which) -> dialog1.dismiss())
                    .build();

            View dialogView = dialog.getCustomView();
            if (dialogView != null) {
                RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                        RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                // Picking a service closes the dialog, appends it, sends the list to the presenter
                // and recalculates. When a price table exists, it also refreshes the only-services
                // box.
                DialogServiceAdapter adapter = new DialogServiceAdapter(new ArrayList<>(), (v, service) -> {
                    dialog.dismiss();
                    mAdapter.addItem(service);
                    mPresenter.updateServicesList(mAdapter.getItems());
                    calculateServiceOrderPrice(mNewServiceOrder);
                    if (!TextUtils.isEmpty(mNewServiceOrder.getTypePrice()))
                        showOnlyServicesOption();
                });
                recyclerView.setAdapter(adapter);
                List<Service> services = null;
                // When the client's services resolve to a non-empty list, they replace the
                // establishment list; otherwise all establishment services are offered.
                if (mClient != null && !TextUtils.isEmpty(mClient.getServices())) {
                    services = mPresenter.fetchClientServices(mClient.getServices());
                }
                adapter.addItems(services == null || services.isEmpty() ?
                        mPresenter.getEstablishmentServices() : services);
                dialog.show();
            } else {
                mContainer.setVisibility(View.GONE);
            }
        }
    }

    // Dialog with the full extract about service order
    private void createDialogToServiceOrderExtract() {
        if (getActivity() == null) return;
        // Skipped for manually changed orders, whose totals carry the price_changed label instead.
        if (!mNewServiceOrder.isChanged()) {
            // Built once and reshown later; its fields are refreshed on every call.
            if (mExtractDialog == null) {
                mExtractDialog = new MaterialDialog.Builder(getActivity())
                        .customView(R.layout.dialog_vehicle_to_receive, false)
                        .positiveText(R.string.confirmation_ok)
                        .onPositive((dialog, which) -> dialog.dismiss())
                        .build();
                mExtractDialog.show();
            } else {
                if (!mExtractDialog.isShowing())
                    mExtractDialog.show();
            }
            TextView amountView = (TextView) mExtractDialog.findViewById(R.id.amount);
            TextView timeView = (TextView) mExtractDialog.findViewById(R.id.serviceOrderStayTime);
            TextView plateView = (TextView) mExtractDialog.findViewById(R.id.plate);
            TextView brandView = (TextView) mExtractDialog.findViewById(R.id.brand);
            String permanenceTime = DateTimeUtil.getTimePeriod(mNewServiceOrder.getEntryDateTime(),
                    mCurrentExitDateTime);
            // Example: a total of 42.5 shows as R$ 42.50, with the decimal mark following the
            // default locale.
            amountView.setText("R$ " + String.format(Locale.getDefault(), "%.2f", mServiceOrderTotalPrice));
            timeView.setText(permanenceTime);
            plateView.setText(mNewServiceOrder.getPlate());
            String model = mNewServiceOrder.getVehicleModel() != null ?
                    mNewServiceOrder.getVehicleModel().trim() : "";
            String color = mNewServiceOrder.getVehicleColor() != null ?
                    mNewServiceOrder.getVehicleColor().trim() : "";
            // Example: model Gol with color Red shows "(Gol - Red)", and model alone shows
            // "(Gol)". Without a model the line is hidden, even if a color exists.
            if (!TextUtils.isEmpty(model)) {
                brandView.setVisibility(View.VISIBLE);
                String result = "(" + mNewServiceOrder.getVehicleModel();
                result += !TextUtils.isEmpty(color) ? " - " + mNewServiceOrder.getVehicleColor() + ")" : ")";
                brandView.setText(result);
            } else {
                brandView.setVisibility(View.GONE);
            }
        }
    }

    // Dialog to confirm the payment of the service order
    private void createDialogToConfirmPayment(boolean showReceiptError, boolean showInvoiceError) {
        if (getActivity() == null) return;
        PaymentMethod selectedMethod = (PaymentMethod) mPaymentType.getSelectedItem();
        // The "--" entry added in onViewCreated means no method was chosen, so payment stops with
        // an error.
        if (mUserPreferences.isDeactivateAutoMoneyPayment() &&
                selectedMethod.getPaymentMethodName().equals("--")) {
            showErrorMessage(getString(R.string.payment_not_selected));
            return;
        }
        // Mandatory printing pre-checks the printed receipt box. The invoice box shows only when
        // the automatic RPS setting exists and is activated.
        boolean isPrintMandatory = mEstablishmentSetting.getPrintEnum() == EnumPrinter.MANDATORY;
        boolean rpsAutomatic = mEstablishmentSetting.getRpsAutomaticGenerateObject() != null &&
                mEstablishmentSetting.getRpsAutomaticGenerateObject().isActivated();
        // When either flavor value equals this literal, the share option stays hidden.
        boolean isBitech = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());
        // autoDismiss is off, so each button dismisses the dialog itself before acting.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_vehicle_extract_title))
                .customView(R.layout.dialog_email_receipt_new, true)
                .cancelable(false)
                .autoDismiss(false)
                .buttonRippleColorRes(R.color.colorPrimary)
                .negativeText(getString(R.string.confirmation_no))
                .positiveText(getString(R.string.confirmation_yes))
                .onPositive((dialog1, which) -> {
                    dialog1.dismiss();
                    boolean isPrintEnable = true;
                    boolean isSendReceiptByShare = false;
                    boolean isPrintedReceipt = false;
                    View dialogView = dialog1.getCustomView();
                    if (dialogView != null) {
                        CheckBox printedReceipt = dialogView.findViewById(R.id.checkPrintedReceipt);
                        isPrintedReceipt = printedReceipt.isChecked();
                        CheckBox sendPrintedReceiptByShare = dialogView.findViewById(R.id.checkSendReceiptByShare);
                        isSendReceiptByShare = sendPrintedReceiptByShare.isChecked();
                        // Sharing the receipt needs a client, so it blocks payment when there is
                        // none.
                        if (isSendReceiptByShare && mClient == null) isPrintEnable = false;
                    }
                    // A receipt needs a valid client email. An invoice needs a name and a document
                    // that is a valid CPF for a physical client or a valid CNPJ for a legal one.
                    // Any failure, or no client at all, blocks payment.
                    if (mIsReceipt || mIsInvoice) {
                        if (mClient != null) {
                            String email = mClient.getEmail() != null ? mClient.getEmail().trim() : "";
                            String document = mClient.getDocumentId() != null ? mClient.getDocumentId().trim() : "";
                            String name = mClient.getName().trim();
                            if (mIsReceipt) {
                                if (email.isEmpty() || !Validation.isEmail(email)) {
                                    isPrintEnable = false;
                                }
                            }
                            if (mIsInvoice) {
                                if (!TextUtils.isEmpty(document)) {
                                    if (!TextUtils.isEmpty(name)) {
                                        if ((mClient.getDocumentIdType().equals(EnumDocumentType.PHYSICAL.getValue())
                                                && !Validation.isCpf(document)) || (mClient.getDocumentIdType().equals(EnumDocumentType.LEGAL.getValue())
                                                && !Validation.isCnpj(document))) {
                                            isPrintEnable = false;
                                        }
                                    } else {
                                        // A document without a name also shows a warning before
                                        // the guidance snackbar.
                                        showWarningMessage(getString(R.string.client_receipt_document_with_no_name_warning));
                                        isPrintEnable = false;
                                    }
                                } else {
                                    isPrintEnable = false;
                                }
                            }
                        } else {
                            isPrintEnable = false;
                        }
                    }
                    if (isPrintEnable) {
                        try {
                            if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.PAY_ACTION)) {
                                // The stay amount is the total minus services, floored at zero.
                                // Example: a total of 42.5 with services of 30.0 stores 12.5.
                                double totalAmount = mServiceOrderTotalPrice - mNewServiceOrder.getServicesAmount();
                                int howReceipt = mIsInvoice ? 1 : 0;
                                // The observation JSON gets the current text, the services are
                                // fetched again, and the order is marked out with the exit time
                                // from the last calculation.
                                Observation observation = mFormHelper.getFormJson(mNewServiceOrder.getObservations());
                                observation.setObservation(mObservation.getCustomText());
                                List<Service> services = mPresenter.fetchServiceOrderServices();
                                mNewServiceOrder.setObservations(observation.toString());
                                mNewServiceOrder.setServicesList(services);
                                mNewServiceOrder.setExitDateTime(mCurrentExitDateTime);
                                mNewServiceOrder.setAmount(totalAmount < 0 ? 0 : totalAmount);
                                mNewServiceOrder.setAmountServices(mNewServiceOrder.getServicesAmount());
                                mNewServiceOrder.setSituationId(EnumOperationSituation.OUT.getValue());
                                mNewServiceOrder.setEmailGenerate(mIsReceipt ? 1 : 0);
                                String clientName = mClient != null ? mClient.getName() : "";
                                String clientDocument = mClient != null ? mClient.getDocumentId() : "";
                                // The plate, order id and method name go to preferences before the
                                // presenter pays the order.
                                mUserPreferences.setCurrentServiceOrderPlate(mNewServiceOrder.getServiceOrderId(),
                                        mNewServiceOrder.getPlate(), selectedMethod.getPaymentMethodName());
                                if (isSendReceiptByShare)
                                    mUserPreferences.setReceiptShared(true);
                                mPresenter.payServiceOrder(mNewServiceOrder, selectedMethod, clientName, clientDocument,
                                        mUserPreferences, howReceipt, isPrintedReceipt);
                            } else {
                                showPermissionErrorMessage();
                            }
                        } catch (Exception ex) {
                            showErrorMessage(getString(R.string.service_order_closing_error));
                        }
                    } else {
                        // A blocked payment shows guidance whose action can open the client
                        // screen, then clears both choices.
                        showMessage(mClient, mIsReceipt, mIsInvoice);
                        mIsReceipt = false;
                        mIsInvoice = false;
                    }
                })
                .onNegative((dialog12, which) -> dialog12.dismiss()).build();
        // The choices are seeded from the flags, so returning from the client screen reopens the
        // dialog with the same boxes checked.
        View dialogView = dialog.getCustomView();
        if (dialogView != null) {
            mIsReceipt = showReceiptError;
            mIsInvoice = showInvoiceError;
            CheckBox checkPrintReceipt = dialogView.findViewById(R.id.checkPrintedReceipt);
            CheckBox checkInvoice = dialogView.findViewById(R.id.checkInvoice);
            CheckBox checkReceipt = dialogView.findViewById(R.id.checkReceipt);
            checkPrintReceipt.setChecked(isPrintMandatory);
            checkReceipt.setChecked(mIsReceipt);
            checkInvoice.setChecked(mIsInvoice);
            // Checkbox changes write straight to the fields that the positive action reads.
            checkReceipt.setOnCheckedChangeListener((compoundButton, isReceipt) -> mIsReceipt = isReceipt);
            checkInvoice.setOnCheckedChangeListener((compoundButton, isInvoice) -> mIsInvoice = isInvoice);
            if (!rpsAutomatic) {
                checkInvoice.setVisibility(View.GONE);
            }
            if (!isBitech) {
                dialogView.<CheckBox>findViewById(R.id.checkSendReceiptByShare).setVisibility(View.VISIBLE);
            }
        }
        dialog.show();
    }

    private void goToAddEditActivity(Class<? extends AppCompatActivity> activityClass, Bundle arguments) {
        // Opens the given client screen with the prepared extras and REQUEST_CODE.
        startActivityForResult(new Intent(getActivity(), activityClass).putExtras(arguments), REQUEST_CODE);
    }

    // Dialog to edit a service in the adapter list
    private void createDialogEditService(Service service, int position) {
        if (getActivity() == null) return;
        // Editing a service needs EDIT_SERVICE_ACTION; otherwise a permission error is shown.
        if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.EDIT_SERVICE_ACTION)) {
            // The input is prefilled with the amount using a comma decimal, so 15.0 becomes
            // "15,0". autoDismiss is off, so each button dismisses the dialog itself.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getString(R.string.dialog_edit_service_title))
                    .content(service.getDescription())
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .autoDismiss(false)
                    .negativeText(R.string.dialog_edit_service_back)
                    .neutralText(R.string.dialog_edit_service_remove)
                    .positiveText(R.string.dialog_edit_service_save)
                    .input(null, String.valueOf(service.getAmount()).replace(".", ","),
                            (dialog, input) -> {
                                // Saving parses the masked text back to a number, replaces the
                                // row, pushes the list to the presenter and recalculates.
                                String serviceAmount = input.toString();
                                service.setAmount(MoneyTextWatcher.unText(serviceAmount));
                                mAdapter.modifyItem(position, service);
                                mPresenter.updateServicesList(mAdapter.getItems());
                                calculateServiceOrderPrice(mNewServiceOrder);
                                dialog.dismiss();
                            })
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .onNeutral((dialog, which) -> {
                        // Removing also refreshes the only-services box when a price table exists,
                        // which can clear the order's flag when the list becomes empty.
                        dialog.dismiss();
                        mAdapter.removeItem(service, position);
                        mPresenter.updateServicesList(mAdapter.getItems());
                        calculateServiceOrderPrice(mNewServiceOrder);
                        if (!TextUtils.isEmpty(mNewServiceOrder.getTypePrice()))
                            showOnlyServicesOption();
                    });
            MaterialDialog dialog = builder.build();
            EditText inputEditText = dialog.getInputEditText();
            // Attaches a money mask built with comSimboloReal and comMantemZerosAoLimpar to the
            // amount input.
            if (inputEditText != null)
                inputEditText.addTextChangedListener(new ValorMonetarioWatcher.Builder()
                        .comSimboloReal()
                        .comMantemZerosAoLimpar()
                        .build());
            dialog.show();
        } else {
            showPermissionErrorMessage();
        }
    }

    // Dialog to change payment type
    private void createDialogToChangePaymentType(final PaymentMethod paymentMethod, final String newPay) {
        if (getActivity() == null) return;
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_change_payment_title))
                .content(getString(R.string.dialog_change_payment_content, newPay))
                .negativeText(getString(R.string.confirmation_no))
                .positiveText(getString(R.string.confirmation_yes))
                .cancelable(false)
                .onPositive((materialDialog, dialogAction) -> {
                    materialDialog.dismiss();
                    try {
                        // Accepting records the new name and saves the method on the order through
                        // the presenter. Failures are only logged.
                        mPaymentMethodName = newPay;
                        int result = mPresenter.changePaymentType(mNewServiceOrder, paymentMethod);
                        if (result > 0) {
                            Log.d("TAG", "TIPO DE PAGAMENTO ALTERADO COM SUCESSO: " + result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .onNegative((materialDialog, dialogAction) -> {
                    // Declining reselects the previously accepted method and clears the name. The
                    // selection event that follows then records it again without asking.
                    materialDialog.dismiss();
                    for (int i = 0; i < mPaymentType.getAdapter().getCount(); i++) {
                        PaymentMethod payment = (PaymentMethod) mPaymentType.getAdapter().getItem(i);
                        if (payment.getPaymentMethodName().equals(mPaymentMethodName)) {
                            mPaymentMethodName = "";
                            mPaymentType.setSelection(i);
                            break;
                        }
                    }
                }).build().show();
    }

    // Dialog to change current vehicle
    protected void createDialogToChangeVehicle() {
        if (getActivity() == null) return;
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.change_service_order_vehicle_title)
                .customView(R.layout.dialog_change_service_order_vehicle, true)
                .autoDismiss(false)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onNegative((dialog1, which) -> dialog1.dismiss())
                .onPositive((dialog12, which) -> {
                    View view = dialog12.getCustomView();
                    if (view != null) {
                        ClearableAutoCompleteTextView licensePlate = view.findViewById(R.id.licensePlate);
                        AutoCompleteTextView vehicleBrand = view.findViewById(R.id.vehicleBrand);
                        AutoCompleteTextView vehicleColor = view.findViewById(R.id.vehicleColor);
                        // Only a plate that passes Validation.isPlate updates the order. Otherwise
                        // a warning shows and the dialog stays open.
                        if (Validation.isPlate(licensePlate.getText().toString())) {
                            Vehicle vehicle = new Vehicle();
                            mNewServiceOrder.setPlate(licensePlate.getText().toString());
                            mNewServiceOrder.setVehicleModel(vehicleBrand.getText().toString());
                            mNewServiceOrder.setVehicleColor(vehicleColor.getText().toString());
                            vehicle.setPlate(mNewServiceOrder.getPlate());
                            vehicle.setVehicleColor(mNewServiceOrder.getVehicleColor());
                            vehicle.setVehicleModel(mNewServiceOrder.getVehicleModel());
                            // The vehicle record is updated, and the flag makes the next save
                            // persist the order and notify observers.
                            mPresenter.updateVehicle(vehicle);
                            mIsVehicleChanged = true;
                            String plate = mNewServiceOrder.getPlate();
                            String model = mNewServiceOrder.getVehicleModel() != null ?
                                    mNewServiceOrder.getVehicleModel().trim() : "";
                            String color = mNewServiceOrder.getVehicleColor() != null ?
                                    mNewServiceOrder.getVehicleColor().trim() : "";
                            // Builds the same plate label as bindData.
                            if (!TextUtils.isEmpty(model) && TextUtils.isEmpty(color)) {
                                plate += " - " + model;
                            } else if (TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
                                plate += " - " + color;
                            } else if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
                                plate += " - " + model + " / " + color;
                            }
                            mBtnInfo.setText(plate);
                            dialog12.dismiss();
                        } else {
                            showWarningMessage(getString(R.string.plate_wrong_format_warning));
                        }
                    }
                })
                .show();
        View view = dialog.getCustomView();
        if (view != null) {

            ClearableAutoCompleteTextView licensePlate = view.findViewById(R.id.licensePlate);
            AutoCompleteTextView vehicleBrand = view.findViewById(R.id.vehicleBrand);
            AutoCompleteTextView vehicleColor = view.findViewById(R.id.vehicleColor);
            MaterialButtonToggleGroup toggleButton = view.findViewById(R.id.toggleButton);
            // Two watchers exist, one for each plate pattern, and only one is attached to the
            // plate field at a time.
            PlateTextWatcher watcherNormal = new PlateTextWatcher(licensePlate, getActivity(), false, this);
            PlateTextWatcher watcherMercosul = new PlateTextWatcher(licensePlate, getActivity(), true, this);
            licensePlate.addTextChangedListener(watcherNormal);
            licensePlate.hideClearButton();
            licensePlate.setOnClearListener(() -> {
                licensePlate.getText().clear();
                vehicleBrand.getText().clear();
                vehicleColor.getText().clear();
            });
            // The fields are prefilled after the normal watcher is attached.
            licensePlate.setText(mNewServiceOrder.getPlate());
            setupAutoCompleteTextView(vehicleBrand, Arrays.asList(getResources().getStringArray(R.array.brands)));
            vehicleBrand.setText(mNewServiceOrder.getVehicleModel());
            setupAutoCompleteTextView(vehicleColor, Arrays.asList(getResources().getStringArray(R.array.colors_name)));
            vehicleColor.setText(mNewServiceOrder.getVehicleColor());
            // The toggle starts on the pattern of the current plate.
            if (Validation.isNewPatternPlate(mNewServiceOrder.getPlate())) {
                toggleButton.check(R.id.btnNewFormat);
            } else {
                toggleButton.check(R.id.btnNormalFormat);
            }
            // The listener is added after the initial check, so the prefilled values survive.
            // Switching the format clears all three fields and swaps the plate watcher.
            toggleButton.addOnButtonCheckedListener((materialButtonToggleGroup, checkedId, isChecked) -> {
                if (!isChecked) return;
                licensePlate.getText().clear();
                vehicleBrand.getText().clear();
                vehicleColor.getText().clear();
                if (checkedId == R.id.btnNormalFormat) {
                    licensePlate.removeTextChangedListener(watcherMercosul);
                    licensePlate.addTextChangedListener(watcherNormal);
                } else if (checkedId == R.id.btnNewFormat) {
                    licensePlate.removeTextChangedListener(watcherNormal);
                    licensePlate.addTextChangedListener(watcherMercosul);
                }
            });
        }
    }

    // Dialog to change entry of vehicle on current service order
    protected void createDialogToChangeEntry() {
        if (getActivity() == null) return;
        // The entry can be changed once; the updated flag set below blocks any later change.
        boolean isEntryDateTimeUpdated = mNewServiceOrder.getEntryDateTimeUpdated() == 1;
        if (!isEntryDateTimeUpdated) {
            final DateTime oldEntryDateTime = DateTime.parse(mNewServiceOrder.getEntryDateTime(),
                    DateTimeUtil.getDateTimeFormatter());
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.change_service_order_entry_title)
                    .customView(R.layout.dialog_change_service_order_entry, true)
                    .autoDismiss(false)
                    .negativeText(R.string.confirmation_no)
                    .positiveText(R.string.confirmation_yes)
                    .onNegative((dialog1, which) -> dialog1.dismiss())
                    .onPositive((dialog12, which) -> {
                        View view = dialog12.getCustomView();
                        if (view != null) {
                            EditText entryDate = view.findViewById(R.id.entryDate);
                            EditText entryTime = view.findViewById(R.id.entryTime);
                            try {
                                // Date, the literal " às ", the time and ":01" seconds are joined
                                // to match the Brazilian date-time formatter.
                                DateTime newEntryDateTime = DateTime.parse(entryDate.getText().toString() + " às " +
                                        entryTime.getText().toString() + ":01", DateTimeUtil.getBrazilDateTimeFormatter());
                                // Only an entry at or before the current one is accepted. A later
                                // time shows a warning and keeps the dialog open.
                                int result = newEntryDateTime.compareTo(oldEntryDateTime);
                                if (result <= 0) {
                                    mNewServiceOrder.setEntryDateTime(newEntryDateTime.toString(DateTimeUtil.getDateTimeFormatter()));
                                    mNewServiceOrder.setEntryDateTimeUpdated(1);
                                    // Rebinding shows the new stay time and recalculates a
                                    // post-paid price. The flag makes the next save persist the
                                    // entry.
                                    mIsEntryDateTimeChanged = true;
                                    bindData(mNewServiceOrder);
                                    dialog12.dismiss();
                                } else {
                                    showWarningMessage(getString(R.string.message_new_time_should_be_minor_of_old_time));
                                }
                            } catch (Exception e) {
                                // Input that cannot be parsed shows a warning and keeps the dialog
                                // open.
                                e.printStackTrace();
                                showWarningMessage(getString(R.string.message_problem_with_new_time));
                            }
                        }
                    })
                    .show();
            View view = dialog.getCustomView();
            if (view != null) {
                EditText entryDate = view.findViewById(R.id.entryDate);
                EditText entryTime = view.findViewById(R.id.entryTime);
                DateTime entryDateTime = DateTime.parse(mNewServiceOrder.getEntryDateTime(),
                        DateTimeUtil.getDateTimeFormatter());
                // The date picker starts from the current entry and the time picker from the time
                // field.
                entryDate.setOnClickListener(v -> new DatePickerFragment(entryDate, entryDateTime, true)
                        .show(getChildFragmentManager(), "datePicker"));
                entryTime.setOnClickListener(v -> new TimePickerFragment(entryTime)
                        .show(getChildFragmentManager(), "timePicker"));
                entryDate.setText(oldEntryDateTime.toString(DateTimeUtil.getBrazilDateFormatter()));
                // Keeps the first five characters of the time-of-day text as the prefilled time.
                entryTime.setText(DateTimeUtil.getTimeOfDay(oldEntryDateTime).toString().substring(0, 5));
            }
        } else {
            showWarningMessage(getString(R.string.message_vehicle_with_entry_time_updated));
        }
    }

    // Dialog to calculate the change to customer
    protected void createDialogToCalculate() {
        if (getActivity() == null) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_calculate_change_title)
                .content(R.string.dialog_calculate_change_content)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(R.string.confirmation_cancel)
                .positiveText(R.string.confirmation_ok)
                .input(R.string.dialog_calculate_change_input_hint, 0,
                        (dialog, input) -> {
                            // The change is the amount given minus the total. Example: 50.00 given
                            // for 42.50 shows 7.50, and giving less than the total shows a
                            // negative change.
                            double customerValue = MoneyTextWatcher.unText(input.toString());
                            createDialogToChangeMoney(customerValue - mServiceOrderTotalPrice);
                        });
        MaterialDialog dialog = builder.show();
        EditText inputEditText = dialog.getInputEditText();
        if (inputEditText != null)
            inputEditText.addTextChangedListener(new ValorMonetarioWatcher.Builder()
                    .comSimboloReal()
                    .comMantemZerosAoLimpar()
                    .build());
    }

    // Dialog to show the change to customer
    protected void createDialogToChangeMoney(final double change) {
        if (getActivity() == null) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_change_title)
                .customView(R.layout.dialog_change_money, true)
                .positiveText(R.string.dialog_change_positive_button);
        MaterialDialog dialog = builder.show();
        View view = dialog.getCustomView();
        if (view != null) {
            TextView amount = view.findViewById(R.id.change);
            // The change is shown as R$ with two decimals in the default locale.
            amount.setText("R$ " + String.format(Locale.getDefault(), "%.2f", change));
        }
    }

    // Dialog to cancel service order
    protected void createDialogToCancelServiceOrder() {
        if (getActivity() == null) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.cancel_service_order_title)
                .customView(R.layout.dialog_cancel_service_order, true)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .autoDismiss(false)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onNegative((dialog1, which) -> dialog1.dismiss())
                .onPositive((dialog12, which) -> {
                    View view = dialog12.getCustomView();
                    if (view != null) {
                        final CustomEditText observation = view.findViewById(R.id.cancelOsObservation);
                        mCancelObservation = observation.getCustomText();
                        // A cancel reason is required. It is stored as the cancel observation in
                        // the order's observation JSON.
                        if (!TextUtils.isEmpty(mCancelObservation)) {
                            dialog12.dismiss();
                            String printerType = mUserPreferences.getPrinterSharedPreferences()
                                    .getPrinterType();
                            Observation formJson = mFormHelper.getFormJson(mNewServiceOrder.getObservations());
                            formJson.setCancelObservation(mCancelObservation);
                            mNewServiceOrder.setObservations(formJson.toString());
                            mNewServiceOrder.setServicesList(mPresenter.fetchServiceOrderServices());
                            // For post-paid orders, the stay amount is set as in payment: the
                            // total minus services, floored at zero, with the last calculated exit
                            // time.
                            if (mNewServiceOrder.getPrePaid() == EnumModality.POST_PAID.getValue()) {
                                double totalAmount = mServiceOrderTotalPrice -
                                        mNewServiceOrder.getServicesAmount();
                                mNewServiceOrder.setExitDateTime(mCurrentExitDateTime);
                                mNewServiceOrder.setAmount(totalAmount < 0 ? 0 : totalAmount);
                                mNewServiceOrder.setAmountServices(mNewServiceOrder.getServicesAmount());
                            }
                            int userId = mUserPreferences.getCurrentUser().getUserId();
                            String clientName = mClient != null ? mClient.getName() : "";
                            try {
                                // Check financial operations for PrePaid
                                if (mNewServiceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue()) {
                                    // For pre-paid orders, the exit time is now and the linked
                                    // transaction, if found, gets status 0.
                                    DateTime now = DateTimeUtil.getCurrentDateTime();
                                    mNewServiceOrder.setExitDateTime(now.toString(DateTimeUtil.getDateTimeFormatter()));
                                    Transaction transaction = mPresenter.fetchTransactionById(
                                            mNewServiceOrder.getTransactionId());
                                    if (transaction != null) {
                                        transaction.setStatus(0);
                                        int result = mPresenter.updateTransaction(transaction);
                                        if (result > 0) {
                                            Log.d("TAG", "TRANSACTION FROM SERVICE ORDER CANCELED WITH SUCCESS: " + result);
                                        }
                                    }
                                }
                                // After cancelling, preferences record the cancel and the plate,
                                // and the screen returns to the initial activity. A failure shows
                                // a warning dialog instead.
                                mPresenter.cancel(mNewServiceOrder, printerType, clientName, userId);
                                mUserPreferences.setServiceOrderCanceled(true);
                                mUserPreferences.setCurrentServiceOrderPlate(null, mNewServiceOrder.getPlate(), null);
                                goToInitialActivity();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                GeneralMessages.warningDialog(
                                        getString(R.string.service_order_closing_error),
                                        getActivity());
                            }
                        } else {
                            showWarningMessage(getString(R.string.cancel_service_order_field_error));
                        }
                    }
                });
        builder.show();
    }

    // Dialog to change the stay time amount of a service order
    protected void createDialogToChangeStayTimeAmount() {
        if (getActivity() == null) return;
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.change_service_order_title)
                .customView(R.layout.dialog_change_service_order_stay_time_amount, true)
                .autoDismiss(false)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onNegative((dialog12, which) -> dialog12.dismiss())
                .onPositive((dialog1, which) -> {
                    View view = dialog1.getCustomView();
                    if (view != null) {
                        CustomEditText observation = view.findViewById(R.id.changeOsObservation);
                        EditText stayTimeAmount = view.findViewById(R.id.stayTimeAmount);
                        String formObservation = observation.getCustomText();
                        // An empty input stays 0, which fails the check below.
                        double amount = 0;
                        if (!TextUtils.isEmpty(stayTimeAmount.getText().toString()))
                            amount = MoneyTextWatcher.unText(stayTimeAmount.getText().toString().trim());
                        // Requires a reason and an amount above zero.
                        if (!TextUtils.isEmpty(formObservation) && amount > 0) {
                            Observation formJson = mFormHelper.getFormJson(mNewServiceOrder.getObservations());
                            formJson.setChangePriceObservation(formObservation);
                            mNewServiceOrder.setObservations(formJson.toString());
                            // The reason is stored as the change-price observation, the order is
                            // marked through setUpdated, the stay amount is replaced and the price
                            // recalculated.
                            mNewServiceOrder.setUpdated();
                            mNewServiceOrder.setAmount(amount);
                            calculateServiceOrderPrice(mNewServiceOrder);
                            dialog1.dismiss();
                        } else {
                            showWarningMessage(getString(R.string.change_service_order_field_error));
                        }
                    }
                })
                .show();
        View view = dialog.getCustomView();
        if (view != null) {
            EditText stayTimeAmount = view.findViewById(R.id.stayTimeAmount);
            stayTimeAmount.addTextChangedListener(new ValorMonetarioWatcher.Builder()
                    .comSimboloReal()
                    .comMantemZerosAoLimpar()
                    .build());
        }
    }

    // Dialog to change the type of price on a service order
    protected void createDialogToChangeTypePrice() {
        if (getActivity() == null) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.price_service_order_title)
                .customView(R.layout.dialog_price_type_service_order, true)
                .autoDismiss(false)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onNegative((dialog12, which) -> dialog12.dismiss())
                .onPositive((dialog1, which) -> {
                    View view = dialog1.getCustomView();
                    if (view != null) {
                        CustomEditText observation = view.findViewById(R.id.change_service_order_observation);
                        String formObservation = observation.getCustomText();
                        // Requires a reason and a chosen table other than " -- ".
                        if (!TextUtils.isEmpty(formObservation) && !TextUtils.isEmpty(mSelectedPrice)) {
                            // The covenant spinner is reset to " -- " before the new table is
                            // applied.
                            mCovenant.setSelection(0);
                            Observation formJson = mFormHelper.getFormJson(mNewServiceOrder.getObservations());
                            formJson.setEditObservation(formObservation);
                            mNewServiceOrder.setObservations(formJson.toString());
                            mNewServiceOrder.setTypePrice(mSelectedPrice);
                            mPriceType.setText(mSelectedPrice);
                            calculateServiceOrderPrice(mNewServiceOrder);
                            dialog1.dismiss();
                        } else {
                            showWarningMessage(getString(R.string.service_order_change_price_type_error));
                        }
                    }
                });
        MaterialDialog dialog = builder.show();
        View view = dialog.getCustomView();
        if (view != null) {
            // Shares mSelectedPrice with the covenant spinner and clears it before this dialog's
            // spinner is filled.
            mSelectedPrice = "";
            List<String> items = mPresenter.getPriceList();
            items.add(0, " -- ");
            Spinner spinner = view.findViewById(R.id.vehicle_type_spinner);
            setupSpinner(spinner, items);
            for (int i = 0; i < items.size(); i++) {
                String item = items.get(i);
                if (item.equals(mNewServiceOrder.getTypePrice())) {
                    spinner.setSelection(i);
                    break;
                }
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Index 0 is " -- " and clears the choice.
                    mSelectedPrice = position != 0 ? (String) parent.getSelectedItem() : "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Example: 7.5 gives "R$ 7.50", with the decimal mark following the default locale.
     */
    private String getDoubleValueFormatted(double value) {
        return "R$ " + String.format(Locale.getDefault(), "%.2f", value);
    }

    private void setupSpinner(Spinner spinner, List<?> items) {
        if (getActivity() == null) return;
        ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void setupAutoCompleteTextView(AutoCompleteTextView textView, List<?> items) {
        ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textView.setAdapter(adapter);
    }

    private void showWarningMessage(String message) {
        showSnackbar(mCoordinatorLayout, message, Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    private void showMessage(Client client, boolean isReceipt, boolean isInvoice) {
        String message;
        // Both options with a client give the combined text. A client without email and a receipt
        // gives the receipt text. A client without document and an invoice gives the invoice text.
        // Anything else asks for a client. The snackbar stays for 8000 ms.
        if (isReceipt && isInvoice && client != null) {
            message = getString(R.string.message_receipt_invoice);
        } else if (client != null && TextUtils.isEmpty(client.getEmail()) && isReceipt) {
            message = getString(R.string.message_receipt);
        } else if (client != null && TextUtils.isEmpty(client.getDocumentId()) && isInvoice) {
            message = getString(R.string.message_invoice);
        } else {
            message = getString(R.string.message_necessary_client);
        }
        showSnackbar(mCoordinatorLayout, message,
                8000, R.drawable.snackbar_background_warning, R.color.colorPrimaryText, client,
                isReceipt, isInvoice);
    }

    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterPlateChanged(String s) {

    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_vehicle_on_establishment;
    }

    @Override
    public void afterPlateTextChanged(CharSequence charSequence) {

    }

    @Override
    public void syncServiceOrderRemoved() {
        if (getActivity() == null) return;
        // A non-cancelable notice whose OK button returns to the initial activity.
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.removed_service_order_title))
                .titleColor(getResources().getColor(R.color.colorRed))
                .content(getString(R.string.removed_service_order_content))
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(getString(R.string.confirmation_ok))
                .onPositive((dialog, which) -> goToInitialActivity())
                .build();
        materialDialog.show();
    }

    @Override
    public void syncServiceOrderPaid() {
        if (getActivity() == null) return;
        // A non-cancelable notice whose OK button returns to the initial activity.
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.paid_service_order_title))
                .titleColor(getResources().getColor(R.color.colorGreen))
                .content(getString(R.string.paid_service_order_content))
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(getString(R.string.confirmation_ok))
                .onPositive((dialog, which) -> goToInitialActivity())
                .build();
        materialDialog.show();
    }

    /**
     * Closes a pre-paid service order, otherwise opens the payment confirmation dialog
     *
     */

    View.OnClickListener submitButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            // For pre-paid orders, the order closes at once: the exit time is now, the current
            // observation is stored, and the order is marked out and saved.
            if (mNewServiceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue()) {
                String exitDateTime = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeFormatter());
                mNewServiceOrder.setExitDateTime(exitDateTime);
                Observation observation = mFormHelper.getFormJson(mNewServiceOrder.getObservations());
                observation.setObservation(mObservation.getCustomText());
                mNewServiceOrder.setObservations(observation.toString());
                mNewServiceOrder.setSituationId(EnumOperationSituation.OUT.getValue());
                int result = mPresenter.updateServiceOrder(mNewServiceOrder);
                if (result > 0) {
                    Log.d("TAG", "SERVICE ORDER UPDATED WITH SUCCESS: " + result);
                }
                // A manually changed pre-paid order also updates its transaction to amount plus
                // services. Example: 10.0 plus 5.0 gives 15.0.
                if (mNewServiceOrder.isChanged()) {
                    try {
                        Transaction atualTransaction = mPresenter.fetchTransactionById(mNewServiceOrder.getTransactionId());
                        if (atualTransaction != null) {
                            atualTransaction.setAmount(mNewServiceOrder.getAmount() + mNewServiceOrder.getAmountServices());
                            result = mPresenter.updateTransaction(atualTransaction);
                            if (result > 0) {
                                Log.d("TAG", "TRANSACTION UPDATED WITH SUCCESS: " + result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // It then prints with true as the last argument, stores the plate and the paid
                // marker in preferences, and returns to the initial screen.
                PrinterSharedPreferences preferences = mUserPreferences.getPrinterSharedPreferences();
                String paymentMethod = ((PaymentMethod) mPaymentType.getSelectedItem())
                        .getPaymentMethodName();
                String printerType = preferences.getPrinterType();
                String name = "";
                String documentId = "";
                if (mClient != null) {
                    name = mClient.getName();
                    documentId = mClient.getDocumentId();
                }
                if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                    mPresenter.print(mNewServiceOrder, null, name, documentId, paymentMethod, true);
                } else {
                    mPresenter.printData(mNewServiceOrder, null, name, documentId, paymentMethod, true);
                }
                mUserPreferences.setCurrentServiceOrderPlate(mNewServiceOrder.getServiceOrderId(),
                        mNewServiceOrder.getPlate(), null);
                mUserPreferences.setPaidVehicle(true);
                goToInitialActivity();
            } else {
                // Post-paid orders wait for a finished calculation, and the payment dialog opens
                // with both receipt and invoice unchecked.
                if (mIsTotalAmountFinish) {
                    createDialogToConfirmPayment(false, false);
                }
            }
        }
    };
}
