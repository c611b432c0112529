/*
 * Shows the search box and the list of pending service orders that match it. The presenter is set
 * from outside before the view exists. When the view is created, the fragment runs one search with
 * the current text. After that, each keystroke restarts a one-second timer, and only the last
 * pending search runs. Results come back through setupVehicleList, which rebuilds the list.
 * Tapping an item opens that order when the user's cashier permission allows it. The item's
 * secondary view asks for confirmation and then prints the entry ticket through the presenter,
 * using the printer type saved in the user's preferences.
 */
package br.com.selrino.gestor.vehicle.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ClosedCashierListener;
import br.com.selrino.gestor.vehicle.VehiclesOnEstablishmentAdapter;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class VehicleSearchFragment extends BaseFragment implements TextWatcher,
        VehiclesOnEstablishmentAdapter.OnItemClickListener, VehicleSearchContract.View {

    /**
     * Delay in milliseconds between the last keystroke and the search, so typing pauses under 1000
     * ms never start a search.
     */
    private static final long ONE_SECOND = 1000L;
    private CurrentUserSharedPreferences mUserPreferences;
    private Context mContext;
    private Handler mQueryHandler;
    private Runnable mQueryTextRunnable;
    private CoordinatorLayout mCoordinatorLayout;
    private VehicleSearchContract.Presenter mPresenter;

    @BindView(R.id.descriptionEditText)
    protected EditText mSearchBox;
    @BindView(R.id.recyclerViewVehicles)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.emptyView)
    protected View mEmptyView;

    public VehicleSearchFragment() {
    }

    public static VehicleSearchFragment newInstance() {
        return new VehicleSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity or presenter, the preferences, context, handler and snackbar root
        // stay null. The null checks in onTextChanged and createDialogToPrint are there for that
        // case.
        if (getActivity() == null || mPresenter == null) {
            return;
        }

        mUserPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        mContext = getContext();
        // The handler is tied to the looper of the thread that runs onCreate, the main thread, so
        // the delayed search runs on the UI thread and may touch views.
        mQueryHandler = new Handler();
        // Snackbars are anchored to this layout in the activity, not to a view inside the
        // fragment.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_vehicle_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is filled with the current search text as soon as the views exist, before the
        // user types anything.
        mPresenter.start();
        setupViews();
        mPresenter.searchVehicles(mSearchBox.getText().toString());
    }

    private void setupViews() {
        mSearchBox.addTextChangedListener(this);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The spinner shows at once and is hidden only when the delayed search runs, so it stays
        // visible while keystrokes keep coming.
        showProgress(true);
        // Debounce the search until typing pauses
        if (mQueryHandler != null) {
            // Cancelling the last pending search keeps only the latest one. For example, keys at
            // 0, 300 and 600 ms lead to one search at 1600 ms.
            if (mQueryTextRunnable != null) {
                mQueryHandler.removeCallbacks(mQueryTextRunnable);
            }
            mQueryTextRunnable = () -> {
                mPresenter.searchVehicles(s.toString());
                showProgress(false);
            };
            mQueryHandler.postDelayed(mQueryTextRunnable, ONE_SECOND);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, ServiceOrder serviceOrder) {
        if (mUserPreferences.checkCashierPermission()) {
            // An order without an id cannot be opened, so an error is shown instead.
            if (TextUtils.isEmpty(serviceOrder.getServiceOrderId())) {
                showErrorMessage(getString(R.string.service_order_could_not_retreive_error));
            } else {
                Intent intent = new Intent(getActivity(), VehicleOnEstablishmentActivity.class);
                // The receiving activity must read the id under this same literal key.
                intent.putExtra("EXTRA_SERVICE_ORDER_ID",
                        serviceOrder.getServiceOrderId());
                startActivity(intent);
            }
        } else {
            // Without cashier permission, the snackbar offers an "ABRIR" action handled by
            // ClosedCashierListener.
            showErrorMessageWithAction(getString(R.string.cashier_permission_error), "ABRIR",
                    new ClosedCashierListener(getActivity(), false));
        }
    }

    @Override
    public void onItemClickView(View view, ServiceOrder serviceOrder) {
        createDialogToPrint(serviceOrder);
    }

    private void createDialogToPrint(ServiceOrder serviceOrder) {

        // mContext stays null when onCreate returned early, and the dialog builder needs a
        // context.
        if (mContext == null) {
            return;
        }

        new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_print_service_order_title)
                .content(R.string.dialog_print_service_order_content)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onPositive((v, which) -> mPresenter.print(serviceOrder,
                        mUserPreferences.getPrinterSharedPreferences().getPrinterType()))
                .show();
    }

    private void showErrorMessage(final String message) {
        showSnackbar(mCoordinatorLayout, message, Snackbar.LENGTH_LONG, R.drawable.snackbar_background_error,
                android.R.color.white);
    }

    private void showErrorMessageWithAction(final String message, final String actionName,
                                            final View.OnClickListener onClickListener) {
        showSnackbarWithAction(mCoordinatorLayout, message, Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_error, android.R.color.white, actionName, onClickListener);
    }

    @Override
    public void setupVehicleList(List<ServiceOrder> validatedServiceOrders) {
        // A new layout manager and adapter are installed for every result set, so the old list is
        // fully replaced rather than updated.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(new VehiclesOnEstablishmentAdapter(getContext(),
                validatedServiceOrders, this));

        // The empty view shows only when the search returned no orders; a non-empty result hides
        // it again.
        if (validatedServiceOrders.size() > 0) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
        }

    }

    @Override
    public void setPresenter(VehicleSearchContract.Presenter presenter) {
        // Called from the presenter's constructor. onCreate and onViewCreated depend on this field
        // already being set.
        mPresenter = presenter;
    }
}
