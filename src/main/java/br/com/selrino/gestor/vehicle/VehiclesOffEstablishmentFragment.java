package br.com.selrino.gestor.vehicle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.vehicle.offestablishment.VehicleOffEstablishmentActivity;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the service orders of vehicles that have left and handles the row and printer clicks from
 * the adapter.
 */
public class VehiclesOffEstablishmentFragment extends BaseFragment implements VehiclesOffEstablishmentAdapter.OnItemClickListener, VehiclesOffEstablishmentContract.View {

    @BindView(R.id.recyclerViewVehicles) protected RecyclerView mRecyclerView;
    @BindView(R.id.records) protected TextView mRecords;
    @BindView(R.id.totalRecords) protected TextView mTotalRecords;
    @BindView(R.id.loadingProgress) protected ProgressBar mProgressBar;
    @BindView(R.id.cardView) protected MaterialCardView mCardView;
    @BindView(R.id.emptyView) protected View mEmptyView;
    @BindView(R.id.header) protected ConstraintLayout mConstraintLayout;

    private VehiclesOffEstablishmentContract.Presenter mPresenter;
    private VehiclesOffEstablishmentAdapter mAdapter;
    private boolean mIsShown;

    private CoordinatorLayout mCoordinatorLayout;

    public static VehiclesOffEstablishmentFragment newInstance() {
        return new VehiclesOffEstablishmentFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_vehicles_off_establishment;
    }

    /**
     * Sets up the list of vehicles and starts the presenter once the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setPresenter must run before the view is created. Otherwise the list is not set up and
        // the presenter is not started.
        if (getActivity() == null || mPresenter == null) {
            return;
        }

        // The host activity's mainContent view anchors the snackbars.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);

        // Pre-Lollipop devices get adjusted paddings and a smaller header margin
        Resources resources = getResources();

        // From Lollipop on, only the top padding is replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int extraPadding = resources.getDimensionPixelSize(R.dimen.recycler_view_custom_padding_top);
            mRecyclerView.setPadding(
                    mRecyclerView.getPaddingLeft(),
                    extraPadding,
                    mRecyclerView.getPaddingRight(),
                    mRecyclerView.getPaddingBottom());
        } else {
            float density = resources.getDisplayMetrics().density;
            // Get the spacing we want between elevation shadow and card, convert to pixels
            int offset = (int) (3 * density + 0.5f);           // 3dp to px
            int leftExtraPadding = (int) (offset - (2 * density) + 0.5f); // 1dp to px

            mRecyclerView.setPadding(
                    mRecyclerView.getPaddingLeft() - leftExtraPadding,
                    resources.getDimensionPixelSize(R.dimen.recycler_view_custom_padding_top_two),
                    mRecyclerView.getPaddingRight() - offset,
                    mRecyclerView.getPaddingBottom() - offset);

            // The header's parent must use FrameLayout.LayoutParams, or the cast throws. The
            // margin is halved each time this runs.
            ViewGroup viewMarginTop = (ViewGroup) mConstraintLayout.getParent();

            if (viewMarginTop != null) {
                ((FrameLayout.LayoutParams) viewMarginTop.getLayoutParams()).topMargin /= 2;
            }
        }

        // Content changes do not resize the RecyclerView, so updates skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Must be a mutable list, because the adapter clears it and refills it.
        mAdapter = new VehiclesOffEstablishmentAdapter(getActivity(), new ArrayList<>(), this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleViewBehavior(recyclerView, dy);
            }
        });

        // Started last, because the presenter may call addItems, which needs the adapter.
        mPresenter.start();
    }

    /**
     * Sets the mPresenter for this View. Since Views have a reference to
     * their mPresenters, this is a good way to make the association.
     *
     * @param presenter VehiclesOffEstablishmentContract.Presenter.
     */
    @Override
    public void setPresenter(VehiclesOffEstablishmentContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Shows a progress bar while loading the service orders.
     *
     * @param show <code>true</code> To show the progress and vice versa to remove it.
     */
    @Override
    public void showProgress(boolean show) {
        mProgressBar.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows an empty view if there is no list items to trigger this event .
     *
     * @param show <code>true</code> To show the empty view and vice versa to remove it.
     */
    @Override
    public void showEmptyView(boolean show) {
        mEmptyView.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * Add list of items to the custom adapter and associate the data to
     * the views through the respective adapter.
     *
     * @param items List of service orders
     */
    @Override
    public void addItems(List<ServiceOrder> items) {
        mAdapter.addItems(items);
    }

    /**
     * Set the total records of the list.
     *
     * @param message The total formatted records message.
     */
    @Override
    public void setRecords(String message) {
        mTotalRecords.setText(message);
    }

    /**
     * Hides the Records card view.
     */
    @Override
    public void hideRecordsCard() {
        mCardView.setVisibility(View.GONE);
    }

    /**
     * Callback interface method used to handle the vehicle item click.
     *
     * @param v            The vehicle item clicked.
     * @param serviceOrder The true detail of the clicked item.
     */
    @Override
    public void onItemClick(View v, ServiceOrder serviceOrder) {
        // Canceled orders are not opened; a snackbar explains why.
        if (serviceOrder.isCanceled()) {
            showSnackbar(mCoordinatorLayout,
                    getString(R.string.service_order_canceled_message),
                    Snackbar.LENGTH_LONG,
                    R.drawable.snackbar_background_error,
                    android.R.color.white);
        } else {
            // Only the order id is passed, under the key "EXTRA_SERVICE_ORDER_ID".
            startActivity(new Intent(getActivity(), VehicleOffEstablishmentActivity.class)
                    .putExtra("EXTRA_SERVICE_ORDER_ID", serviceOrder.getServiceOrderId()));
        }
    }

    /**
     * Callback interface method used to handle the printer view click.
     *
     * @param v            The vehicle item clicked.
     * @param serviceOrder The true detail of the clicked item.
     */
    @Override
    public void onItemClickView(View v, ServiceOrder serviceOrder) {
        createDialogToPrintServiceOrder(serviceOrder);
    }

    /**
     * Shows a confirmation dialog to confirm whether the user should confirm or not the print
     * of the vehicle stay receipt.
     *
     * @param serviceOrder The true detail of the stay receipt.
     */
    private void createDialogToPrintServiceOrder(ServiceOrder serviceOrder){
        if (getActivity() == null) {
            return;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_print_service_order_title)
                .content(R.string.dialog_print_service_order_content)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();

                    // The host must be a BaseActivity, and the printer type must not be null for
                    // the check below.
                    String printerType = ((BaseActivity) getActivity()).getUserPreferences().getPrinterSharedPreferences().getPrinterType();

                    // A missing client prints with an empty name and document.
                    Client client = mPresenter.searchClientById(serviceOrder.getClientId());
                    String paymentType = "";
                    String clientName = client != null ? client.getName() : "";
                    String clientCpfCnpj = client != null ? client.getDocumentId() : "";
                    Rps rps = null;

                    try {
                        // A null transaction id is looked up as an empty string.
                        Transaction transaction = mPresenter.fetchTransactionById(serviceOrder.getTransactionId() != null ? serviceOrder.getTransactionId() : "");

                        if (transaction != null) {
                            // If the payment method lookup returns null, the exception is caught
                            // below. Printing continues with an empty payment type.
                            paymentType = mPresenter.fetchPaymentMethodById(transaction.getPaymentMethodId()).getPaymentMethodName();

                            // An RPS number of 0 means there is no RPS, and rps stays null.
                            if (transaction.getRpsNumber() != 0) {
                                rps = new Rps(transaction.getRpsSeries(), transaction.getRpsNumber());
                            }
                        }
                    } catch (Exception ignored) {
                        // Prints without payment details if the lookup fails
                    }

                    if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                        mPresenter.print(serviceOrder, paymentType, rps, clientName, clientCpfCnpj);
                    } else {
                        mPresenter.printData(serviceOrder, paymentType, rps, clientName, clientCpfCnpj);
                    }
                })
                .build()
                .show();
    }

    /**
     * Hides or shows the card view. This method need to call within a scroll event.
     *
     * @param recyclerView This parameter is obtained within a scroll event.
     * @param dy           This parameter is obtained within a scroll event.
     */
    private void handleViewBehavior(RecyclerView recyclerView, int dy) {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (lm != null) {
            int lastItem = lm.findLastVisibleItemPosition();

            // Scrolling down while a position beyond 3 is visible hides the card. Any upward
            // scroll, or a short list, shows it.
            if (lastItem > 3 && dy > 0) {
                hideView();
            } else {
                showView();
            }
        }
    }

    /**
     * Shows the card view with anmiation.
     */
    private void showView() {
        // The flag stops each scroll event from restarting the same animation.
        if (!mIsShown) {
            mIsShown = true;
        } else {
            return;
        }

        final int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        mCardView.animate()
                .setDuration(duration)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null)
                .start();
    }

    /**
     * Hides the card view with anmiation.
     */
    private void hideView() {
        if (mIsShown) {
            mIsShown = false;
        } else {
            return;
        }

        // Hiding uses the short duration and showing uses the medium one.
        final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Translating by -bottom moves the card's bottom edge to its parent's top, which takes it
        // fully out of view.
        mCardView.animate()
                .setDuration(duration)
                .translationY(-mCardView.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(null)
                .start();
    }
}
