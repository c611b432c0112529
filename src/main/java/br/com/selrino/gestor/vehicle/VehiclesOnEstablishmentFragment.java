/*
 * Screen listing vehicles with pending service orders. onViewCreated sets up the RecyclerView and
 * adapter, loads data through the presenter, and subscribes to the vehicle-change observer so
 * every change reloads the list; onDestroyView unsubscribes. Tapping a card opens the order's
 * detail activity, but only when the cashier permission check passes. Tapping the printer icon
 * first asks for confirmation. It then gathers the client name and, for prepaid orders, the
 * payment method name, and prints as text or data according to the printer preference.
 */
package br.com.selrino.gestor.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.enums.EnumModality;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.observers.VehicleChangeObserver;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ClosedCashierListener;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentFragment;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class VehiclesOnEstablishmentFragment extends BaseFragment implements VehiclesOnEstablishmentAdapter.OnItemClickListener, VehiclesOnEstablishmentContract.View, VehicleChangeObserver {

    /**
     * Taken from the activity's main content and used as the anchor for every snackbar shown by
     * this screen.
     */
    private CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.recyclerViewVehicles)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.emptyView)
    protected View mEmptyView;

    private VehiclesOnEstablishmentAdapter mAdapter;
    /**
     * Set through setPresenter by the presenter's constructor, which therefore has to run before
     * onViewCreated.
     */
    private VehiclesOnEstablishmentContract.Presenter mPresenter;

    private CurrentUserSharedPreferences mUserPreferences;

    public static VehiclesOnEstablishmentFragment newInstance() {
        return new VehiclesOnEstablishmentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Everything below needs both of these; returning early leaves the adapter, list setup and
        // observer registration undone.
        if (getActivity() == null || this.mPresenter == null) {
            return;
        }
        //GET CURRENT USER PREFERENCES
        mUserPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        //ASSIGN MAIN CONTENT TO SHOW SNACKBAR
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        //RECYCLER VIEW
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        //ADAPTER
        mAdapter = new VehiclesOnEstablishmentAdapter(getContext(), new ArrayList<>(), this);
        mRecyclerView.setAdapter(mAdapter);
        //START
        mPresenter.start();

        // Registered after the first load; every later change notification reloads through
        // onVehicleChange.
        VehicleOnEstablishmentFragment.getVehicleObserversHandler().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the addObserver call in onViewCreated, so the handler stops calling into this
        // fragment once its views are gone.
        VehicleOnEstablishmentFragment.getVehicleObserversHandler().removeObserver(this);
    }

    // PRESENTER
    @Override
    public void setPresenter(VehiclesOnEstablishmentContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    // ITEM CLICKED
    @Override
    public void onItemClick(View view, ServiceOrder vehicle) {
        //CHECK IF CASHIER IS OPENED
        if (mUserPreferences.checkCashierPermission()) {
            //CHECK IF SERVICE ORDER ID EXISTS
            if (!TextUtils.isEmpty(vehicle.getServiceOrderId())) {
                //NAVIGATE TO ON ESTABLISHMENT
                Intent intent = new Intent(getActivity(), VehicleOnEstablishmentActivity.class);
                // The detail activity receives only the order id, and it must read it under this
                // same key.
                intent.putExtra("EXTRA_SERVICE_ORDER_ID", vehicle.getServiceOrderId());
                startActivity(intent);
            } else {
                //ERROR MESSAGE
                String serviceOrderNotFound = getString(R.string.service_order_could_not_retreive_error);
                showErrorMessage(serviceOrderNotFound);
            }
        } else {
            //MENSAGEM DE CAIXA FECHADO
            String cashierError = getString(R.string.cashier_permission_error);
            String open = "ABRIR";
            showErrorMessageWithAction(cashierError, open, new ClosedCashierListener(getActivity(), true));
        }
    }

    @Override
    public void onItemClickView(View view, ServiceOrder vehicle) {
        createDialogToPrint(vehicle);
    }

    // PUBLIC METHODS
    @Override
    public void showProgress(boolean active) {
        mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView(boolean active) {
        mEmptyView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addItems(List<ServiceOrder> vehicles) {
        mAdapter.addItems(vehicles);
    }

    /**
     * Reloading through start repeats the full query and replaces the adapter's contents.
     */
    @Override
    public void onVehicleChange() {
        //REATUALIZA VEÍCULOS COM ORDEM DE SERVIÇO PENDENTE
        mPresenter.start();
    }


    // PRIVATE METHODS
    private void createDialogToPrint(ServiceOrder serviceOrder) {
        // The dialog and the preference lookup need the activity, so nothing happens while the
        // fragment is detached.
        if (getActivity() == null) {
            return;
        }

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_print_service_order_title)
                .content(R.string.dialog_print_service_order_content)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onPositive((dialog1, which) -> {
                    dialog1.dismiss();

                    // The printer type is read when the user confirms, so a preference change
                    // applies to the next print.
                    String typePrinter = ((BaseActivity) getActivity()).getUserPreferences().getPrinterSharedPreferences().getPrinterType();
                    // The client lookup is keyed by the order's plate value.
                    Client client = mPresenter.searchClientById(serviceOrder.getPlate());

                    // A missing client yields an empty name instead of null.
                    String clientName = (client != null) ? client.getName() : "";

                    // This stays empty for orders that are not prepaid or whose lookup fails; the
                    // presenter then prints the entry layout without a payment method.
                    String paymentMethodName = "";

                    // IS PREPAID ?
                    boolean isPrepaid = serviceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue();
                    if (isPrepaid) {
                        try {
                            Transaction transaction = mPresenter.fetchTransactionById(serviceOrder.getTransactionId());

                            if (transaction != null) {
                                PaymentMethod paymentMethod = mPresenter.fetchPaymentMethodById(transaction.getPaymentMethodId());
                                paymentMethodName = paymentMethod.getPaymentMethodName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // PRINT
                    if (typePrinter.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                        // PRINT TEXT
                        mPresenter.print(serviceOrder, clientName, paymentMethodName);
                    } else {
                        // PRINT DATA
                        mPresenter.printData(serviceOrder, clientName, paymentMethodName);
                    }
                });
        dialog.show();
    }

    // SHOW MESSAGES
    private void showErrorMessage(String message) {
        // Shows the snackbar with an error background and white text over mCoordinatorLayout;
        // showErrorMessageWithAction does the same and adds an action.
        showSnackbar(mCoordinatorLayout, message, 0, R.drawable.snackbar_background_error, android.R.color.white);
    }

    private void showErrorMessageWithAction(String message, String actionText, View.OnClickListener listener) {
        showSnackbarWithAction(mCoordinatorLayout, message, 0, R.drawable.snackbar_background_error, android.R.color.white, actionText, listener);
    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_vehicles_on_establishment;
    }
}
