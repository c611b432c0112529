/*
 * RecyclerView adapter that lists vehicles as one text line each: plate, model and colour, or only
 * the plate. Taps on a row are passed to the OnItemClickListener with that row's vehicle. addItems
 * replaces the backing list's contents and redraws every row.
 */
package br.com.selrino.gestor.vehicle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.Vehicle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

public class VehiclesClientAdapter extends RecyclerView.Adapter<VehiclesClientAdapter.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mListener;
    private List<Vehicle> mItems;

    public VehiclesClientAdapter(List<Vehicle> items, OnItemClickListener listener) {
        mItems = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here for the string lookups in bindVehicleViewHolder. Binding always follows
        // creation, so it is set by then.
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_vehicles, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindVehicleViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void bindVehicleViewHolder(ViewHolder holder, final int position) {
        Vehicle vehicle = mItems.get(position);

        String vehicleFeatures;
        // Model and colour must both be non-empty; otherwise only the plate is shown.
        if (!TextUtils.isEmpty(vehicle.getModel()) && !TextUtils.isEmpty(vehicle.getColor())) {
            vehicleFeatures = mContext.getString(R.string.vehicle_features, vehicle.getPlate(), vehicle.getModel(), vehicle.getColor());
        } else {
            vehicleFeatures = mContext.getString(R.string.vehicle_features_only_plate, vehicle.getPlate());
        }

        holder.mVehicleFeatures.setText(vehicleFeatures);
        // Hides the divider on the last row only. For 3 items, position 2 is GONE.
        holder.mDivider.setVisibility(position == mItems.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * mItems is the list given to the constructor, so the caller's list is changed too. Passing
     * that same list here would empty it before addAll.
     */
    public void addItems(List<Vehicle> vehicles) {
        mItems.clear();
        mItems.addAll(vehicles);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Vehicle vehicle);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvVehicleFeatures)
        TextView mVehicleFeatures;
        @BindView(R.id.divider)
        View mDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.mainContent)
        public void onClick(View view) {
            // NO_POSITION means the row was removed or its layout is pending, so the tap is
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Looks the vehicle up at click time, so a row reused for another item reports its
            // current vehicle.
            mListener.onItemClick(view, mItems.get(position));
        }

    }

}
