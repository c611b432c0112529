package br.com.selrino.gestor.client.allclients;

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
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.client.ClientsAdapter;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every client so one can be picked to receive the vehicle being handled. The pick is
 * stored as a created client with vehicle and the screen closes; the screen that opened it then
 * binds the plate to that client when it resumes.
 */
public class AllClientsFragment extends BaseFragment implements AllClientsContract.View, ClientsAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    @BindView(R.id.recyclerViewAllClients)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.emptyView)
    protected View mEmptyView;

    private ClientsAdapter mAdapter;
    private AllClientsContract.Presenter mPresenter;

    public static AllClientsFragment newInstance() {
        return new AllClientsFragment();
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
        //START
        mPresenter.start();
    }

    /**
     * The activity inflates the menu with the search item, which filters the list.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(this);
    }

    // PRESENTER
    @Override
    public void setPresenter(AllClientsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    // ITEM CLICKED
    @Override
    public void onItemClick(View view, Client client) {
        if (getActivity() == null) return;
        ((BaseActivity) getActivity()).getUserPreferences()
                .setClientCreated(client.getClientId(), CurrentUserSharedPreferences.CLIENT_IS_CREATED_VEHICLE);
        getActivity().finish();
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
        return R.layout.fragment_all_clients;
    }
}
