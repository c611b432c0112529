/*
 * Shows a bottom sheet listing the ways to add a new client, read from the array_new_client string
 * array; inside VehicleEntryActivity only the first entry is listed. Tapping the first entry opens
 * AddEditRotaryClientActivity for a result, any other entry opens AddEditRecurringClientActivity,
 * and the sheet then dismisses itself after the platform's long animation time. Showing and
 * dismissing both allow state loss, so neither throws when the host has already saved its state.
 */
package br.com.selrino.gestor.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.client.addeditrotary.AddEditRotaryClientActivity;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Request code sent with the rotary-client start; the recurring-client start asks for no
     * result.
     */
    private static final int REQUEST_CODE = 1;

    @BindView(R.id.recyclerViewBottomSheet)
    protected RecyclerView mRecyclerView;

    public static CustomBottomSheetFragment newInstance() {
        return new CustomBottomSheetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before mRecyclerView is used below, because binding is what assigns it.
        bindViews(view);

        // Tells RecyclerView that item changes do not change its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        final List<String> items = new ArrayList<>();
        final List<String> array = Arrays.asList(getResources().getStringArray(R.array.array_new_client));
        // Example: with a three-entry array, a VehicleEntryActivity host gets one row and any
        // other host gets all three. Position 0 is the first array entry in both cases, so the
        // click handler's position test holds either way.
        if(getActivity() instanceof VehicleEntryActivity) {
            items.add(array.get(0));
        } else {
            items.addAll(array);
        }

        final BottomSheetAdapter adapter = new BottomSheetAdapter(items, (view1, position) -> {
            // Stops the tapped row from taking further clicks during the delay before dismissal,
            // so repeated taps do not start the activity again.
            view1.setClickable(false);
            if(position == 0) {
                startActivityForResult(new Intent(getActivity(), AddEditRotaryClientActivity.class), REQUEST_CODE);
            } else {
                startActivity(new Intent(getActivity(), AddEditRecurringClientActivity.class));
            }
            final int duration = getResources().getInteger(android.R.integer.config_longAnimTime);
            // Dismissal is posted on the tapped view to run config_longAnimTime milliseconds
            // later; dismissAllowingStateLoss avoids an exception if state was saved in the
            // meantime.
            view1.postDelayed(this::dismissAllowingStateLoss, duration);
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag); // Add fragment
        transaction.commitAllowingStateLoss();
    }

    private void bindViews(@Nullable View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * Static, so it holds no reference to the fragment; clicks reach the fragment only through the
     * listener it is given. The items and listener are kept by reference.
     */
    public static class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ViewHolder> {

        private List<String> mItems;
        private OnItemClickListener mListener;

        /*package*/BottomSheetAdapter(List<String> items, OnItemClickListener onItemClickListener) {
            this.mItems = items;
            this.mListener = onItemClickListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.item_bottom_sheet, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        private void bindItemViewHolder(ViewHolder itemViewHolder, final int position) {
            final String item = mItems.get(position);
            itemViewHolder.mTitle.setText(item);
        }

        //region INTERNAL CLASS

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.text1)
            TextView mTitle;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @OnClick(R.id.container)
            public void onClick(final View view) {
                // Passes the row view and its current adapter position; the fragment's handler
                // maps the position to an activity.
                mListener.onItemClick(view, getAdapterPosition());
            }
        }

        //endregion

        //region INTERFACES
        public interface OnItemClickListener {
            void onItemClick(final View view, int position);
        }
        //endregion
    }
}
