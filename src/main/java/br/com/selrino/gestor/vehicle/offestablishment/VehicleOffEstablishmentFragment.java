/*
 * Displays one stored service order in a mostly read-only form: plate and vehicle, codes,
 * services, payment method, covenant, situation, contract, observations, entry and exit times and
 * amounts. From the same screen the user can change the payment method, edit the observation,
 * attach a client, print, email a receipt or share a PDF. onCreate loads the order by the id in
 * the arguments and keeps an untouched copy next to an editable clone. onStart binds the clone to
 * the views and takes in any client that the preferences mark as newly created. onStop writes back
 * observation or client changes by comparing the clone with the copy. The presenter must be
 * injected before onCreate, because loading goes through it.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.ServiceAdapter;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.budget.CreateAndSharePdf;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.helpers.FormHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.Observation;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.CustomEditText;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.NetworkAvailability;
import br.com.selrino.gestor.utils.Validation;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * The screen's view in the presenter contract, and the only owner of the two service order copies
 * and the current client.
 */
public class VehicleOffEstablishmentFragment extends BaseFragment implements VehicleOffEstablishmentContract.View {

    @BindView(R.id.mainContent)
    protected ViewGroup mMainContainer;

    @BindView(R.id.servicesContent)
    protected View mContainer;

    @BindView(R.id.infoContainer)
    protected View mInfoContainer;

    @BindView(R.id.iconArrow)
    protected ImageView mImageView;

    @BindView(R.id.infoButton)
    protected TextView mBtnInfo;

    @BindView(R.id.serviceOrderCode)
    protected TextView mServiceOrderCode;

    @BindView(R.id.cardCode)
    protected TextView mCardCode;

    @BindView(R.id.paymentType)
    protected Spinner mPaymentType;

    @BindView(R.id.covenant)
    protected Spinner mCovenant;

    @BindView(R.id.addService)
    protected ImageButton mAddService;

    @BindView(R.id.observation)
    protected CustomEditText mObservation;

    @BindView(R.id.editObservation)
    protected CustomEditText mEditObservation;

    @BindView(R.id.recyclerView)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;

    @BindView(R.id.priceType)
    protected TextView mPriceType;

    @BindView(R.id.stayTimeAmount)
    protected TextView mStayTimeAmount;

    @BindView(R.id.totalAmount)
    protected TextView mTotalAmount;
    @BindView(R.id.titleTotal)
    protected TextView mTitleTotal;

    @BindView(R.id.titlePermanence)
    protected TextView mTitleExit;

    @BindView(R.id.permanence)
    protected TextView mFinalDate;

    @BindView(R.id.titleValueOfStay)
    protected TextView mTitleStayTime;

    @BindView(R.id.situation)
    protected TextView mSituation;

    @BindView(R.id.contract)
    protected TextView mContract;

    @BindView(R.id.titleTable)
    protected TextView mTitleTable;

    @BindView(R.id.initialDate)
    protected TextView mInitialDate;

    @BindView(R.id.titleCovenant)
    protected TextView mTitleCovenant;

    @BindView(R.id.onlyServices)
    protected CheckBox mCheckOnlyServices;

    /**
     * Set by other code before the fragment restarts; on the next onStart it picks the "bound"
     * message over the "saved" message, and it is then reset to false.
     */
    public boolean             mIsBindClient;
    /**
     * Name of the payment method last accepted; an empty value means the next spinner selection is
     * recorded without asking for confirmation.
     */
    private String             mPaymentMethodName;
    private ServiceAdapter     mAdapter;
    private FormHelper         mFormHelper;
    /**
     * Editable clone of the loaded order; every edit, print and send uses this copy.
     */
    private ServiceOrder       mNewServiceOrder;
    /**
     * Snapshot of the order as last saved; saveServiceOrderState diffs against it and then
     * replaces it after a successful update.
     */
    private ServiceOrder       mOldServiceOrder;
    private Client             mClient;
    private CoordinatorLayout  mCoordinatorLayout;
    /**
     * Receives the client whenever one is loaded or attached; it must be set before onCreate if
     * the order already has a client.
     */
    private ClientLoadCallback mCallback;

    private VehicleOffEstablishmentContract.Presenter mPresenter;
    private CurrentUserSharedPreferences mPreferences;

    private CreateAndSharePdf mCreateAndSharePdf;
    private EstablishmentSetting mEstablishmentSetting;
    private Transaction mTransaction;

    /**
     * Notifies the owner when this fragment resolves the order's client, so that other views can
     * show it.
     */
    public interface ClientLoadCallback {
        void onLoaded(Client client);
    }

    public static VehicleOffEstablishmentFragment newInstance() {
        return new VehicleOffEstablishmentFragment();
    }

    /**
     * startServiceOrderState runs before the form helper and preferences are created, so it relies
     * only on the presenter and the callback, which must be set by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        startServiceOrderState();

        mPaymentMethodName = "";
        mFormHelper = new FormHelper();
        mPreferences = ((BaseActivity) getActivity()).getUserPreferences();

        mCreateAndSharePdf = new CreateAndSharePdf(getContext());
        mEstablishmentSetting = ((BaseActivity) getActivity()).getSettingsHelper().getState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity or a presenter the views are left unbound and without listeners.
        if (getActivity() == null || mPresenter == null)
            return;
        // Turns on CHANGING animations so that opening and closing the info panel also animates
        // the parent layout's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final LayoutTransition transition = mMainContainer.getLayoutTransition();
            if (transition != null) {
                transition.enableTransitionType(LayoutTransition.CHANGING);
            }
        }
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list; bindData fills it later from the order's services.
        mAdapter = new ServiceAdapter(new ArrayList<>(), R.layout.row_service_vehicle_off_establishment, true);
        mRecyclerView.setAdapter(mAdapter);

        List<PaymentMethod> paymentMethods = mPresenter.fetchPaymentMethods();
        setupSpinner(mPaymentType, paymentMethods);

        // A " -- " entry goes at index 0, so the covenant spinner has a choice that matches no
        // covenant; with no covenants, the spinner and its title are hidden.
        List<String> covenants = mPresenter.fetchCovenants();
        if (!covenants.isEmpty()) {
            covenants.add(0, " -- ");
            setupSpinner(mCovenant, covenants);
        } else {
            mTitleCovenant.setVisibility(View.GONE);
            mCovenant.setVisibility(View.GONE);
        }
        // Clears focus first so that an open text field doesn't keep the keyboard up, then flips
        // the panel and rotates the arrow to match.
        mBtnInfo.setOnClickListener(v -> {
            getActivity().getWindow().getDecorView().clearFocus();
            final boolean openContainer = mInfoContainer.getVisibility() != View.VISIBLE;
            loadAnimation(openContainer);
            mInfoContainer.setVisibility(openContainer ? View.VISIBLE : View.GONE);
        });
        // Setting the adapter and bindData's setSelection also fire this listener. The first call
        // only records the name, because mPaymentMethodName starts empty. Any later change asks
        // for confirmation.
        mPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                PaymentMethod paymentMethod = (PaymentMethod) adapterView.getSelectedItem();
                String paymentMethodName = paymentMethod.getPaymentMethodName();
                if (mPaymentMethodName.isEmpty()) {
                    mPaymentMethodName = paymentMethod.getPaymentMethodName();
                } else {
                    createDialogToChangePaymentType(paymentMethod, paymentMethodName);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hides the WhatsApp receipt action when either build flavor reports "bitech"; in every other
     * case it stays visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isEnabled = true;
        if ("bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor())) {
            isEnabled = false;
        }
        menu.findItem(R.id.action_send_receipt_by_whatsapp).setVisible(isEnabled);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_vehicle_off_establishment, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_email:
                createDialogToSendEmail();
                return true;

            // The client's name and document stay empty when the order has no client. An RPS is
            // attached only when the order's transaction has a non-zero RPS number.
            case R.id.action_print_service_order:
                String printerType = mPreferences.getPrinterSharedPreferences().getPrinterType();
                final String paymentMethod = getPaymentMethodName();
                String clientName = "";
                String clientCpfValue = "";

                Client client = mPresenter.fetchClientById(mNewServiceOrder.getClientId());
                if (client != null) {
                    clientName = client.getName();
                    clientCpfValue = client.getDocumentId();
                }

                Rps rps = null;
                try {
                    // A null transaction id is turned into an empty string before lookup; any
                    // lookup failure is logged and the receipt prints without an RPS.
                    String transactionId = "";
                    if (mNewServiceOrder.getTransactionId() != null) {
                        transactionId = mNewServiceOrder.getTransactionId();
                    }
                    Transaction transaction = mPresenter.fetchTransactionById(transactionId);
                    if (transaction != null && transaction.getRpsNumber() != 0) {
                        rps = new Rps(transaction.getRpsSeries(),
                                transaction.getRpsNumber());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The printer type saved in preferences decides the output: plain-text printers go
                // through print, and all others go through printData.
                if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                    mPresenter.print(mNewServiceOrder, paymentMethod, rps,
                            clientName, clientCpfValue);
                } else {
                    mPresenter.printData(mNewServiceOrder, paymentMethod, rps,
                            clientName, clientCpfValue);
                }
                return true;

            case R.id.action_send_receipt_by_whatsapp:
                // Sharing a PDF receipt needs a client; if there is none, the pager moves to its
                // second page and an error snackbar asks for one.
                if (mClient != null) {
                    generatePdf();
                } else {
                    ((VehicleOffEstablishmentActivity) getActivity()).mViewPager.setCurrentItem(1);
                    showSnackbar(mCoordinatorLayout, getString(R.string.message_necessary_client), 0, R.drawable.snackbar_background_error,
                            android.R.color.white);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are refreshed on every start, so that a client created on another screen shows
        // up when the user returns.
        reloadServiceOrderState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes are saved before the presenter's subscriptions are dropped.
        saveServiceOrderState();
        mPresenter.clearSubscriptions();
    }

    @Override
    protected int getFragmentLayout () {
        return R.layout.fragment_vehicle_off_establishment;
    }

    @Override
    public void setPresenter (VehicleOffEstablishmentContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress (boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty or null message falls back to the generic error text.
     */
    @Override
    public void showErrorMessage (String message) {
        showSnackbar(mCoordinatorLayout, TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message,
                0, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showSuccessMessage (String message) {
        // An empty or null message falls back to the "receipt sent" text.
        showSnackbar(mCoordinatorLayout,
                TextUtils.isEmpty(message) ? getString(R.string.receipt_sended_success) : message,
                0, R.drawable.snackbar_background_success, android.R.color.white);
    }

    /**
     * Rotates the arrow down when the panel opens and up when it closes.
     */
    private void loadAnimation (boolean isExpanded) {
        mImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                isExpanded ? R.anim.rotate_down : R.anim.rotate_up));
    }

    /**
     * Reads the spinner's current item, which can differ from mPaymentMethodName while a change is
     * still waiting for confirmation.
     */
    public String getPaymentMethodName () {
        return ((PaymentMethod) mPaymentType.getSelectedItem()).getPaymentMethodName();
    }

    void setClientLoadCallback (ClientLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * Uses the last confirmed payment name and the transaction loaded in startServiceOrderState,
     * not the spinner's live selection.
     */
    public void generatePdf() {
        if (getActivity() == null) { return; }

        mCreateAndSharePdf.setupPdf(mClient,
                mNewServiceOrder, null, mTransaction,
                mPaymentMethodName,
                mPreferences.getCurrentEstablishment().getEstablishmentName(),
                mPreferences, mEstablishmentSetting);
    }

    /**
     * Adds the order's vehicle to the client unless a vehicle with the same trimmed plate is
     * already there, comparing without case: plate "abc1234 " matches a stored "ABC1234" and
     * returns early. A new vehicle gets a trimmed model and color, or empty strings when these are
     * empty. The whole list is stored on the client as Gson JSON. Only when the client update
     * reports more than zero rows is the order linked to the client and saved.
     */
    public void bindVehicleToClient(Client client) throws Exception {
        List<Vehicle> vehicleList = client.getVehiclesList();
        String plate = mNewServiceOrder.getPlate().trim();

        for (Vehicle v : vehicleList) {
            if (v.getPlate().equalsIgnoreCase(plate))
                return;
        }

        String model = !TextUtils.isEmpty(mNewServiceOrder.getVehicleModel()) ?
                mNewServiceOrder.getVehicleModel().trim() : "";
        String color = !TextUtils.isEmpty(mNewServiceOrder.getVehicleColor()) ?
                mNewServiceOrder.getVehicleColor().trim() : "";

        Vehicle vehicle = new Vehicle(plate, model, color);
        vehicleList.add(vehicle);
        String vehicles = new Gson().toJson(vehicleList);

        client.setVehicles(vehicles);
        int updateClient = mPresenter.updateClient(client);
        if (updateClient > 0) {
            Log.d("TAG", "CLIENT SAVED WITH SUCCESS!");
            mNewServiceOrder.setClientId(client.getClientId());
            mPresenter.updateServiceOrder(mNewServiceOrder);
        }
    }

    /**
     * Fills every view from the order and locks the controls that must not change here.
     */
    private void bindData(ServiceOrder serviceOrder) {
        if (getActivity() == null) { return; }

        showProgress(false);
        String fieldPlate = serviceOrder.getPlate();
        String model = serviceOrder.getVehicleModel() != null ? serviceOrder.getVehicleModel().trim() : "";
        String color = serviceOrder.getVehicleColor() != null ? serviceOrder.getVehicleColor().trim() : "";

        // Builds the header text: plate "ABC1234" with model "M" and no color gives "ABC1234 - M";
        // with color "C" and no model it gives "ABC1234 - C"; with both it gives "ABC1234 - M /
        // C".
        if (!TextUtils.isEmpty(model) && TextUtils.isEmpty(color)) {
            fieldPlate = fieldPlate + " - " + model;
        } else if (TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
            fieldPlate = fieldPlate + " - " + color;
        } else if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
            fieldPlate = fieldPlate + " - " + model + " / " + color;
        }

        mBtnInfo.setText(fieldPlate);
        mServiceOrderCode.setText(serviceOrder.getServiceOrderCode());
        mCardCode.setText(serviceOrder.getCardCode());

        // The services come from mNewServiceOrder rather than from the parameter, and are appended
        // to the adapter each time this runs.
        if (!mNewServiceOrder.getServicesList().isEmpty()) {
            mAdapter.addItems(mNewServiceOrder.getServicesList());
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.GONE);
        }

        // Services can't be added and the only-services option can't be changed from this screen.
        mAddService.setVisibility(View.GONE);
        mCheckOnlyServices.setVisibility(View.GONE);

        // An only-services order has no stay charge, so the stay title and amount are hidden.
        if (serviceOrder.isOnlyService()) {
            mPriceType.setText(R.string.vehicle_entry_only_services);
            hideViews(mTitleStayTime, mStayTimeAmount);
        } else {
            if (!TextUtils.isEmpty(serviceOrder.getTypePrice())) {
                mPriceType.setText(serviceOrder.getTypePrice());
            }
        }

        // Selects the spinner entry whose establishment payment method id matches the order; this
        // selection fires the payment listener, which records the name.
        int paymentMethodId = mPresenter.fetchPaymentMethodId(serviceOrder);
        for (int i = 0; i < mPaymentType.getCount(); i++) {
            if (((PaymentMethod) mPaymentType.getAdapter().getItem(i)).getEstablishmentPaymentMethodId() == paymentMethodId) {
                mPaymentType.setSelection(i);
                break;
            }
        }

        // The covenant is matched by its text against the order's price type, then locked. When
        // nothing matches, the spinner stays on the " -- " entry.
        if (mCovenant.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mCovenant.getCount(); i++) {
                if (((String) mCovenant.getAdapter().getItem(i)).equals(serviceOrder.getTypePrice())) {
                    mCovenant.setSelection(i);
                    break;
                }
            }
            mCovenant.setEnabled(false);
        }

        EnumOperationSituation operationSituation = serviceOrder.getSituationEnum();
        if (operationSituation != null) {
            mSituation.setText(operationSituation.getDescription());
        }

        // A changed order shows "changed" instead of its situation description.
        if (serviceOrder.isChanged()) {
            mSituation.setText(R.string.changed);
        }

        mContract.setText(serviceOrder.getContractEnum().getDescription());

        Observation observation = mFormHelper.getFormJson(serviceOrder.getObservations());
        if (observation != null) {
            mObservation.setText(observation.getObservation());

            // When both are present, the price-change reason takes precedence over the edit
            // reason; the field is shown read-only.
            if (!TextUtils.isEmpty(observation.getChangePriceObservation()) || !TextUtils.isEmpty(observation.getEditObservation())) {
                mEditObservation.setText(
                        getString(R.string.title_reason_for_change,
                                !TextUtils.isEmpty(observation.getChangePriceObservation()) ?
                                        observation.getChangePriceObservation() :
                                        observation.getEditObservation())
                );
                mEditObservation.setVisibility(View.VISIBLE);
                mEditObservation.setEnabled(false);
            }
        }

        mTitleExit.setText(R.string.vehicle_to_receive_exit_label);

        // Both timestamps are parsed with the storage formatter and displayed with the Brazilian
        // formatter; a null or badly formatted value throws, and reloadServiceOrderState catches
        // it and closes the activity.
        DateTime dateTime = DateTime.parse(serviceOrder.getEntryDateTime(),
                DateTimeUtil.getDateTimeFormatter());
        mInitialDate.setText(dateTime.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        dateTime = DateTime.parse(serviceOrder.getExitDateTime(), DateTimeUtil.getDateTimeFormatter());
        mFinalDate.setText(dateTime.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        String amountFormatted = getDoubleValueFormatted(serviceOrder.getAmount());
        mStayTimeAmount.setText(amountFormatted);

        // Total is the stay amount plus the services amount, for example 10.0 + 5.5 giving
        // "R$15,50", wrapped in the "price changed" text when the order was changed.
        double totalAmount = serviceOrder.getAmount() + serviceOrder.getAmountServices();
        amountFormatted = getDoubleValueFormatted(totalAmount);
        mTotalAmount.setText(
                serviceOrder.isChanged() ?
                        getString(R.string.price_changed, amountFormatted) :
                        amountFormatted
        );
    }

    /**
     * Asks before changing the payment method; the dialog can't be dismissed by tapping outside,
     * so one of the two buttons must be pressed.
     */
    private void createDialogToChangePaymentType(PaymentMethod pm, String paymentName) {
        if (getActivity() == null) {
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_change_payment_title))
                .content(getString(R.string.dialog_change_payment_content, paymentName))
                .negativeText(getString(R.string.confirmation_no))
                .positiveText(getString(R.string.confirmation_yes))
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    try {
                        // The name is accepted before the presenter call, so it stays the new
                        // value even if the update throws; the exception is only logged.
                        mPaymentMethodName = paymentName;
                        int updatePaymentType = mPresenter.changePaymentType(mNewServiceOrder, pm);
                        if (updatePaymentType > 0) {
                            Log.d("TAG", "TIPO DE PAGAMENTO ALTERADO COM SUCESSO: " + updatePaymentType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    // Goes back to the previous method. Clearing the name first lets the listener
                    // fired by setSelection record it again without another dialog. Example: "A"
                    // is stored and the user picks "B", then answers No; the loop finds "A",
                    // clears the name and selects it, and the listener records "A".
                    for (int i = 0; i < mPaymentType.getAdapter().getCount(); i++) {
                        if (((PaymentMethod) mPaymentType.getAdapter().getItem(i)).getPaymentMethodName().equals(mPaymentMethodName)) {
                            mPaymentMethodName = "";
                            mPaymentType.setSelection(i);
                            break;
                        }
                    }
                }).build().show();
    }

    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when detached; otherwise it shows each item's toString in the standard spinner
     * layouts.
     */
    private void setupSpinner(Spinner spinner, List<?> list) {
        if (getActivity() == null) {
            return;
        }
        ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setClient(Client client) {
        mClient = client;
    }

    /**
     * Loads the order named by the "EXTRA_SERVICE_ORDER_ID" argument. Missing arguments, an empty
     * id or any exception during loading show an error toast and close the activity.
     */
    @SuppressWarnings("ConstantConditions")
    private void startServiceOrderState() {
        if (getActivity() == null) {
            return;
        }
        if (getArguments() != null) {
            String serviceOrderId = getArguments().getString("EXTRA_SERVICE_ORDER_ID");
            if (!TextUtils.isEmpty(serviceOrderId)) {
                try {
                    mOldServiceOrder = mPresenter.fetchServiceOrderById(serviceOrderId);
                    // Works on a clone, so mOldServiceOrder stays the baseline for the change
                    // check in saveServiceOrderState.
                    mNewServiceOrder = (ServiceOrder) mOldServiceOrder.clone();
                    String clientId = mNewServiceOrder.getClientId();
                    if (!TextUtils.isEmpty(clientId)) {
                        mClient = mPresenter.fetchClientById(clientId);
                        // A null callback throws here; the exception is caught below and closes
                        // the activity.
                        mCallback.onLoaded(mClient);
                    }
                    mTransaction = mPresenter.fetchTransactionById(mNewServiceOrder.getTransactionId());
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

    /**
     * Binds the order and then handles a client that another screen flagged in preferences as just
     * created.
     */
    private void reloadServiceOrderState() {
        if (getActivity() == null) {
            return;
        }
        try {
            if (mNewServiceOrder != null) {
                bindData(mNewServiceOrder);

                bindData(mNewServiceOrder);

                // update client's tab
                if (mPreferences.thereIsClientCreated()) {
                    String clientId = mPreferences.getCurrentClientId();
                    Client client = mPresenter.fetchClientById(clientId);
                    if (client != null) {
                        mNewServiceOrder.setClientId(clientId);
                        if (mPreferences.thereIsClientCreatedWithVehicle()) {
                            try {
                                bindVehicleToClient(client);
                            } catch (Exception e) {
                            }
                        }
                        mClient = client;
                        mCallback.onLoaded(client);
                    }
                    // The success snackbar appears whenever the flag is set, even if the client
                    // lookup returned null.
                    if (!mIsBindClient) {
                        showSnackbar(mCoordinatorLayout,
                                getString(R.string.client_save_success),
                                0, R.drawable.snackbar_background_success,
                                android.R.color.white);
                    } else {
                        showSnackbar(mCoordinatorLayout,
                                getString(R.string.client_bind_success),
                                0, R.drawable.snackbar_background_success,
                                android.R.color.white);
                    }
                    // Clears both the bind flag and the preference, so the message and linking
                    // happen only once per created client.
                    mIsBindClient = false;
                    mPreferences.setClientCreated(null, 0);
                }
            } else {
                GeneralMessages.displayToast(getString(R.string.service_order_could_not_retreive_error), getContext());
                getActivity().finish();
            }
        } catch (Exception e) {
            GeneralMessages.displayToast(getString(R.string.service_order_could_not_retreive_error), getContext());
            getActivity().finish();
        }
    }

    /**
     * Saves only when the observation text differs from the saved one, or when a non-empty client
     * id differs from the saved one. For example, typing a new note or attaching a client makes
     * one update, and an unchanged stop makes none.
     */
    private void saveServiceOrderState() {
        if (mOldServiceOrder == null || mNewServiceOrder == null) {
            return;
        }
        String observationValue = mObservation.getCustomText();
        boolean toUpdate = false;
        // A null custom text is never treated as a change; the new text is written into the
        // observation object and stored back as its string form.
        if (observationValue != null && !observationValue.equals(mOldServiceOrder.getObservationsObject().getObservation())) {
            toUpdate = true;
            Observation observation = mNewServiceOrder.getObservationsObject();
            observation.setObservation(observationValue);
            mNewServiceOrder.setObservations(observation.toString());
        }
        if (!TextUtils.isEmpty(mNewServiceOrder.getClientId()) && !mNewServiceOrder.getClientId().equals(mOldServiceOrder.getClientId())) {
            toUpdate = true;
        }
        if (toUpdate) {
            try {
                mPresenter.updateServiceOrder(mNewServiceOrder);
                // Refreshing the snapshot after a successful update stops the next onStop from
                // saving the same change twice; if the update throws, the snapshot is kept, so the
                // change is tried again on the next stop.
                mOldServiceOrder = (ServiceOrder) mNewServiceOrder.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats with two decimals in the pt-BR locale, which uses a comma and no grouping: 1234.5
     * becomes "R$1234,50".
     */
    private String getDoubleValueFormatted(double amount) {
        StringBuilder value = new StringBuilder();
        value.append("R$");
        value.append(String.format(new Locale("pt", "BR"), "%.2f", amount));
        return value.toString();
    }

    /**
     * Returns silently when there is no network. The input is pre-filled with the client's email,
     * or left empty with no client. A valid address sends the receipt with the current user and
     * establishment ids; an invalid one shows a format error toast.
     */
    private void createDialogToSendEmail() {
        if (!NetworkAvailability.isNetworkAvailable(getContext())) {
            return;
        }
        String clientEmail = mClient != null ? mClient.getEmail() : "";
        new MaterialDialog.Builder(getContext())
            .title(getString(R.string.dialog_send_email_title))
            .content(getString(R.string.dialog_send_email_content))
            .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            .negativeText(getString(R.string.confirmation_cancel))
            .positiveText(getString(R.string.confirmation_send))
            .input(getString(R.string.dialog_receipt_email_input_hint), clientEmail,
                (dialog, input) -> {
                    String email = input.toString();
                    if (Validation.isEmail(email)) {
                        int userId = mPreferences.getCurrentUser().getUserId();
                        int establishmentId = mPreferences.getCurrentEstablishment().getEstablishmentId();
                        mPresenter.sendReceipt(mNewServiceOrder, mClient, email, userId, establishmentId);
                    } else {
                        GeneralMessages.displayToast(getString(R.string.email_format_error), getContext());
                    }
                }).show();
    }

}
