/*
 * Shows clients in a RecyclerView and filters them by typed text, matching the client's name or
 * any of its vehicle plates. mItems holds every client and mResults holds those on screen, and the
 * adapter reads only mResults. CustomFilter copies mItems on a worker thread, builds a new list
 * and swaps it into mResults on the main thread. addItems refills mItems and resets mResults to
 * it. An empty filter result fades in a separate empty view, which fades out again once results
 * return.
 */
package br.com.selrino.gestor.client;

import android.content.Context;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.utils.CharFilter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ClientsAdapter extends RecyclerView.Adapter<ClientsAdapter.ViewHolder> implements Filterable {

    /**
     * Used in publishResults for the animation duration and the display density.
     */
    private Context mContext;
    /**
     * Full client list; the constructor keeps the caller's list object itself, so addItems also
     * changes that list. It is locked while written and while copied for filtering.
     */
    private List<Client> mItems;
    /**
     * Clients on screen; it starts as the same object as mItems and is replaced by each published
     * filter result, so getItemCount, getItem and the click handler all index into this list.
     */
    private List<Client> mResults;
    /**
     * Created once, so every getFilter call returns the same CustomFilter.
     */
    private Filter mFilter;

    /**
     * Faded in when a filter yields no clients; publishResults casts its layout params to
     * FrameLayout.LayoutParams.
     */
    private View mEmptyView;

    /**
     * Optional; row clicks are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public ClientsAdapter(Context context, List<Client> items, View emptyView) {
        this.mContext = context;
        this.mItems = items;
        this.mResults = items;
        this.mEmptyView = emptyView;
        this.mFilter = new CustomFilter();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_clients, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindClientViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mListener = listener;
    }

    //region INTERNAL METHODS
    private Client getItem(int position) {
        // Returns null instead of throwing for a position at or past the end of mResults, or when
        // the list is null or empty; binding then leaves the row as it was.
        return (mResults != null && mResults.size() > 0 && position < mResults.size()) ? mResults.get(position) : null;
    }

    public void addItems(List<Client> items) {
        // Locks on mItems so a filter running on its worker thread never copies the list
        // half-cleared.
        synchronized (mItems) {
            mItems.clear();
            mItems.addAll(items);
        }
        // Drops any active filter result, so all clients show until the filter runs again.
        mResults = mItems;
        notifyDataSetChanged();
    }

    /**
     * Each optional field (email, plates, cards) shows its label and value together only when its
     * text is non-empty and otherwise hides both; both branches set visibility because a holder
     * can be rebound to another client.
     */
    private void bindClientViewHolder(ViewHolder holder, int position) {
        final Client client = getItem(position);
        if (client != null) {
            holder.mName.setText(client.getName());
            if (!TextUtils.isEmpty(client.getEmail())) {
                holder.mEmail.setText(client.getEmail());
                showViews(true, holder.mTitleEmail, holder.mEmail);
            } else {
                showViews(false, holder.mTitleEmail, holder.mEmail);
            }
            if (!TextUtils.isEmpty(client.getVehiclesString())) {
                holder.mPlates.setText(client.getVehiclesString());
                showViews(true, holder.mTitlePlates, holder.mPlates);
            } else {
                showViews(false, holder.mTitlePlates, holder.mPlates);
            }
            if (!TextUtils.isEmpty(client.getCardsString())) {
                holder.mCards.setText(client.getCardsString());
                showViews(true, holder.mTitleCards, holder.mCards);
            } else {
                showViews(false, holder.mTitleCards, holder.mCards);
            }
        }
    }

    /**
     * GONE, not INVISIBLE, so hidden fields take no space in the row.
     */
    private void showViews(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps a client when its lower-cased name, or any lower-cased plate, contains the processed
     * query after CharFilter.removeSpecialCharacters; results keep the order of mItems.
     */
    public class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            ArrayList<Client> filteredList = new ArrayList<>();

            final List<Client> items;
            synchronized (mItems) {
                items = new ArrayList<>(mItems);
            }

            if (!TextUtils.isEmpty(constraint)) {
                // The query is trimmed and lower-cased, and both the query and each compared text
                // go through CharFilter.removeSpecialCharacters, so matching ignores case and
                // whatever that method strips.
                final String filter = CharFilter.removeSpecialCharacters(
                        constraint.toString().trim().toLowerCase());

                // Filter runs performFiltering on a worker thread, so a copy of mItems taken
                // under its lock is read here.
                for (Client client : items) {
                    // Check first item (client name)
                    addFilteredItems(filteredList, client, client.getName().toLowerCase(), filter);

                    // Then check client's vehicles
                    final List<Vehicle> vehicles = client.getVehiclesList();
                    if (!vehicles.isEmpty()) {
                        for (Vehicle vehicle : vehicles) {
                            // Example: a client whose name and one plate both contain the query is
                            // added at the name check; the plate check then finds it already
                            // listed, so it appears once.
                            addFilteredItems(filteredList, client, vehicle.getPlate().toLowerCase(), filter);
                        }
                    }
                }
            } else {
                // A null or empty query shows every client.
                filteredList.addAll(items);
            }

            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, final FilterResults filterResults) {
            // Runs on the main thread, so mResults is only replaced there; the value is always the
            // ArrayList built in performFiltering.
            mResults = (ArrayList<Client>) filterResults.values;
            notifyDataSetChanged();

            // Read before any animation starts, so it reflects the previous publish; repeated
            // empty results do not restart the fade-in, and repeated non-empty ones do not restart
            // the fade-out.
            final boolean showingNothingFoundText = mEmptyView.getVisibility() == View.VISIBLE;
            final int animationDuration = mContext.getResources().getInteger(android.R.integer.config_longAnimTime);

            // Show or hide the "nothing found" text
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mEmptyView.getLayoutParams();
            if (mResults.isEmpty()) {

                // Convert 196dp to pixels
                Resources r = mContext.getResources();
                // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.33, 196 ×
                // 1.33 = 260.68, plus 0.5 is 261.18, giving 261 rather than 260.
                int heightPx = (int) ((196 * r.getDisplayMetrics().density) + 0.5f);

                if (!showingNothingFoundText) {
                    // Set the bottom margin of the "nothing found" text
                    layoutParams.bottomMargin = heightPx;
                    mEmptyView.setLayoutParams(layoutParams);

                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(animationDuration);
                    // Visibility becomes VISIBLE only when the fade-in starts, so the view is not
                    // drawn at full opacity first.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Show the view when the animation starts
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    mEmptyView.startAnimation(animation);
                }
            } else {
                // Hide "nothing found" text
                if (showingNothingFoundText) {
                    // The fade-out uses a fixed 100 ms, shorter than the fade-in's
                    // config_longAnimTime.
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(100);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Hide the view when the animation starts
                            mEmptyView.setVisibility(View.GONE);
                        }

                        // Undoes the 196dp bottom margin applied when the empty view was shown.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Reset the bottom margin
                            layoutParams.bottomMargin = 0;
                            mEmptyView.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    mEmptyView.startAnimation(animation);
                }
            }
        }

        /**
         * Adds the client only if the cleaned text contains the query and the client is not
         * already listed; the duplicate check relies on Client.equals.
         */
        private void addFilteredItems(ArrayList<Client> filteredList, Client client, String itemName, String filter) {
            if (CharFilter.removeSpecialCharacters(itemName).contains(filter) && !filteredList.contains(client)) {
                filteredList.add(client);
            }
        }
    }
    //endregion

    //region INTERNAL CLASS

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.titlePlates)
        TextView mTitlePlates;
        @BindView(R.id.titleEmail)
        TextView mTitleEmail;
        @BindView(R.id.plates)
        TextView mPlates;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.email)
        TextView mEmail;
        @BindView(R.id.titleCards)
        TextView mTitleCards;
        @BindView(R.id.cards)
        TextView mCards;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.cardView)
        public void onClick(final View view) {
            if(mListener != null) {
                // NO_POSITION occurs while the row's adapter position is unknown, such as during a
                // data change before the next layout; such clicks are dropped.
                final int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Reads mResults, so the client reported is the one shown in that row under
                    // the current filter.
                    mListener.onItemClick(view, mResults.get(position));
                }
            }
        }
    }
    //endregion

    //region INTERFACES
    public interface OnItemClickListener {
        /**
         * Receives the tapped card view and the client shown on it.
         */
        void onItemClick(final View view, Client client);
    }
    //endregion
}
