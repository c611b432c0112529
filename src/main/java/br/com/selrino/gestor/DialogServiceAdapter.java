package br.com.selrino.gestor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.model.Service;

import java.util.List;
import java.util.Locale;

/**
 * Pick list of services shown in a dialog, in the same row layout as ServiceAdapter's editable
 * list. A tap on a row hands its service to the listener.
 */
public class DialogServiceAdapter extends RecyclerView.Adapter<DialogServiceAdapter.ViewHolder> {

    private OnItemClickListener mListener;
    private List<Service> mItems;

    public DialogServiceAdapter(List<Service> items, OnItemClickListener listener) {
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service_edit, parent, false);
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

    /**
     * This replaces the list given to the constructor in place. The services list must not be that
     * same list, because it is cleared first.
     */
    public void addItems(List<Service> services) {
        mItems.clear();
        mItems.addAll(services);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Service service);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mDescription;
        TextView mAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            mDescription = itemView.findViewById(R.id.serviceDescription);
            mAmount = itemView.findViewById(R.id.serviceAmount);
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mListener.onItemClick(view, mItems.get(position));
            });
        }
    }
}
