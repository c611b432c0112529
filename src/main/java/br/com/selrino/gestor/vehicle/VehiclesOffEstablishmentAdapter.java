/*
 * Shows a list of service orders as cards, one row per order, and reports taps on a card or on its
 * printer icon to a listener. The adapter keeps the list it was given and refills that same list
 * in addItems, so the list passed in must be mutable. Each bind formats the order's payment type,
 * services, exit time, total and plate, and hides the views whose data is absent. The inner
 * ViewHolder reads the adapter's list and listener through its current adapter position, so a tap
 * resolves to the order shown at that moment.
 */
package br.com.selrino.gestor.vehicle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import java.util.Locale;

import org.joda.time.DateTime;

public class VehiclesOffEstablishmentAdapter extends RecyclerView.Adapter<VehiclesOffEstablishmentAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference; addItems clears and refills this same list, and the view holders index
     * into it on click.
     */
    private List<ServiceOrder> mItems;
    private OnItemClickListener mListener;

    /**
     * A custom adapter for programmatically populate list items.
     *
     * @param context      Context class of current state of application.
     * @param items        List of items to displayed on the card view.
     * @param itemListener Interface of type on item click listener.
     */
    public VehiclesOffEstablishmentAdapter(Context context, List<ServiceOrder> items, OnItemClickListener itemListener) {
        mContext = context;
        mItems = items;
        mListener = itemListener;
    }

    @Override
    public VehiclesOffEstablishmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vehicles_off_establishment, parent, false);
        return new VehiclesOffEstablishmentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehiclesOffEstablishmentAdapter.ViewHolder holder, int position) {
        bindVehicleViewHolder(holder, position);
    }

    /**
     * Populates the Vehicles views with values from the data in the array list.
     */
    private void bindVehicleViewHolder(VehiclesOffEstablishmentAdapter.ViewHolder holder, int position) {
        ServiceOrder item = mItems.get(position);

        String paymentType = "";

        // Payment type shows only for orders that are not service-only and have a non-empty price
        // type; the else branch hides both views, which also resets a recycled row that showed
        // them before.
        if (!item.isOnlyService() && !TextUtils.isEmpty(item.getTypePrice())) {
            paymentType = item.getTypePrice();

            holder.mPaymentTypeTitle.setVisibility(View.VISIBLE);
            holder.mPaymentType.setVisibility(View.VISIBLE);
            holder.mPaymentType.setText(paymentType);
        } else {
            holder.mPaymentTypeTitle.setVisibility(View.GONE);
            holder.mPaymentType.setVisibility(View.GONE);
        }

        int numServices = item.getServicesList().size();
        if (numServices > 0) {
            String services = "";
            for (Service service : item.getServicesList()) {
                services += "- " + service.getDescription() + "\n";
            }
            // Drops the trailing newline, e.g. services "Wash" and "Wax" become "- Wash\n- Wax";
            // this runs only when numServices > 0, so the string is never empty here.
            services = services.substring(0, services.length() - 1);
            holder.mServices.setText(services);

            holder.mServices.setVisibility(View.VISIBLE);
            holder.mServicesTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mServices.setVisibility(View.GONE);
            holder.mServicesTitle.setVisibility(View.GONE);
        }

        // The stored exit time is parsed with the app's storage formatter and redisplayed with the
        // Brazilian formatter; a string that does not match throws while binding.
        DateTime exit = DateTime.parse(item.getExitDateTime(), DateTimeUtil.getDateTimeFormatter());
        holder.mExit.setText(exit.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        // The total is amount plus amountServices with two decimals in the device locale, e.g.
        // 10.5 + 5 gives "15.50", or "15,50" under a Portuguese locale.
        String amount = String
                .format(Locale.getDefault(), "%.2f", (item.getAmount() + item.getAmountServices()));

        String amountText;
        if (item.isCanceled()) {
            amountText = mContext.getString(R.string.service_order_canceled, amount);
            holder.mImageView.setVisibility(View.VISIBLE);
        } else {
            amountText = amount;
            holder.mImageView.setVisibility(View.GONE);
        }

        // A changed order replaces the text chosen above with the changed message, while the
        // canceled icon keeps the visibility already set; "R$ " is prefixed in every case.
        amountText = "R$ " + ((item.isChanged())
                ? mContext.getString(R.string.service_order_changed, amount)
                : amountText);

        holder.mAmount.setText(amountText);

        // Update the plate, model and color
        String plate = item.getPlate();
        // Null model or color becomes empty and both are trimmed, so blank values add no suffix to
        // the plate.
        String model = item.getVehicleModel() != null ? item.getVehicleModel().trim() : "";
        String color = item.getVehicleColor() != null ? item.getVehicleColor().trim() : "";

        // The plate gets " - model", " - color" or " - model / color", e.g. "ABC1234 - Sedan /
        // Red"; with both empty it is shown alone.
        if (!TextUtils.isEmpty(model) && TextUtils.isEmpty(color)) {
            plate += " - " + model;
        } else if (TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) {
            plate += " - " + color;
        } else if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)){
            plate += " - " + model + " / " + color;
        }

        holder.mPlate.setText(plate);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Replaces the whole data set in place and redraws every row; because the held list is cleared
     * first, items must be a different list from the one the adapter holds.
     */
    public void addItems(List<ServiceOrder> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * onItemClick is fired by the card and onItemClickView by the printer icon, each with the
     * order at the tapped position.
     */
    public interface OnItemClickListener {

        void onItemClick(View v, ServiceOrder serviceOrder);

        void onItemClickView(View v, ServiceOrder serviceOrder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.table) TextView mPaymentTypeTitle;
        @BindView(R.id.plate) TextView mPlate;
        @BindView(R.id.exit) TextView mExit;
        @BindView(R.id.amount) TextView mAmount;
        @BindView(R.id.paymentType) TextView mPaymentType;
        @BindView(R.id.imgCanceled) ImageView mImageView;
        @BindView(R.id.servicesTitle) TextView mServicesTitle;
        @BindView(R.id.services) TextView mServices;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.cardView)
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION comes back when the row was removed or the data changed before layout
            // caught up; returning avoids indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mListener.onItemClick(view, mItems.get(position));
        }

        @OnClick(R.id.printer)
        public void onClickView(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mListener.onItemClickView(view, mItems.get(position));
        }
    }
}
