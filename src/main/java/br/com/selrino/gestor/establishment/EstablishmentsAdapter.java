/*
 * Displays establishments in a RecyclerView, one row each with the name and a two-line address,
 * and reports row taps to a single optional listener. The list given to the constructor is used
 * directly and refilled in place by addItems, so the caller's list is changed too. The row holder
 * is an inner class reading the adapter's list and listener, so a tap resolves against the current
 * contents.
 */
package br.com.selrino.gestor.establishment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.Establishment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

public class EstablishmentsAdapter extends RecyclerView.Adapter<EstablishmentsAdapter.ViewHolder> {

    private List<Establishment> mItems;
    private OnItemClickListener mListener;

    EstablishmentsAdapter(List<Establishment> items) {
        this.mItems = items;
    }

    @Override
    public EstablishmentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.row_establishment, parent, false);

        return new EstablishmentsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EstablishmentsAdapter.ViewHolder holder, int position) {
        Establishment item = getItem(position);
        holder.mName.setText(item.getEstablishmentName());
        // For example street Rua A, number 10 and district Centro give "Rua A, 10", a newline,
        // then "Centro"; a null part is printed as the text null.
        String address = item.getStreet() + ", " + item.getNumber() + "\n" + item.getDistrict();
        holder.mAddress.setText(address);
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void addItems(List<Establishment> items) {
        // Clearing before adding makes this a full replacement, not an append; passing the
        // adapter's own list would leave it empty.
        this.mItems.clear();
        this.mItems.addAll(items);
        this.notifyDataSetChanged();
    }

    private Establishment getItem(int position) {
        return this.mItems.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Establishment entity);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.parkName)
        TextView mName;
        @BindView(R.id.parkAddress)
        TextView mAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.mainContent)
        void onClick(View v) {
            if (mListener != null) {
                int position = getAdapterPosition();
                // A row that is being removed or not yet laid out has no position, so the tap is
                // dropped instead of indexing the list.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Establishment entity = getItem(position);
                mListener.onItemClick(v, entity);
            }
        }
    }
}
