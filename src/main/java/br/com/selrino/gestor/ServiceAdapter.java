package br.com.selrino.gestor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.model.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the services of a service order, each row showing description and amount. The row layout
 * is given by the caller and must hold the description and amount TextViews. A locked list (a
 * paid or finished order) ignores row taps; otherwise a tap goes to the listener with the row
 * position.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private List<Service> mItems;
    private int mRowLayout;
    private boolean mIsLocked;
    private OnItemClickListener mListener;

    public ServiceAdapter(List<Service> items, @LayoutRes int rowLayout, boolean isLocked) {
        mItems = items;
        mRowLayout = rowLayout;
        mIsLocked = isLocked;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mRowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Service service = mItems.get(position);
        holder.mDescription.setText(service.getDescription());
        holder.mAmount.setText("R$ " + String.format(new Locale("pt", "BR"), "%.2f", service.getAmount()));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list. The given list is copied, so it may be one that getItems returned.
     */
    public void addItems(List<Service> services) {
        List<Service> items = new ArrayList<>(services);
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(Service service) {
        mItems.add(service);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Returns a copy, so callers that keep it (the service order does) are not changed by later
     * edits of the list.
     */
    public List<Service> getItems() {
        return new ArrayList<>(mItems);
    }

    public void modifyItem(int position, Service service) {
        mItems.set(position, service);
        notifyItemChanged(position);
    }

    public void removeItem(Service service, int position) {
        mItems.remove(service);
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Service service, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mDescription;
        TextView mAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            mDescription = itemView.findViewById(R.id.serviceDescription);
            mAmount = itemView.findViewById(R.id.serviceAmount);
            itemView.setOnClickListener(view -> {
                if (!mIsLocked && mListener != null) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onItemClick(view, mItems.get(position), position);
                }
            });
        }
    }
}
