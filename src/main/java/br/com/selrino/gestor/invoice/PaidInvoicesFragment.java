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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.invoice.lastpaid.LastPaidInvoiceActivity;
import br.com.selrino.gestor.model.single.ClientInvoice;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing the paid invoices, with the record count. The search item of the activity's menu
 * filters the list by name or plate, and a tap opens the paid invoice.
 */
public class PaidInvoicesFragment extends BaseFragment implements PaidInvoicesContract.View, InvoicesAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    @BindView(R.id.recyclerViewPaidInvoices)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.totalRecords)
    protected TextView mTotalRecords;
    @BindView(R.id.emptyView)
    protected View mEmptyView;

    private InvoicesAdapter mAdapter;
    private PaidInvoicesContract.Presenter mPresenter;

    public static PaidInvoicesFragment newInstance() {
        return new PaidInvoicesFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must be attached through setPresenter before the view is created.
        // Otherwise nothing is initialised and start is never called.
        if (getActivity() == null || mPresenter == null) {
            return;
        }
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
    public void setPresenter(PaidInvoicesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    // ITEM CLICKED
    @Override
    public void onItemClick(View v, ClientInvoice invoice) {
        Intent intent = new Intent(getActivity(), LastPaidInvoiceActivity.class);
        intent.putExtra(LastPaidInvoiceActivity.EXTRA_LAST_PAID_INVOICE, invoice.getInvoice());
        startActivity(intent);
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
        return R.layout.fragment_paid_invoices;
    }
}
