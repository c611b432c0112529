/*
 * Shows a list of receipt transactions in a RecyclerView, with one row per receipt displaying its
 * description and a total formatted with the injected NumberFormat. ViewHolder binds each row's
 * two text views through ButterKnife on creation. addItems replaces the list contents in place and
 * triggers a full rebind, and that list is the same one given to the constructor.
 */
package br.com.selrino.gestor.initial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.single.ReceiptTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.NumberFormat;
import java.util.List;

public class InitialRecycleAdapter extends RecyclerView.Adapter<InitialRecycleAdapter.ViewHolder> {

    /**
     * The caller's list is kept and mutated by addItems, so it must be modifiable, and outside
     * changes to it show up on the next rebind.
     */
    private List<ReceiptTransaction> mReceiptTransactionList;

    private NumberFormat mNumberFormat;

    public InitialRecycleAdapter(List<ReceiptTransaction> receiptTransactionList, NumberFormat numberFormat) {
        this.mReceiptTransactionList = receiptTransactionList;
        this.mNumberFormat = numberFormat;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_initial, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The title is set only when the receipt has an id. Otherwise it is blanked, which also
        // clears text left over from a recycled row.
        if (mReceiptTransactionList.get(position).getId() != null) {
            holder.mOsTitle.setText(mReceiptTransactionList.get(position).getDescription().trim());
        } else {
            holder.mOsTitle.setText("");
        }
        // A null total blanks the value rather than formatting it, again overwriting whatever the
        // recycled row showed.
        if (mReceiptTransactionList.get(position).getTotal() != null) {
            holder.mOsValue.setText(mNumberFormat.format(mReceiptTransactionList.get(position).getTotal()));
        } else {
            holder.mOsValue.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mReceiptTransactionList.size();
    }

    /**
     * Clears and then copies the new items. Passing the adapter's own list would therefore empty
     * it before the copy, leaving no items.
     */
    public void addItems(List<ReceiptTransaction> receiptTransactionList) {
        mReceiptTransactionList.clear();
        mReceiptTransactionList.addAll(receiptTransactionList);
        // Rebinds every visible row, since no per-item change ranges are computed.
        notifyDataSetChanged();
    }


    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.financialPaymentTitle)
        TextView mOsTitle;
        @BindView(R.id.financialPaymentValue)
        TextView mOsValue;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife looks up InitialRecycleAdapter$ViewHolder_ViewBinding to fill mOsTitle
            // and mOsValue from the row view.
            ButterKnife.bind(this, itemView);
        }
    }
}
