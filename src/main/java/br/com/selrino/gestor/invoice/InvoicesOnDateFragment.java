package br.com.selrino.gestor.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.invoice.payment.InvoicePaymentActivity;
import br.com.selrino.gestor.model.single.ClientInvoice;
import br.com.selrino.gestor.utils.ClosedCashierListener;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing the clients whose invoices are on date, with the record count. The search item of
 * the activity's menu filters the list by name or plate, and a tap opens the invoice payment when
 * the cashier is open.
 */
public class InvoicesOnDateFragment extends BaseFragment implements InvoicesOnDateContract.View, InvoicesAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    private CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.recyclerViewClientsOnDate)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.totalRecords)
    protected TextView mTotalRecords;
    @BindView(R.id.emptyView)
    protected View mEmptyView;

    private InvoicesAdapter mAdapter;
    private InvoicesOnDateContract.Presenter mPresenter;

    public static InvoicesOnDateFragment newInstance() {
        return new InvoicesOnDateFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must be attached through setPresenter before the view is created.
        // Otherwise nothing is initialised and start is never called.
        if (getActivity() == null || mPresenter == null) {
            return;
        }
        //ASSIGN MAIN CONTENT TO SHOW SNACKBAR
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        //RECYCLER VIEW
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        //ADAPTER
        mAdapter = new InvoicesAdapter(getContext(), new ArrayList<>(), mEmptyView, true);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // The search item is hooked only once the adapter exists.
        setHasOptionsMenu(true);
        //START
        mPresenter.start();
    }

    /**
     * The activity inflates the menu with the search item. Only the tab on screen gets this call,
     * so the search filters that tab's list.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(this);
    }

    // PRESENTER
    @Override
    public void setPresenter(InvoicesOnDateContract.Presenter presenter) {
        mPresenter = presenter;
    }

    // ITEM CLICKED
    @Override
    public void onItemClick(View v, ClientInvoice invoice) {
        //CHECK IF CASHIER IS OPENED
        if (((BaseActivity) getActivity()).getUserPreferences().checkCashierPermission()) {
            Intent intent = new Intent(getActivity(), InvoicePaymentActivity.class);
            intent.putExtra(InvoicePaymentActivity.EXTRA_INVOICE_ID, invoice.getInvoice().getInvoiceId());
            startActivity(intent);
        } else {
            // The snackbar action hands off to ClosedCashierListener, which opens the cashier.
            showSnackbarWithAction(mCoordinatorLayout, getString(R.string.cashier_permission_error), 0,
                    R.drawable.snackbar_background_error, android.R.color.white, "ABRIR",
                    new ClosedCashierListener(getActivity(), true));
        }
    }

    // SEARCH
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.getFilter().filter(newText);
        return true;
    }

    // PUBLIC METHODS
    @Override
    public void showProgress(boolean showProgress) {
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView(boolean showView) {
        mEmptyView.setVisibility(showView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addItems(List<ClientInvoice> items) {
        mAdapter.addItems(items);
        mTotalRecords.setText(String.valueOf(items.size()));
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_invoices_on_date;
    }
}
