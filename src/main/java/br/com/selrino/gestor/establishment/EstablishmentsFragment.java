/*
 * Shows the establishments handed over in its arguments and lets the user pick one to open a
 * session. A tap shows progress, stores the establishment's address list as JSON on the entity and
 * asks the presenter to open a session for the current user at the current time; the presenter
 * answers through showProgress, the message methods or goToInitialActivity. On success it logs the
 * user in through shared preferences, stores the session and starts InitialActivity. onStop clears
 * the presenter's pending request, so no answer arrives after the screen leaves view.
 */
package br.com.selrino.gestor.establishment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EstablishmentsFragment extends BaseFragment implements EstablishmentsAdapter.OnItemClickListener,
        EstablishmentsContract.View {

    public static final String EXTRA_ESTABLISHMENTS = "EXTRA_ESTABLISHMENTS";

    @BindView(R.id.recyclerViewEstablishments)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;

    private EstablishmentsAdapter mAdapter;
    private CoordinatorLayout mCoordinatorLayout;
    private CurrentUserSharedPreferences mPreferences;

    private EstablishmentsContract.Presenter mPresenter;

    public static EstablishmentsFragment newInstance() {
        return new EstablishmentsFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_establishments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a host activity neither the snackbar anchor nor the user preferences can be
        // fetched, so setup stops here.
        if (getActivity() == null) return;
        // The snackbar anchor lives in the activity's layout, not in the fragment's own view.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        mPreferences = ((BaseActivity) getActivity()).getUserPreferences();

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm);

        // Starts empty; onStart fills it from the arguments, so the list is rebuilt from them each
        // time the screen starts again.
        mAdapter = new EstablishmentsAdapter(new ArrayList<Establishment>());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            List<Establishment> receivedEstablishments = getArguments().getParcelableArrayList(EXTRA_ESTABLISHMENTS);
            // With a missing or empty list the progress bar keeps the visibility the layout gives
            // it and nothing is shown.
            if (receivedEstablishments != null && !receivedEstablishments.isEmpty()) {
                showProgress(false);
                mAdapter.addItems(receivedEstablishments);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here means a session response arriving after the screen stops is never
        // delivered; the presenter also resets its in-progress guard and hides the progress bar.
        mPresenter.clearSubscriptions();
    }

    @Override
    public void setPresenter(EstablishmentsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress(boolean showProgress) {
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void goToInitialActivity(Session session, Integer status) {
        if (getActivity() == null) return;

        // Only the OPEN status leads anywhere; any other status is ignored.
        if (status.equals(EstablishmentsContract.Presenter.OPEN)) {
            User currentUser = mPreferences.getCurrentUser();
            // The session is stored only after the login in preferences succeeds; otherwise an
            // error dialog is shown and the user stays on this screen.
            if (mPreferences.login(currentUser)) {
                mPreferences.openSession(session);
                Intent mIntent = new Intent(getActivity(), InitialActivity.class);
                mIntent.putExtra("sync", true);
                startActivity(mIntent);
                // Finishing removes the picker from the back stack, so Back does not return to it.
                getActivity().finish();
            } else {
                GeneralMessages.errorDialog(getString(R.string.login_problem_error), getActivity());
            }
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // A null or empty message falls back to the generic error text; the presenter passes null
        // for failures that are not HTTP errors.
        showSnackbar(mCoordinatorLayout,
                TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message,
                Snackbar.LENGTH_SHORT, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showWarningMessage(String message) {
        showSnackbar(mCoordinatorLayout,
                TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message,
                Snackbar.LENGTH_SHORT, R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    @Override
    public void onItemClick(View v, Establishment entity) {
        showProgress(true);

        try {
            Gson gson = new Gson();
            // The address list is serialised onto the entity before it is sent and saved locally;
            // a serialisation failure is ignored and the entity keeps its previous addresses
            // value.
            entity.setAddresses(gson.toJson(entity.getAddressesList()));
        } catch (Exception ignored) {
        }

        // The timestamp is formatted with the shared date-time formatter, and the user id comes
        // from the user stored in preferences.
        mPresenter.openSession(entity, mPreferences.getCurrentUser().getUserId(),
                DateTimeUtil.getCurrentDateTime()
                        .toString(DateTimeUtil.getDateTimeFormatter()));
    }

}
