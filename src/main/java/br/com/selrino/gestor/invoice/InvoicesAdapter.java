/*
 * Shows a list of client invoices in a RecyclerView and lets the user narrow it by client name or
 * vehicle plate. mItems holds the full list and mResults holds the list on screen; counts, binds
 * and clicks all read mResults, which the filter replaces and addItems resets to mItems. The
 * filter builds its result off the main thread from a locked copy of mItems, then publishResults
 * swaps it in and fades an empty-state view in or out. mIsOnDate only picks each row's divider
 * colour.
 */
package br.com.selrino.gestor.invoice;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.ClientInvoice;
import br.com.selrino.gestor.utils.CharFilter;
import br.com.selrino.gestor.utils.DateTimeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.ViewHolder> implements Filterable {

    private OnItemClickListener mListener;
    /**
     * The full, unfiltered list, shared with the filter thread. It is mutated and copied only
     * under its own lock.
     */
    private List<ClientInvoice> mItems;
    /**
     * The list actually displayed. It starts as the same list as mItems and is replaced by each
     * filter result.
     */
    private List<ClientInvoice> mResults;
    private View mEmptyView;
    private boolean mIsOnDate;
    private Filter mFilter;
    private Context mContext;

    public InvoicesAdapter(Context context, List<ClientInvoice> items, View emptyView, boolean isOnDate) {
        this.mContext = context;
        this.mItems = items;
        this.mResults = items;
        this.mEmptyView = emptyView;
        this.mIsOnDate = isOnDate;
        this.mFilter = new CustomFilter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invoices, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindClientViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count shrinks as a query narrows the results.
        return mResults.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns null instead of throwing when the list is empty or the position is past its end,
     * e.g. position 3 with 3 results.
     */
    private ClientInvoice getItem(int position){
        return mResults != null && mResults.size() > 0 && position < mResults.size() ?
                mResults.get(position) : null;
    }

    private void bindClientViewHolder(ViewHolder holder, int position) {

        ClientInvoice clientInvoice = getItem(position);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (clientInvoice == null) return;

        // The stored due-date string is parsed with the app's date-time pattern and printed again
        // with the Brazilian date pattern for display.
        DateTime invoiceDueDateTime = DateTime.parse(clientInvoice.getInvoice().getDueDateTime(),
                DateTimeUtil.getDateTimeFormatter());

        String invoiceDueDate = invoiceDueDateTime.toString(DateTimeUtil.getBrazilDateFormatter());
        // The decimal separator follows the device locale, so 1234.5 shows as "R$ 1234,50" under a
        // Portuguese locale and as "R$ 1234.50" under English.
        String invoiceAmount = "R$ " + String.format(Locale.getDefault(),"%.2f",
                clientInvoice.getInvoice().getAmount());

        // Rows are recycled, so both branches set visibility explicitly; otherwise a row without
        // plates could keep the plate label of a previous row.
        if (!TextUtils.isEmpty(clientInvoice.getClient().getVehiclesString())) {
            holder.mPlates.setText(clientInvoice.getClient().getVehiclesString());
            showViews(true, holder.mPlates, holder.mTitlePlates);
        } else {
            showViews(false, holder.mTitlePlates, holder.mPlates);
        }

        holder.mDueDate.setText(invoiceDueDate);
        holder.mAmount.setText(invoiceAmount);
        holder.mName.setText(clientInvoice.getClient().getName());

        // From Lollipop on, the divider gets a plain colour and earlier versions get a drawable.
        // In both cases it is green for on-date lists and red otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.mDivider.setBackgroundResource(mIsOnDate ?
                    R.color.colorGreen : R.color.colorRed);
        }else {
            holder.mDivider.setBackgroundResource(mIsOnDate ?
                    R.drawable.card_detail_background_green :
                    R.drawable.card_detail_background_red);
        }
    }

    /**
     * Refills the existing mItems list under its lock rather than replacing it, then drops any
     * active filter result so every item shows again.
     */
    public void addItems(List<ClientInvoice> items) {
        synchronized (mItems) {
            mItems.clear();
            mItems.addAll(items);
        }
        mResults = mItems;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.titlePlates)
        TextView mTitlePlates;
        @BindView(R.id.plates)
        TextView mPlates;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.dueDate)
        TextView mDueDate;
        @BindView(R.id.invoiceAmount)
        TextView mAmount;
        @BindView(R.id.dividerVertical)
        View mDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.cardView)
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or rebound, so
            // such clicks are ignored. A valid position indexes mResults, the filtered list on
            // screen.
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION)
                mListener.onItemClick(v, mResults.get(position));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View v, ClientInvoice invoice);
    }

    private class CustomFilter extends Filter {

        /**
         * Filter runs this off the main thread, reading a copy of mItems taken under its lock.
         */
        @Override
        protected FilterResults performFiltering(CharSequence query) {

            FilterResults filterResults = new FilterResults();
            List<ClientInvoice> filteredItems = new ArrayList<>();
            List<ClientInvoice> items;
            synchronized (mItems) {
                items = new ArrayList<>(mItems);
            }
            // TextUtils.isEmpty is true only for null or zero length. A query of spaces passes
            // this check, trims to an empty pattern, and then matches every item through contains.
            if (!TextUtils.isEmpty(query)) {
                // The query is trimmed, lowercased and passed through
                // CharFilter.removeSpecialCharacters. addFilteredItems applies the same removal to
                // each lowercased name or plate, so both sides are compared in the same form.
                String filterPattern = CharFilter
                        .removeSpecialCharacters(query.toString().trim().toLowerCase());
                // An invoice is kept when its client name, or any of its vehicle plates, contains
                // the pattern.
                for (ClientInvoice originalItems : items) {
                    addFilteredItems(filteredItems, originalItems,
                            originalItems.getClient().getName().toLowerCase(), filterPattern);
                    List<Vehicle> vehicles = originalItems.getClient().getVehiclesList();
                    if (!vehicles.isEmpty()) {
                        for (Vehicle vehicle : vehicles) {
                            addFilteredItems(filteredItems, originalItems,
                                    vehicle.getPlate().toLowerCase(), filterPattern);
                        }
                    }
                }
            } else {
                filteredItems.addAll(items);
            }

            filterResults.values = filteredItems;
            filterResults.count = filteredItems.size();
            return filterResults;
        }

        private void addFilteredItems(List<ClientInvoice> filteredItems,
                                      ClientInvoice originalItems, String text, String query) {
            if (CharFilter.removeSpecialCharacters(text).contains(query)) {
                // The contains check stops an invoice from being added twice when both its name
                // and a plate match, or when two plates match; it is a linear scan on each add.
                if (!filteredItems.contains(originalItems))
                    filteredItems.add(originalItems);
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, so mResults and the adapter notification change together
            // there. The cast holds because performFiltering always stores an ArrayList.
            mResults = (ArrayList<ClientInvoice>) results.values;
            notifyDataSetChanged();

            boolean isEmptyViewVisible = mEmptyView.getVisibility() == View.VISIBLE;
            int duration = mContext.getResources().getInteger(android.R.integer.config_longAnimTime);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mEmptyView.getLayoutParams();
            if (mResults.isEmpty()) {
                // Converts 196 dp to pixels with rounding. At density 2.0 this is 196*2+0.5 =
                // 392.5, truncated to 392.
                int dpAsPixels = (int) (196 * mContext.getResources().
                        getDisplayMetrics().density + 0.5f);
                // Fades in only when the view is not already visible, so repeated empty results
                // don't restart the animation.
                if (!isEmptyViewVisible) {
                    params.bottomMargin = dpAsPixels;
                    mEmptyView.setLayoutParams(params);
                    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(duration);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Setting the view visible at animation start lets the fade-in be
                            // seen, and it stays visible afterwards.
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mEmptyView.startAnimation(anim);
                }
            } else {
                if (isEmptyViewVisible) {
                    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(100);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The view is hidden as the fade-out starts; the bottom margin goes
                            // back to 0 only when the animation ends.
                            mEmptyView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            params.bottomMargin = 0;
                            mEmptyView.setLayoutParams(params);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mEmptyView.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Applies one visibility to every given view: VISIBLE when showViews is true, GONE otherwise,
     * so hidden views take no space.
     */
    private void showViews(boolean showViews, View...views) {
        for (View view : views)
            view.setVisibility(showViews ? View.VISIBLE : View.GONE);
    }
}
