/*
 * Collects a vehicle entry (plate, brand, color, price type, extra services, observation and, when
 * advance payment is enabled, a payment method), links it to a client and creates a service order
 * through the presenter. onActivityCreated wires the listeners and loads a client passed in or
 * tied to a pending card. onStart fills the spinners and suggestions. The plate watchers call back
 * into afterPlateChanged, which runs the client lookup and the recurrent-client checks. Submitting
 * goes through enter(), either straight to setupNewServiceOrder or through an asynchronous price
 * calculation and a confirmation dialog first. It ends in entry() or in the scanner, whose result
 * onResume picks up. mClient, mServiceOrder and mNewServiceOrder carry the state between these
 * steps.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.DialogServiceAdapter;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.ServiceAdapter;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.budget.BudgetActivity;
import br.com.selrino.gestor.budget.CreateAndSharePdf;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.enums.EnumModality;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.helpers.FormHelper;
import br.com.selrino.gestor.invoice.payment.InvoicePaymentActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PdfModel;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.Observation;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;
import br.com.selrino.gestor.utils.ClosedCashierListener;
import br.com.selrino.gestor.utils.CustomEditText;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.MoneyTextWatcher;
import br.com.selrino.gestor.utils.PlateTextWatcher;
import br.com.selrino.gestor.utils.Validation;
import br.com.selrino.gestor.vehicle.CalculateServiceOrderPrice;
import br.com.selrino.gestor.vehicle.VehiclesClientAdapter;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and also receives service row clicks, plate watcher results and the
 * end of the price calculation. setPresenter and setClientLoadCallback must be called before
 * onActivityCreated: without a presenter no listener is wired, and mCallback is dereferenced
 * without a null check.
 */
public class VehicleEntryFragment extends BaseFragment
        implements VehicleEntryContract.View,
        ServiceAdapter.OnItemClickListener,
        PlateTextWatcher.PlateWatcherCallback,
        CalculateServiceOrderPrice.TaskCompleteCallback {

    public boolean mIsBindClient;
    protected @BindView(R.id.licensePlate)
    ClearableAutoCompleteTextView mLicensePlate;
    protected @BindView(R.id.priceType)
    Spinner mPriceType;
    protected @BindView(R.id.vehicleColor)
    AutoCompleteTextView mVehicleColor;
    protected @BindView(R.id.vehicleBrand)
    AutoCompleteTextView mVehicleBrand;
    protected @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    protected @BindView(R.id.servicesContent)
    View mContainer;
    protected @BindView(R.id.addService)
    ImageButton mAddService;
    protected @BindView(R.id.paymentType)
    Spinner mPaymentType;
    protected @BindView(R.id.loadingProgress)
    ProgressBar mProgressBar;
    protected @BindView(R.id.onlyServices)
    CheckBox mCheckOnlyServices;
    protected @BindView(R.id.editObservation)
    CustomEditText mObservation;
    protected @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    protected @BindView(R.id.pendingCard)
    TextView mPendingCard;
    protected @BindView(R.id.pendingCardContainer)
    View mPendingCardContainer;
    protected @BindView(R.id.removePendingCard)
    ImageView mRemovePendingCard;
    protected @BindView(R.id.tvVehicleTypeTitle)
    TextView mVehicleTypeTitle;
    protected @BindView(R.id.toggleButton)
    MaterialButtonToggleGroup mToggleButton;
    protected @BindView(R.id.tvPaymentTypeTitle)
    TextView mPaymentTypeTitle;
    /**
     * When this is null, both onActivityCreated and bindData return early, which leaves every
     * field and listener unconfigured.
     */
    private VehicleEntryContract.Presenter mPresenter;
    private ServiceAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Draft order that exists only on screen: it holds the only-service flag, the price inputs
     * passed to the calculation and the amounts it returns. It is not persisted itself;
     * setupNewServiceOrder copies its values into the real order.
     */
    private ServiceOrder mServiceOrder;
    /**
     * Order built by the presenter in setupNewServiceOrder. It stays here so that onResume can
     * finish the entry with it after the scanner returns a code.
     */
    private ServiceOrder mNewServiceOrder;
    private CurrentUserSharedPreferences mPreferences;
    /**
     * Late-invoice dialog currently shown. While it is non-null, verifyClientTolerance does not
     * open a second one, and both of its buttons reset it to null.
     */
    private Dialog mDialog;
    /**
     * Name chosen in the payment spinner. The "--" placeholder at position 0 means no method was
     * picked, and enter() rejects it.
     */
    private String mSelectedItem;
    private boolean mIsCardPending;
    private boolean mIsRecurrentClient;
    /**
     * Code of the pending card read from preferences; 0 stands for no card, and that is also the
     * value restored when the card is removed.
     */
    private int mCurrentCard = 0;
    private Snackbar mSnackbar;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * mPriceTypes holds the establishment's price types. mClientPriceTypes is parsed from the
     * client's JSON and, when non-empty, takes precedence in the price spinner.
     */
    private List<String> mPriceTypes, mClientPriceTypes;
    /**
     * Services configured for the current client; when non-empty they replace the establishment
     * list in the add-service dialog.
     */
    private List<Service> mClientServices;
    /**
     * One watcher per plate format. The toggle group keeps exactly one of them attached to the
     * plate field.
     */
    private TextWatcher mPlateWatcher, mNewPlateWatcher;
    private CreateAndSharePdf mCreateAndSharePdf;
    private EstablishmentSetting mEstablishmentSetting;
    /**
     * Built on the first calculation result and reused afterwards, so repeated submissions refresh
     * one dialog instead of stacking new ones.
     */
    private MaterialDialog mExtractDialog;
    /**
     * Client for this entry. It can be set before creation by setClient, from the pending card
     * code, by plate lookup, or by the code-0 fallback in setupNewServiceOrder.
     */
    private Client mClient;
    /**
     * Told about every client change, including null when the client is dropped.
     */
    private ClientLoadCallback mCallback;

    public static VehicleEntryFragment newInstance() {
        return new VehicleEntryFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_vehicle_entry;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is needed for views, preferences and settings, so nothing is set up while
        // the fragment is detached.
        if (getActivity() == null) return;

        if (mPresenter != null) {

            mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
            mViewPager = getActivity().findViewById(R.id.viewPager);

            // A new draft on every activity creation, so the flag and amounts from an earlier view
            // are not carried over.
            mServiceOrder = new ServiceOrder();

            mPreferences = ((BaseActivity) getActivity()).getUserPreferences();

            mCreateAndSharePdf = new CreateAndSharePdf(getContext());
            mEstablishmentSetting = ((BaseActivity) getActivity()).getSettingsHelper().getState();

            // configura Spinner para tipos de pagamentos
            if (mPreferences.isAdvancePayment()) {
                mPaymentTypeTitle.setVisibility(View.VISIBLE);
                mPaymentType.setVisibility(View.VISIBLE);
                List<String> paymentMethods = mPresenter.fetchPaymentMethodsNames();
                paymentMethods.add(0, "--");
                setupSpinner(mPaymentType, paymentMethods);
            }

            // configura a Lista de servicos do estabelecimento
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new ServiceAdapter(new ArrayList<>(), R.layout.row_service_edit, false);
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);

            // verifica clientes recorrentes com cartoes pendentes
            mIsCardPending = mPreferences.thereIsCurrentCard();
            // Kept in fields so the pending card banner, the client lookup below and entry() can
            // all use the same card code.
            mCurrentCard = mPreferences.getCurrentCard();

            // evento botao para adicionar servicos
            mAddService.setOnClickListener(v -> createDialogServicesList());

            // verifica se existem servicos no estabelecimento
            boolean hasServices = mPresenter.getEstablishmentServices() != null && !mPresenter.getEstablishmentServices().isEmpty();

            if (!hasServices) {
                mContainer.setVisibility(View.GONE);
            }

            // The group reports both the button being unchecked and the one being checked; only
            // the checked event acts. The plate is cleared before the watchers are swapped, so
            // text typed under one format is never reformatted by the other.
            mToggleButton.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                if (!isChecked) {
                    return;
                }

                mLicensePlate.getText().clear();

                if (checkedId == R.id.btnNormalFormat) {
                    mLicensePlate.removeTextChangedListener(mNewPlateWatcher);
                    mLicensePlate.addTextChangedListener(mPlateWatcher);
                } else if (checkedId == R.id.btnNewFormat) {
                    mLicensePlate.removeTextChangedListener(mPlateWatcher);
                    mLicensePlate.addTextChangedListener(mNewPlateWatcher);
                }
            });

            // Removing the pending card clears it from preferences and resets the fields to the
            // no-card state (code 0). It then empties the form and tells the callback there is no
            // client.
            mRemovePendingCard.setOnClickListener(v -> {
                // remove cartao pendente
                mPreferences.clearCurrentCard();
                mPendingCardContainer.setVisibility(View.GONE);
                mCurrentCard = 0;
                mIsCardPending = false;

                clearData();
                mCallback.onLoaded(null);
            });

            // The only-service flag is stored as an int: 1 when checked, 0 otherwise.
            mCheckOnlyServices.setOnCheckedChangeListener((compoundButton, b) -> mServiceOrder.setOnlyService(b ? 1 : 0));

            // Opens the keyboard on the plate field after a delay of 600, so the user can type at
            // once.
            ActivityUtils.showKeyboard(getContext(), mLicensePlate, 600);

            //ActionListener for the dropDown itens
            mLicensePlate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (getActivity() == null) return;
                    String selectedPlate = (String) arg0.getItemAtPosition(position);
                    setVehicleExtraInfo(selectedPlate);
                    setClientInfo(selectedPlate);
                    ActivityUtils.hideKeyboard(getActivity()); // Hide the "KEYBOARD" on items select
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mVehicleBrand.setOnItemClickListener((parent, view12, position, id) -> ActivityUtils.hideKeyboard(getActivity()));
            mVehicleColor.setOnItemClickListener((parent, view1, position, id) -> ActivityUtils.hideKeyboard(getActivity()));

            //ActionListener for the dropDown items of "Payments methods"
            mPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    mSelectedItem = (String) parent.getSelectedItem();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Attaches the old-format plate watcher by default.
            settingTextWatcher();

            // The list starts empty, so when there is neither a client nor a card, neither of the
            // branches below runs.
            List<Vehicle> vehicles = new ArrayList<>();

            if (mClient != null) {
                vehicles = mClient.getVehiclesList();
            } else if (mCurrentCard != 0) {
                mClient = mPresenter.searchClientByCode(mCurrentCard);
                if (mClient != null) {
                    vehicles = mClient.getVehiclesList();
                }
            }

            // A single vehicle is filled in directly. With more than one, the user must pick from
            // a dialog that cannot be cancelled. With none, nothing is filled.
            if (vehicles.size() == 1) {
                bindVehicleData(vehicles.get(0));
            } else if (vehicles.size() > 1) {
                createVehiclesDialog(vehicles);
            }

            // The callback gets the client after the checks whatever their outcome, even while a
            // warning dialog is still open. It can also be a second notification, since
            // bindClientData inside the checks calls it too.
            if (mClient != null) {
                verifyClientTolerance(mClient);
                mCallback.onLoaded(mClient);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so price types, plate suggestions and the pending card banner are
        // reloaded when the user comes back from the scanner, budget or payment screens.
        bindData();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) return;

        // A filled plate means the form was already in use, so the clear button is restored and
        // the keyboard stays hidden instead of popping up again.
        if (!TextUtils.isEmpty(mLicensePlate.getText().toString())) {
            mLicensePlate.showClearButton();

            //hide the KEYBOARD when 'onResume'
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // The scanner screen leaves its result in preferences. When the presenter accepts the
        // code, the stored order is entered with it, and the result is cleared so the next resume
        // does not use it again.
        String plate = mPreferences.getScannerResult();

        if (!TextUtils.isEmpty(plate) && mPresenter.checkCodeToNewServiceOrder(plate)) {
            entry(mNewServiceOrder, plate);
            mPreferences.clearScannerResult();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops any pending price calculation, so onTaskComplete does not arrive while the
        // fragment is not visible.
        mPresenter.killPriceCalculation();
    }

    @Override
    public void setPresenter(VehicleEntryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onItemClick(View v, Service service, int position) {
        // Tapping a service row opens its edit dialog, where the price can be changed or the
        // service removed.
        createDialogEditService(service, position);
    }

    @Override
    public void showQrCodeWarningMessage(@StringRes int messageResId) {
        GeneralMessages.warningDialog(getString(messageResId), getActivity());
    }

    @Override
    public void showWarningMessageToNewServiceOrder(@StringRes int messageResId) {
        if (getActivity() == null) return;
        GeneralMessages.warningDialog(getString(messageResId), getActivity());
        // The scanned code is also cleared here, so onResume does not retry the same rejected
        // code.
        mPreferences.clearScannerResult();
    }

    @Override
    public void showPaymentErrorMessage(String message) {
        showMessage(message, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showPaymentCancelMessage() {
        showMessage(getString(R.string.payment_operation_canceled), R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    @Override
    public void finish() {
        if (getActivity() == null) return;
        getActivity().finish();
    }

    /**
     * Runs once the plate watcher reports a complete plate.
     */
    @Override
    public void afterPlateChanged(String plate) {
        if (getActivity() == null) return;

        // An open undo snackbar means a client was just removed. It is dismissed and the client
        // dropped here, because dismissing by hand is not a timeout and the snackbar's own
        // callback would keep mClient.
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mClient = null;
        }

        ActivityUtils.hideKeyboard(getActivity());
        setVehicleExtraInfo(plate);
        // The lookup and checks run against the activity context, since a dialog may be needed to
        // choose between clients.
        selectClient(getActivity(), plate);
    }

    @Override
    public void afterPlateTextChanged(CharSequence charSequence) {
        if (getActivity() == null) {
            return;
        }

        // An emptied plate ends the client link. If a client was set, the keyboard is hidden and
        // an undo snackbar appears 300 ms later. The callback gets null and the spinner goes back
        // to the establishment price types.
        if (charSequence.toString().length() == 0) {

            if (mClient != null) {
                mLicensePlate.post(() -> ActivityUtils.hideKeyboard(getActivity()));
                mLicensePlate.postDelayed(this::showUndoMessage, 300);
            }

            mCallback.onLoaded(null);
            setupSpinner(mPriceType, mPriceTypes);
        }
    }

    /**
     * Result of the asynchronous price calculation started in enter(). The amounts go into the
     * draft order, and the extract dialog is posted to the main thread's queue rather than shown
     * from inside the callback.
     */
    @Override
    public void onTaskComplete(double amount, double amountOfServices, String typePrice) {
        mServiceOrder.setAmount(amount);
        mServiceOrder.setAmountServices(amountOfServices);

        showProgress(false);

        new Handler().post(this::createDialogToServiceOrderExtract);
    }

    public void setClient(Client client) {
        mClient = client;
    }

    /**
     * A non-recurrent client is bound at once. A recurrent client must have a pending invoice and
     * must not be past its grace period. It must also be inside the allowed hours and days and
     * have a free slot. Each failure shows a specific warning or dialog instead of binding.
     */
    public void verifyClientTolerance(Client client) {

        mIsRecurrentClient = client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue());

        if (!mIsRecurrentClient) {
            bindClientData(client);
            return;
        }

        try {
            Invoice invoice = mPresenter.fetchPendingInvoice(client);

            // With no invoice found, the method returns after the warning, so the recurrent client
            // is not bound at all.
            if (invoice == null) {
                showMessage(getString(R.string.invoice_not_found), R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
                return;
            }

            DateTime now = DateTimeUtil.getCurrentDateTime();
            DateTime date = DateTime.parse(invoice.getDueDateTime(), DateTimeUtil.getDateTimeFormatter());
            // The deadline is the due date plus the tolerance days, at the end of that day.
            // Example: due on the 10th with 3 tolerance days gives a deadline of the 13th at
            // 23:59:59; from the 14th on, the late dialog appears.
            long pendingPeriod = date.plusDays(client.getToleranceDays()).withTime(23, 59, 59, 59).getMillis();

            if (pendingPeriod < now.getMillis() && mDialog == null) {
                mDialog = createDialogToWarningInvoiceLate(client, invoice);
                return;
            }

            DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();
            int startTime = DateTimeUtil.convertTimeStringToSeconds(client.getStartTime());
            int endTime = DateTimeUtil.convertTimeStringToSeconds(client.getEndTime());
            String timeASecondsOfDay = DateTimeUtil.getTimeOfDay(currentDateTime).toString();
            int currentTime = DateTimeUtil.convertTimeStringToSeconds(timeASecondsOfDay);

            // Because && binds tighter than ||, there are three cases. Both bounds at zero or
            // below means no restriction. Start after end is an overnight window: 22:00 to 06:00
            // accepts 23:00 and 05:00. Otherwise the current time must fall strictly between the
            // bounds. All comparisons are strict, so the exact start or end second does not count.
            boolean isTimeAvailable =
                    startTime <= 0 && endTime <= 0 ||
                    startTime > endTime &&
                    ((currentTime > startTime && currentTime < DateTimeUtil.convertTimeStringToSeconds("23:59:59")) ||
                    (currentTime > DateTimeUtil.convertTimeStringToSeconds("00:00:00") && currentTime < endTime)) ||
                    currentTime > startTime && currentTime < endTime;

            // Day and hour come first; only after both pass are the slots checked. A full client
            // is asked to park as rotating, and failing the day or hour leads to the
            // off-restriction dialog.
            if (checkDaysOfUse(client) && isTimeAvailable) {
                if (mPresenter.checkClientSlots(client)) {
                    bindClientData(client);
                } else {
                    createDialogToWarningVacancies(client);
                }
            } else {
                createDialogToWarningClientIsOffRestriction(client);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the typed plate, with its brand and color, to the client's vehicles unless a vehicle
     * with the same plate already exists, ignoring case. The list is stored back as JSON, the
     * client is marked as not synced, and it is saved through the presenter. An empty plate field
     * does nothing.
     */
    public void bindVehicleToClient(Client client) {
        if (mLicensePlate == null || TextUtils.isEmpty(mLicensePlate.getText())) return;

        List<Vehicle> vehicles = client.getVehiclesList();
        String plate = mLicensePlate.getText().toString().trim();

        for (Vehicle vehicle : vehicles) {
            if (vehicle.getPlate().equalsIgnoreCase(plate)) {
                return;
            }
        }

        // Empty brand or color fields are stored as empty strings, and filled ones are trimmed.
        String model = !TextUtils.isEmpty(mVehicleBrand.getText().toString()) ? mVehicleBrand.getText().toString().trim() : "";
        String color = !TextUtils.isEmpty(mVehicleColor.getText().toString()) ? mVehicleColor.getText().toString().trim() : "";

        vehicles.add(new Vehicle(plate, model, color));

        client.setVehicles(new Gson().toJson(vehicles));
        client.setNotSynced();

        Dao.CreateOrUpdateStatus status = mPresenter.updateClient(client);
        if (status.isCreated() || status.isUpdated()) {
            Log.d("TAG", "CLIENT SAVED WITH SUCCESS!");
        }
    }

    public int getServicesCount() {
        return mAdapter.getItemCount();
    }

    public boolean isNotVehiclePlateEmpty() {
        return !TextUtils.isEmpty(mLicensePlate.getText().toString());
    }

    public void setClientLoadCallback(ClientLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * Needs at least one service. It builds a vehicle from the form fields and a budget PDF model
     * with the chosen payment name. It then opens BudgetActivity with the client's first phone
     * number, or an empty string when the client has no phones.
     */
    public void actionSendBudget() {
        if (getServicesCount() > 0) {
            Vehicle vehicle = new Vehicle();
            vehicle.setPlate(mLicensePlate.getText().toString());
            vehicle.setVehicleColor(mVehicleColor.getText().toString());
            vehicle.setVehicleModel(mVehicleBrand.getText().toString());

            PdfModel pdfModel;
            pdfModel = mCreateAndSharePdf.createPdfModel(mClient, vehicle, mAdapter.getItems(), mSelectedItem, getString(R.string.title_budget), mPreferences, mEstablishmentSetting);
            String number = "";
            if (mClient.getPhonesList() != null && mClient.getPhonesList().size() > 0) {
                number = mClient.getPhonesList().get(0);
            }

            Intent intent = new Intent(getContext(), BudgetActivity.class);
            intent.putExtra("EXTRA_PDF_MODEL", pdfModel);
            intent.putExtra("EXTRA_PHONE_NUMBER", number);
            startActivity(intent);
        } else {
            // Without services, the pager goes back to its first page, where this form lives, and
            // a warning is shown.
            mViewPager.setCurrentItem(0);
            showSnackbar(mCoordinatorLayout, getString(R.string.services_required), Snackbar.LENGTH_LONG, R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
        }
    }

    /**
     * Lists the services the user can add. Choosing one closes the dialog, appends the service to
     * the order list and syncs the presenter's copy. It also shows the only-service option when
     * price types exist, then scrolls to the end of the list after 300 ms.
     */
    private void createDialogServicesList() {
        if (getActivity() == null) return;

        //Validando se existe serviços cadastrados.
        boolean hasServicesList = mPresenter.getEstablishmentServices() != null && !mPresenter.getEstablishmentServices().isEmpty();
        if (!hasServicesList) return;

        MaterialDialog dialogServiceList = new MaterialDialog.Builder(getActivity())
                .title(getActivity().getString(R.string.vehicle_to_receive_services_label))
                .customView(R.layout.dialog_list, false)
                .cancelable(false)
                .negativeText(R.string.confirmation_exit)
                .onNegative((dialog, which) -> dialog.dismiss())
                .build();

        View dialogView = dialogServiceList.getCustomView();
        if (dialogView == null) return;

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DialogServiceAdapter adapter = new DialogServiceAdapter(new ArrayList<>(), (itemView, service) -> {
            //Fechando a dialog quando o usuário escolher um serviço.
            dialogServiceList.dismiss();
            mAdapter.addItem(service);

            mPresenter.updateServicesList(mAdapter.getItems());

            // The option is left alone when there are no price types, because bindData has already
            // checked the box and locked it.
            if (!mPriceTypes.isEmpty()) {
                showOnlyServicesOption();
            }

            mScrollView.postDelayed(() -> {
                mScrollView.fullScroll(View.FOCUS_DOWN); //Foco no final da lista de serviços
                mObservation.clearFocus(); //Removendo o foco do Edittext
            }, 300);
        });

        recyclerView.setAdapter(adapter);

        //Adicionando a lista de serviços. Se existir serviços do "clientes Selecionados" preceituar esse.
        adapter.addItems(mClientServices != null && !mClientServices.isEmpty() ? mClientServices : mPresenter.getEstablishmentServices());

        dialogServiceList.show();
    }

    /**
     * Edits one service's amount in place or removes it. With autoDismiss(false), every button
     * closes the dialog itself. After any change, the presenter gets the updated list so its
     * totals match the adapter.
     */
    private void createDialogEditService(Service service, int position) {
        if (getActivity() == null) return;

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getActivity().getString(R.string.dialog_edit_service_title))
                .content(service.getDescription())
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .autoDismiss(false)
                .negativeText(R.string.dialog_edit_service_back)
                .neutralText(R.string.dialog_edit_service_remove)
                .positiveText(R.string.dialog_edit_service_save)
                .input(
                        null,
                        String.valueOf(service.getAmount()).replace(".", ","),
                        ((dialog1, input) -> {
                            // MoneyTextWatcher.unText turns the formatted text back into a number
                            // before it replaces the amount.
                            service.setAmount(MoneyTextWatcher.unText(input.toString()).doubleValue());
                            mAdapter.modifyItem(position, service);

                            mPresenter.updateServicesList(mAdapter.getItems());
                            dialog1.dismiss();
                        })
                )
                .onNegative((dialog1, which) -> dialog1.dismiss())
                .onNeutral((dialog1, which) -> {
                    dialog1.dismiss();
                    mAdapter.removeItem(service, position);

                    mPresenter.updateServicesList(mAdapter.getItems());

                    // After a removal the option is hidden only if the list became empty, which
                    // hideOnlyServicesOption checks itself.
                    if (!mPriceTypes.isEmpty()) {
                        hideOnlyServicesOption();
                    }
                }).build();

        EditText editText = dialog.getInputEditText();
        if (editText != null) {
            // Formats the input as Brazilian real currency and keeps the zeros when the field is
            // cleared.
            ValorMonetarioWatcher valorMonetarioWatcher = new ValorMonetarioWatcher.Builder()
                    .comSimboloReal()
                    .comMantemZerosAoLimpar()
                    .build();

            editText.addTextChangedListener(valorMonetarioWatcher);
        }

        dialog.show();
    }

    /**
     * When automatic budget sharing is enabled and no client is linked, the user first gets a
     * snackbar whose continue action runs enter(); otherwise enter() runs right away.
     */
    View.OnClickListener submitButtonClickListener = view -> {
        if (getActivity() == null) return;
        if (mPreferences.isAutomaticBudgetSharing() && mClient == null) {
            showMessageEnterWithoutClient();
        } else {
            enter();
        }
    };

    /**
     * Validates the form, makes a unique order code, saves the user's new order count and asks the
     * presenter to create the order. The order is then entered directly or through the scanner.
     * The observation goes into the order as JSON built by FormHelper.
     */
    private void setupNewServiceOrder() {
        if (getActivity() == null) return;

        String plate = mLicensePlate.getText().toString().trim();
        String priceType = (String) mPriceType.getSelectedItem();
        String model = mVehicleBrand.getText().toString().trim();
        String color = mVehicleColor.getText().toString().trim();
        String observationText = mObservation.getCustomText().trim();

        Observation observation = new Observation();
        observation.setObservation(observationText);

        FormHelper formHelper = new FormHelper();
        JSONObject enumAsJson = formHelper.setFormJson(observation);

        // An entry needs a price type or at least one service; the plate format is checked only
        // after that.
        if (TextUtils.isEmpty(priceType) && mPresenter.getServiceOrderServices().size() <= 0) {
            GeneralMessages.warningDialog(getString(R.string.service_order_no_price_type_or_services_warning), getActivity());
        } else if (!Validation.isPlate(plate)) {
            GeneralMessages.warningDialog(getString(R.string.plate_wrong_format_warning), getActivity());
        } else {
            User currentUser = mPreferences.getCurrentUser();

            int count = currentUser.getServiceOrderCount();
            count++;

            // The code is the user code followed by the incremented count. For user code "7" and a
            // stored count of 41, the first candidate is "742". If "742" already exists, the loop
            // moves on to "743", and so on until the code is free.
            String serviceOrderCode = currentUser.getUserCode() + count;

            if (Validation.isNullOrEmpty(serviceOrderCode)) {
                GeneralMessages.errorDialog(getString(R.string.service_order_generating_error), getActivity());
            } else {
                while (mPresenter.fetchServiceOrderByCode(serviceOrderCode) != null) {
                    count++;
                    serviceOrderCode = currentUser.getUserCode() + count;
                }

                // The count that produced the free code is saved, so the next order starts from
                // there. A failed save is only printed, and creation goes ahead.
                currentUser.setServiceOrderCount(count);
                try {
                    int rows = mPresenter.updateUser(currentUser);

                    if (rows > 0) {
                        Log.d("TAG", "UPDATE USER WITH SUCCESS: " + rows);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mNewServiceOrder = mPresenter.createServiceOrder(
                        plate,
                        priceType,
                        enumAsJson.toString(),
                        model,
                        color,
                        mClient,
                        mServiceOrder.getOnlyService(),
                        serviceOrderCode,
                        currentUser.getUserId()
                );
            }

            if (mNewServiceOrder != null) {

                // With advance payment, the order is marked as pre-paid and gets the amounts
                // computed earlier into the draft by the price calculation.
                if (mPreferences.isAdvancePayment()) {
                    mNewServiceOrder.setPrePaid(EnumModality.PRE_PAID.getValue());
                    mNewServiceOrder.setAmount(mServiceOrder.getAmount());
                    mNewServiceOrder.setAmountServices(mServiceOrder.getAmountServices());
                }

                // Without a client, the client with code 0 is used as a default when it exists.
                if (mClient == null) {
                    Client client = mPresenter.searchClientByCode(0);
                    if (client != null) {
                        mClient = client;
                        mNewServiceOrder.setClientId(client.getClientId());
                    }
                }

                // A printer counts as configured when the print option is anything other than
                // FREE.
                boolean hasPrinter = !mEstablishmentSetting.getPrintEnum().equals(EnumPrinter.FREE);

                // Since && binds before ||, the order is entered directly with the card code when
                // a card is pending, when a recurrent client has the entry option enabled, or when
                // a printer is configured. Otherwise the scanner opens, and onResume finishes the
                // entry with the scanned code.
                if (mIsCardPending || mIsRecurrentClient && mEstablishmentSetting.getRecurrentClientEntryOption() || hasPrinter) {
                    entry(mNewServiceOrder, String.valueOf(mCurrentCard));
                } else {
                    entryVehicleWithQrCode();
                }
            }
        }
    }

    /**
     * Both the spinner contents and the only-service state depend on whether the establishment has
     * price types.
     */
    private void bindData() {
        if (getActivity() == null || mPresenter == null) return;

        mLicensePlate.hideClearButton();
        mLicensePlate.setOnClearListener(this::clearData);

        mPriceTypes = mPresenter.getPriceList();

        // Client price types, when set, keep priority and are not overwritten on restart.
        if (mClientPriceTypes == null || mClientPriceTypes.isEmpty()) {
            if (!mPriceTypes.isEmpty()) {
                setupSpinner(mPriceType, mPriceTypes);
            } else {
                mVehicleTypeTitle.setVisibility(View.GONE);
                mPriceType.setVisibility(View.GONE);

                mCheckOnlyServices.setChecked(true);
                mCheckOnlyServices.setClickable(false);

                mServiceOrder.setOnlyService(1);
            }
        }

        // The brands array feeds the brand field and the colors_name array feeds the color field.
        String[] colors = getResources().getStringArray(R.array.brands);
        setupAutoCompleteTextView(mVehicleBrand, Arrays.asList(colors));

        String[] brands = getResources().getStringArray(R.array.colors_name);
        setupAutoCompleteTextView(mVehicleColor, Arrays.asList(brands));

        // Plate suggestions come from all the plates the presenter returns.
        List<String> plates = mPresenter.getAllPlates();
        setupAutoCompleteTextView(mLicensePlate, plates);

        if (mIsCardPending) {
            mPendingCardContainer.setVisibility(View.VISIBLE);
            // The banner text is the pending-card label followed by the card code.
            String number = getString(R.string.vehicle_entry_card_pending) + mCurrentCard;
            mPendingCard.setText(number);
        } else {
            mPendingCardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Brand and color are filled only when a vehicle with this plate exists; otherwise the fields
     * keep what they had.
     */
    private void setVehicleExtraInfo(String plate) {
        Vehicle vehicle = mPresenter.fetchVehicleByPlate(plate);
        if (vehicle != null) {
            mVehicleBrand.setText(!TextUtils.isEmpty(vehicle.getModel()) ? vehicle.getModel() : "");
            mVehicleColor.setText(!TextUtils.isEmpty(vehicle.getColor()) ? vehicle.getColor() : "");
        }
    }

    /**
     * Replaces mClient only when a client matches, so an unknown plate keeps the current client.
     */
    private void setClientInfo(String plate) {
        Client client = mPresenter.searchClientByPlate(plate);

        if (client != null) {
            mClient = client;
        }
    }

    /**
     * ScannerActivity leaves its result in preferences, and onResume reads it.
     */
    private void entryVehicleWithQrCode() {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        startActivity(intent);
    }

    /**
     * With advance payment the presenter creates the pre-paid order with the chosen method.
     * Otherwise it links the plate or card code to the order and saves it. On success the order id
     * and plate are recorded as current and the activity is closed.
     */
    private void entry(ServiceOrder serviceOrder, String plateOrCard) {
        if (getActivity() == null) return;

        String printerType = mPreferences.getPrinterSharedPreferences().getPrinterType();

        if (mPreferences.isAdvancePayment()) {
            mPresenter.createAdvancePaymentServiceOrder(serviceOrder, mPreferences, mSelectedItem, plateOrCard);
        } else {
            ServiceOrder savedServiceOrder = mPresenter.connectCodeToNewServiceOrderAndPersist(serviceOrder, plateOrCard, mPreferences, printerType);
            if (savedServiceOrder != null) {
                Log.d("TAG", "SERVICE ORDER CREATED WITH SUCCESS: " + savedServiceOrder.toString());
                mPreferences.setCurrentServiceOrderPlate(serviceOrder.getServiceOrderId(), serviceOrder.getPlate(), null);
                finish();
            }
        }
    }

    /**
     * Two watchers share the plate field and this fragment as callback; the boolean picks the
     * plate format. Only the old-format one is attached at first, matching the default toggle.
     */
    private void settingTextWatcher() {
        if (getActivity() == null) return;

        mPlateWatcher = new PlateTextWatcher(mLicensePlate, getActivity(), false, this);
        mNewPlateWatcher = new PlateTextWatcher(mLicensePlate, getActivity(), true, this);

        mLicensePlate.addTextChangedListener(mPlateWatcher);
    }

    /**
     * Shown only when at least one service is on the list. The box starts from the establishment's
     * service-only setting. A checked box is made unclickable, so the user cannot turn
     * service-only off, while an unchecked one can still be checked.
     */
    private void showOnlyServicesOption() {
        if (getActivity() == null) return;

        if (mAdapter.getItemCount() > 0) {
            mCheckOnlyServices.setVisibility(View.VISIBLE);
            mCheckOnlyServices.setChecked(mEstablishmentSetting.getServiceOnly());

            int onlyServices = mCheckOnlyServices.isChecked() ? 1 : 0;
            mCheckOnlyServices.setClickable(!(onlyServices == 1));

            mServiceOrder.setOnlyService(onlyServices);
        }
    }

    /**
     * Hides the option only once the list is empty. It then resets both the box and the draft flag
     * to 0, so no stale service-only order is created.
     */
    private void hideOnlyServicesOption() {
        if (mAdapter.getItemCount() <= 0) {
            mCheckOnlyServices.setChecked(false);
            mServiceOrder.setOnlyService(0);
            mCheckOnlyServices.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog can't be cancelled and has no buttons, so it closes only when one of the client's
     * vehicles is picked.
     */
    private void createVehiclesDialog(List<Vehicle> vehicles) {
        if (getActivity() == null) return;

        MaterialDialog dialogServiceList = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.choose_one_vehicle))
                .customView(R.layout.dialog_list, false)
                .cancelable(false)
                .autoDismiss(false)
                .build();

        View dialogView = dialogServiceList.getCustomView();
        if (dialogView == null) return;

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        VehiclesClientAdapter adapter = new VehiclesClientAdapter(new ArrayList<>(), (itemView, vehicle) -> {
            dialogServiceList.dismiss();
            bindVehicleData(vehicle);
        });

        recyclerView.setAdapter(adapter);
        adapter.addItems(vehicles);

        dialogServiceList.show();
    }

    /**
     * Posted to the main thread's queue, so the fields are set after the current layout pass and
     * callback finish.
     */
    private void bindVehicleData(Vehicle vehicle) {
        new Handler().post(() -> {
            mLicensePlate.setText(!TextUtils.isEmpty(vehicle.getPlate()) ? vehicle.getPlate() : "");
            mVehicleBrand.setText(!TextUtils.isEmpty(vehicle.getModel()) ? vehicle.getModel() : "");
            mVehicleColor.setText(!TextUtils.isEmpty(vehicle.getColor()) ? vehicle.getColor() : "");
        });
    }

    /**
     * Called by the clear button and by card removal; it resets the plate, brand, color and
     * observation fields.
     */
    private void clearData() {
        if (getActivity() == null) return;
        mLicensePlate.getText().clear();
        mVehicleBrand.getText().clear();
        mVehicleColor.getText().clear();
        mObservation.setText("");
    }

    /**
     * An open order for the same plate blocks the entry. In advance-payment mode, a price type or
     * service and a payment method are required. An open cashier is also needed, and then the
     * price is calculated asynchronously. Without advance payment, the order is built at once.
     */
    private void enter() {
        if (getActivity() == null) return;

        String plate = mLicensePlate.getText().toString();

        if (!TextUtils.isEmpty(plate) && !mPresenter.searchPendingOSByPlate(plate).isEmpty()) {
            showMessage(getString(R.string.plate_pending), R.drawable.snackbar_background_error, android.R.color.white);
            return;
        }

        boolean isAdvancePayment = mPreferences.isAdvancePayment();
        boolean priceTypesNotExist = mPriceTypes.isEmpty();
        boolean betweenServiceOrderServices = mPresenter.getServiceOrderServices().size() > 0;

        if (isAdvancePayment && priceTypesNotExist && !betweenServiceOrderServices) {
            showMessage(getString(R.string.service_order_no_price_type_or_services_warning), R.drawable.snackbar_background_error, android.R.color.white);
        } else if (isAdvancePayment && mSelectedItem.equals("--")) {
            showMessage(getString(R.string.payment_not_selected), R.drawable.snackbar_background_error, android.R.color.white);
        } else {
            if (isAdvancePayment) {
                if (mPreferences.checkCashierPermission()) {
                    showProgress(true);

                    DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();

                    // The draft gets the entry time, price type, client id (empty without a
                    // client), services and only-service flag, which are the inputs the
                    // calculation uses.
                    mServiceOrder.setEntryDateTime(currentDateTime.toString(DateTimeUtil.getDateTimeFormatter()));
                    mServiceOrder.setTypePrice((String) mPriceType.getSelectedItem());
                    mServiceOrder.setClientId(mClient != null ? mClient.getClientId() : "");
                    mServiceOrder.setServicesList(mAdapter.getItems());
                    mServiceOrder.setOnlyService(mCheckOnlyServices.isChecked() ? 1 : 0);

                    mPresenter.calculateServiceOrderPrice(mServiceOrder, this);

                } else {
                    // Without cashier permission, an error snackbar offers an "ABRIR" action
                    // handled by ClosedCashierListener.
                    showErrorMessageWithAction(
                            getString(R.string.cashier_permission_error),
                            "ABRIR",
                            new ClosedCashierListener(getActivity(), true)
                    );
                }
            } else {
                setupNewServiceOrder();
            }
        }
    }

    /**
     * Loads the client's own services and price types. The price types come from a JSON string
     * list such as ["A","B"]. Client types replace the spinner only when the list is non-empty;
     * otherwise the establishment types stay in place.
     */
    private void bindClientData(Client client) {
        if (getActivity() == null) return;

        mClientServices = !TextUtils.isEmpty(client.getServices()) ? mPresenter.fetchClientServices(client.getServices()) : null;
        mClientPriceTypes = !TextUtils.isEmpty(client.getTypePrices()) ? new Gson().fromJson(client.getTypePrices(), new TypeToken<List<String>>(){}.getType()) : null;

        if (mClientPriceTypes != null && !mClientPriceTypes.isEmpty()) {
            setupSpinner(mPriceType, mClientPriceTypes);
        }

        mCallback.onLoaded(client);
    }

    /**
     * No match does nothing. One match is checked directly. Several matches bring up a dialog that
     * cannot be cancelled, and the chosen client is checked. A pending order for the plate only
     * raises an error message here; the client is still checked.
     */
    private void selectClient(Context context, String plate) {
        try {
            List<Client> clients = mPresenter.searchClientsByPlate(plate);

            if (clients != null && !clients.isEmpty()) {
                if (clients.size() == 1) {
                    Client client = clients.get(0);
                    if (!mPresenter.searchPendingOSByPlate(plate).isEmpty()) {
                        showMessage(getString(R.string.plate_pending), R.drawable.snackbar_background_error, android.R.color.white);
                    }
                    verifyClientTolerance(client);
                } else {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context, R.style.AppTheme_AlertDialogCustom);
                    String[] clientNamesList = new String[clients.size()];
                    for (int i = 0; i < clients.size(); i++) {
                        clientNamesList[i] = clients.get(i).getName();
                    }

                    dialogBuilder.setTitle(R.string.choose_client);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setSingleChoiceItems(clientNamesList, -1, (dialog, which) -> {
                        Client client = clients.get(which);
                        if (!mPresenter.searchPendingOSByPlate(plate).isEmpty()) {
                            showMessage(getString(R.string.plate_pending), R.drawable.snackbar_background_error, android.R.color.white);
                        }
                        verifyClientTolerance(client);
                        dialog.dismiss();
                    });

                    dialogBuilder.create().show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a long snackbar on the activity's main coordinator layout.
     */
    private void showMessage(String message, @DrawableRes int backgroundResId, @ColorRes int colorId) {
        showSnackbar(mCoordinatorLayout, message, Snackbar.LENGTH_LONG, backgroundResId, colorId);
    }

    /**
     * Asks a late recurrent client either to pay or to go ahead. Paying opens the invoice payment
     * screen when the cashier permission allows it. Going ahead binds the client anyway. The
     * dialog is returned so the caller can keep it in mDialog.
     */
    private Dialog createDialogToWarningInvoiceLate(Client client, Invoice invoice) {
        if (getActivity() == null) return null;

        MaterialDialog dialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.late_customer, client.getName()))
                .content(R.string.make_payment_message)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.confirmation_go_a_head)
                .negativeText(R.string.pay)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    mDialog = null;

                    if (mPreferences.checkCashierPermission()) {
                        startActivity(new Intent(getActivity(), InvoicePaymentActivity.class)
                                .putExtra("EXTRA_INVOICE_ID", invoice.getInvoiceId()));
                    } else {
                        showMessage(getString(R.string.cashier_permission_error), R.drawable.snackbar_background_error, android.R.color.white);
                    }
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    mDialog = null;
                    bindClientData(client);
                })
                .build();

        dialogBuilder.show();

        return dialogBuilder;
    }

    /**
     * Shown when the recurrent client has no free slot. Yes binds the client and keeps the entry
     * going; no binds the client and then closes the activity.
     */
    private void createDialogToWarningVacancies(Client client) {
        if (getActivity() == null) return;

        MaterialDialog dialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.customer_without_vacancy, client.getName()))
                .content(getString(R.string.do_you_want_to_park_as_rotating, client.getVacanciesCount().toString()))
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.confirmation_yes)
                .negativeText(R.string.confirmation_no)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    bindClientData(client);
                    getActivity().finish();
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    bindClientData(client);
                })
                .build();

        dialogBuilder.show();
    }

    /**
     * Shown when the recurrent client is outside its allowed days or hours. Yes binds the client
     * anyway; no binds it and closes the activity.
     */
    private void createDialogToWarningClientIsOffRestriction(Client client) {
        if (getActivity() == null) return;

        MaterialDialog dialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.title_client_outside_day_of_use, client.getName()))
                .content(R.string.do_you_want_continue)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.confirmation_yes)
                .negativeText(R.string.confirmation_no)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    bindClientData(client);
                    getActivity().finish();
                })
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    bindClientData(client);
                })
                .build();

        dialogBuilder.show();
    }

    /**
     * Compares today's Joda-Time day of week (1 is Monday, 7 is Sunday) with the client's allowed
     * days. A null or empty list returns false, so such a recurrent client always goes to the
     * off-restriction dialog.
     */
    private boolean checkDaysOfUse(Client client) {
        List<Integer> weekDaysPermission = client.getWeekDaysPermissionList();
        DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();

        if (weekDaysPermission != null && !weekDaysPermission.isEmpty()) {
            for (Integer weekDay : weekDaysPermission) {
                if (currentDateTime.getDayOfWeek() == weekDay) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the items in the standard platform spinner layouts, one text row per item.
     */
    private void setupSpinner(Spinner spinner, List<?> data) {
        if (getActivity() == null) return;

        ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The suggestions show in the standard list layout, and the field filters them as the user
     * types.
     */
    private void setupAutoCompleteTextView(AutoCompleteTextView autoCompleteTextView, List<?> suggestions) {
        ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, suggestions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoCompleteTextView.setAdapter(adapter);
    }

    /**
     * Shows the progress bar while the price is calculated; onTaskComplete hides it again.
     */
    public void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Built once and shown again on later results. Each time it is refreshed with the total, the
     * plate (or a not-informed label) and the brand with an optional color, while the stay-time
     * fields are hidden. Confirming builds the order.
     */
    private void createDialogToServiceOrderExtract() {
        if (getActivity() == null) return;

        if (mExtractDialog == null) {
            mExtractDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.dialog_vehicle_to_receive, false)
                    .positiveText(R.string.vehicle_entry_submit_button_label)
                    .negativeText(R.string.confirmation_cancel)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        setupNewServiceOrder();
                    })
                    .build();

            mExtractDialog.show();
        } else if (!mExtractDialog.isShowing()) {
            mExtractDialog.show();
        }

        View customView = mExtractDialog.getCustomView();
        if (customView != null) {
            TextView amount = customView.findViewById(R.id.amount);
            View titleStayTime = customView.findViewById(R.id.titleStayTime);
            View stayTime = customView.findViewById(R.id.serviceOrderStayTime);

            titleStayTime.setVisibility(View.GONE);
            stayTime.setVisibility(View.GONE);

            TextView plate = customView.findViewById(R.id.plate);
            TextView brand = customView.findViewById(R.id.brand);

            // The total is the base amount plus the services. For example, 10.0 and 5.5 are shown
            // with two decimals in the device locale, as "R$ 15,50" under a Brazilian locale.
            double totalAmount = mServiceOrder.getAmount() + mServiceOrder.getAmountServices();

            amount.setText("R$ " + String.format(Locale.getDefault(), "%.2f", totalAmount));
            plate.setText(!TextUtils.isEmpty(mLicensePlate.getText()) ? mLicensePlate.getText() : getString(R.string.not_informed));

            String vehicleModel = mVehicleBrand.getText().toString();
            String vehicleColor = mVehicleColor.getText().toString();

            if (!TextUtils.isEmpty(vehicleModel)) {
                brand.setVisibility(View.VISIBLE);
                String vehicle = "(";
                vehicle += vehicleModel;
                // A brand with a color shows as "(Gol - Prata)", and one without a color as
                // "(Gol)".
                vehicle += !TextUtils.isEmpty(vehicleColor) ?  " - " + vehicleColor + ")" : ")";
                brand.setText(vehicle);
            } else {
                brand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers, for 8 seconds, to undo dropping the client when the plate is cleared. Only one such
     * snackbar is shown at a time. Undo reloads the client's price types and tells the callback
     * again. A timeout tells the callback null and clears mClient.
     */
    private void showUndoMessage() {
        if (getActivity() == null) return;

        if (mSnackbar != null && mSnackbar.isShown()) return;

        mSnackbar = Snackbar.make(mCoordinatorLayout, R.string.message_client_was_removed, 8000);
        mSnackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
        Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) mSnackbar.getView();
        snackView.setBackgroundResource(R.drawable.snackbar_background_warning);
        TextView snackbarText = snackView.findViewById(R.id.snackbar_text);
        snackbarText.setMaxLines(3);
        int color = getResources().getColor(R.color.colorPrimaryText);
        mSnackbar.setTextColor(color);
        mSnackbar.setActionTextColor(color);

        snackView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Runs once before the first draw. It removes the layout behavior the
                        // snackbar installs, which turns off swipe-to-dismiss, so the snackbar
                        // ends only by timeout, undo or code.
                        snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams()).setBehavior(null);
                        return true;
                    }
                });

        mSnackbar.setAction(R.string.title_undo, view -> {
            // The reference is dropped first, so a later cleared plate can show a new snackbar.
            mSnackbar = null;

            // configura os tipos de preco ao desfazer remocao do cliente
            mClientPriceTypes = !TextUtils.isEmpty(mClient.getTypePrices()) ? new Gson().fromJson(mClient.getTypePrices(), new TypeToken<List<String>>(){}.getType()) : null;
            if (mClientPriceTypes != null && !mClientPriceTypes.isEmpty()) {
                setupSpinner(mPriceType, mClientPriceTypes);
            }
            mCallback.onLoaded(mClient);
        });

        mSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only a timeout drops the client. Dismissals caused by the undo action or by
                // afterPlateChanged are handled in those places.
                if (event == DISMISS_EVENT_TIMEOUT) {
                    mCallback.onLoaded(null);
                    mClient = null;
                }
            }
        });

        mSnackbar.show();
    }

    /**
     * Warns for 8 seconds that a client is needed to send the budget. Its continue action runs
     * enter() anyway, and swiping it away is turned off the same way as for the undo snackbar.
     */
    private void showMessageEnterWithoutClient() {
        String message = getString(R.string.message_client_is_necessary_to_send_budget);
        int color = getResources().getColor(R.color.colorPrimaryText);
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, 8000);
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
        Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackView.setBackgroundResource(R.drawable.snackbar_background_warning);
        TextView snackbarText = snackView.findViewById(R.id.snackbar_text);
        snackbarText.setMaxLines(3);
        snackbar.setTextColor(color);
        snackbar.setActionTextColor(color);

        snackbar.setAction(R.string.title_continue, view -> enter());

        snackView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams()).setBehavior(null);
                        return true;
                    }
                });

        snackbar.show();
    }

    /**
     * Error snackbar with one action button, shown in the standard error colors.
     */
    private void showErrorMessageWithAction(String message, String actionText, View.OnClickListener onClickListener) {
        showSnackbarWithAction(mCoordinatorLayout, message, Snackbar.LENGTH_LONG, R.drawable.snackbar_background_error, android.R.color.white, actionText, onClickListener);
    }

    /**
     * Implemented by the host so it can show the current client; null means no client is linked.
     */
    public interface ClientLoadCallback {
        void onLoaded(Client client);
    }
}
