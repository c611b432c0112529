/*
 * Shows service orders as cards, one per row. Each row holds the payment type, the list of
 * services, a formatted entry time, and a plate line that adds model and color. The adapter keeps
 * the caller's list reference and refills that same list in addItems. Taps on the card or on the
 * printer icon are passed by the holder to OnItemClickListener, along with the order at the tapped
 * position.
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
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.utils.DateTimeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import org.joda.time.DateTime;

public class VehiclesOnEstablishmentAdapter extends RecyclerView.Adapter<VehiclesOnEstablishmentAdapter.ViewHolder> {

    /**
     * The constructor stores the given list directly, so addItems clears and refills the caller's
     * own list object; this list must not be null, because getItemCount and binding dereference
     * it.
     */
    private List<ServiceOrder> mItems;
    private Context mContext;

    private VehiclesOnEstablishmentAdapter.OnItemClickListener mListener;

    public VehiclesOnEstablishmentAdapter(Context context, List<ServiceOrder> list, VehiclesOnEstablishmentAdapter.OnItemClickListener listener) {
        this.mContext = context;
        this.mItems = list;
        this.mListener = listener;
    }

    @Override
    public VehiclesOnEstablishmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vehicles_on_establishment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindVehicleViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    /**
     * Kept as a non-static inner class so the click handlers can read the enclosing adapter's
     * mItems and mListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.table)
        TextView mPaymentTypeTitle;
        @BindView(R.id.paymentType)
        TextView mPaymentType;
        @BindView(R.id.servicesTitle)
        TextView mServicesTitle;
        @BindView(R.id.services)
        TextView mServices;
        @BindView(R.id.plate)
        TextView mPlate;
        @BindView(R.id.initialDateTime)
        TextView mInitialDateTime;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.cardView)
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a holder is being removed or before layout catches up with
            // a data change; returning avoids calling mItems.get(-1).
            if (position == RecyclerView.NO_POSITION) return;
            // mListener must be non-null here, because the constructor accepts whatever it is
            // given.
            mListener.onItemClick(view, mItems.get(position));
        }

        @OnClick(R.id.printer)
        void onClickView(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            mListener.onItemClickView(view, mItems.get(position));
        }
    }

    // PRIVATE METHODS
    private void bindVehicleViewHolder(ViewHolder holder, int position) {
        ServiceOrder vehicle = mItems.get(position);

        //CHECK IF IS ONLY SERVICE OR CLIENT
        if (!vehicle.isOnlyService() && !TextUtils.isEmpty(vehicle.getTypePrice())) {
            holder.mPaymentTypeTitle.setVisibility(View.VISIBLE);
            holder.mPaymentType.setVisibility(View.VISIBLE);
            holder.mPaymentType.setText(vehicle.getTypePrice());
        } else {
            holder.mPaymentTypeTitle.setVisibility(View.GONE);
            holder.mPaymentType.setVisibility(View.GONE);
        }

        //GET SERVICES - IF EXISTS
        int servicesAmount = vehicle.getServicesList().size();
        String services = "";
        if (servicesAmount > 0) {
            for (Service item : vehicle.getServicesList()) {
                services += "- " + item.getDescription() + "\n";
            }
            //REMOVE LAST BREAKLINE
            services = services.substring(0, services.length() - 1);
            holder.mServices.setText(services);
            holder.mServices.setVisibility(View.VISIBLE);
            holder.mServicesTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mServices.setVisibility(View.GONE);
            holder.mServicesTitle.setVisibility(View.GONE);
        }

        //FORMAT DATE TIME
        String clearDateTime = DateTime.parse(vehicle.getEntryDateTime(), DateTimeUtil.getDateTimeFormatter()).toString(DateTimeUtil.getBrazilDateTimeFormatter()).trim();
        holder.mInitialDateTime.setText(clearDateTime);

        //MONTA PLACA
        String plate = vehicle.getPlate();
        String model = "";
        String color = "";
        // Null model or color becomes "", and trimming makes whitespace-only values count as
        // absent in the checks below.
        if (vehicle.getVehicleModel() != null) {
            model = vehicle.getVehicleModel().trim();
        }
        if (vehicle.getVehicleColor() != null) {
            color = vehicle.getVehicleColor().trim();
        }
        // Plate "ABC1D23" with model "Onix" and no color gives "ABC1D23 - Onix". Adding color
        // "Preto" gives "ABC1D23 - Onix / Preto". With neither, the plate stays bare.
        if (!TextUtils.isEmpty(model) && TextUtils.isEmpty(color))
            plate += " - " + model;
        else if (TextUtils.isEmpty(model) && !TextUtils.isEmpty(color))
            plate += " - " + color;
        else if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color))
            plate += " - " + model + " / " + color;
        holder.mPlate.setText(plate);
    }

    // PUBLIC METHODS
    public void addItems(List<ServiceOrder> vehicles) {
        mItems.clear();
        mItems.addAll(vehicles);
        // The whole content is replaced, so every visible row is rebound.
        notifyDataSetChanged();
    }

    // INTERFACE
    public interface OnItemClickListener {
        void onItemClick(View view, ServiceOrder vehicle);

        void onItemClickView(View view, ServiceOrder vehicle);
    }
}
