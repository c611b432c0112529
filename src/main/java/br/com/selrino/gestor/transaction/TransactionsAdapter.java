/*
 * Lists transactions, each with its category and payment names, as rows showing type, payment,
 * date and a signed amount colored by its sign. Views are looked up by ButterKnife in the
 * ViewHolder and filled in bindVehicleViewHolder. A card click passes that row's item to the
 * listener supplied at construction.
 */
package br.com.selrino.gestor.transaction;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.single.TransactionCategoryPayment;
import br.com.selrino.gestor.utils.DateTimeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {

    /**
     * The list is held as given; rows read from it at bind time and click time, and its size
     * drives getItemCount.
     */
    private List<TransactionCategoryPayment> mItems;
    private Context mContext;

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, TransactionCategoryPayment item);
    }

    public TransactionsAdapter(Context context, List<TransactionCategoryPayment> items, OnItemClickListener listener) {
        mItems = items;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindVehicleViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.transactionType) protected TextView mType;
        @BindView(R.id.transactionPaymentType) protected TextView mPayment;
        @BindView(R.id.transactionAmount) protected TextView mAmount;
        @BindView(R.id.dividerVertical) protected View mDivider;
        @BindView(R.id.transactionDate) protected TextView mDate;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.cardView)
        public void onClick(View view) {
            // Looks up the item by the holder's current adapter position at click time, not the
            // position it was bound with.
            mListener.onItemClick(view, mItems.get(getAdapterPosition()));
        }
    }

    private void bindVehicleViewHolder(ViewHolder holder, int position) {
        TransactionCategoryPayment item = mItems.get(position);

        holder.mType.setText(item.getCategoryName());
        holder.mPayment.setText(item.getPaymentName());

        // Re-parses the stored date-time text with the app's storage formatter and displays it
        // with the Brazilian formatter.
        DateTime date = DateTime.parse(item.getTransaction().getTransactionDateTime(), DateTimeUtil.getDateTimeFormatter());
        holder.mDate.setText(date.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        // The pt-BR locale gives a comma decimal separator with two places: 12.5 becomes "R$
        // 12,50" and -3 becomes "R$ -3,00".
        String amount = "R$ " + String.format(new Locale("pt", "BR"), "%.2f", item.getTransaction().getAmount());
        holder.mAmount.setText(amount);

        // Zero counts as income, so a 0.00 amount is shown in green.
        boolean isIncome = item.getTransaction().getAmount() >= 0;

        int colorGreen = mContext.getResources().getColor(R.color.colorGreen);
        int colorRed = mContext.getResources().getColor(R.color.colorRed);

        holder.mAmount.setTextColor(isIncome ? colorGreen : colorRed);

        // On Lollipop and later the divider takes a plain color; older versions use a colored
        // drawable resource instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.mDivider.setBackgroundColor(isIncome ? colorGreen : colorRed);
        } else {
            int background = isIncome ? R.drawable.card_detail_background_green : R.drawable.card_detail_background_red;
            holder.mDivider.setBackgroundResource(background);
        }
    }
}
