package br.com.selrino.gestor.client.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.client.ClientsAdapter;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.model.Client;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing the recurring clients. The search item of the activity's menu filters the list by
 * name or plate, and a tap opens the client for editing.
 */
public class RecurringClientsFragment extends BaseFragment implements RecurringClientsContract.View, ClientsAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    @BindView(R.id.recyclerViewRecurringClients)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.emptyView)
    protected View mEmptyView;

    private ClientsAdapter mAdapter;
    private RecurringClientsContract.Presenter mPresenter;

    public static RecurringClientsFragment newInstance() {
        return new RecurringClientsFragment();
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
        mAdapter = new ClientsAdapter(getContext(), new ArrayList<>(), mEmptyView);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // The search item is hooked only once the adapter exists.
        setHasOptionsMenu(true);
    }

    /**
     * Loads the list each time the screen comes back, so a client saved in its form is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mPresenter.start();
        }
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
    public void setPresenter(RecurringClientsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    // ITEM CLICKED
    @Override
    public void onItemClick(View view, Client client) {
        Intent intent = new Intent(getActivity(), AddEditRecurringClientActivity.class);
        intent.putExtra("EXTRA_CLIENT", client);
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
    public void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addItems(List<Client> clients) {
        mAdapter.addItems(clients);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_recurring_clients;
    }
}
