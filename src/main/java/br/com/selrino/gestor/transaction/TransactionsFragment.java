/*
 * Shows the list of transactions under a header card that holds the record count and the total
 * amount. The presenter must be set before the view is created, because onViewCreated adjusts
 * spacing, sets up the list and then calls start. The list and totals are filled when
 * setTransactionsList is called. Scrolling down past the first few rows slides the header card
 * away, and scrolling back brings it in. Tapping a row asks for confirmation, builds a printout of
 * that transaction and sends it to the presenter's text or regular print path, chosen by the saved
 * printer type.
 */
package br.com.selrino.gestor.transaction;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.single.TransactionCategoryPayment;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.card.MaterialCardView;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class TransactionsFragment extends BaseFragment implements TransactionsContract.View {

    private TransactionsContract.Presenter mPresenter;

    /**
     * Tracks whether the header card is at its shown position; it starts false, so hideView has no
     * effect until showView has run once.
     */
    private boolean mIsShown;

    @BindView(R.id.transactionsRecyclerView) protected RecyclerView mRecyclerView;
    @BindView(R.id.totalValue) protected TextView mTotalAmount;
    @BindView(R.id.totalRecords) protected TextView mTotalRecords;
    @BindView(R.id.emptyView) protected View mEmptyView;
    @BindView(R.id.cardView) protected MaterialCardView mCardView;
    @BindView(R.id.header) protected ConstraintLayout mConstraintLayout;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_transactions;
    }

    public static TransactionsFragment newInstance() {
        return new TransactionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources resources = getResources();

        // On Lollipop and later, only the top padding is replaced by a dimension resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int paddingTop = resources.getDimensionPixelSize(R.dimen.recycler_view_custom_padding_top);

            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), paddingTop, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        } else {
            // Older devices: shrink the list padding and halve the header's top margin
            DisplayMetrics metrics = resources.getDisplayMetrics();

            float density = metrics.density;

            // Worked values at density 2.0: extraSpace is (int)(6 + 0.5) = 6, the left padding
            // loses (int)(6 - 4 + 0.5) = 2 pixels, and right and bottom lose 6 each.
            int extraSpace = (int) ((3 * density) + 0.5f);

            int left = mRecyclerView.getPaddingLeft() - (int) (extraSpace - density * 2 + 0.5f);

            int right = mRecyclerView.getPaddingRight() - extraSpace;
            int bottom = mRecyclerView.getPaddingBottom() - extraSpace;

            int top = resources.getDimensionPixelSize(R.dimen.recycler_view_custom_padding_top_two);

            mRecyclerView.setPadding(left, top, right, bottom);

            ViewGroup parent = ((ViewGroup) mConstraintLayout.getParent());

            if(parent != null) {
                // The cast requires the header's parent to sit in a FrameLayout; halving uses
                // integer division, so a 15px margin becomes 7.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
                params.topMargin = params.topMargin / 2;
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                handleViewBehavior(view, dy);
            }
        });

        // Needs mPresenter set through setPresenter beforehand; otherwise this call throws a
        // NullPointerException.
        mPresenter.start();
    }

    @Override
    public void setPresenter(@Nullable TransactionsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setTransactionsList(List<TransactionCategoryPayment> transactions, Integer total, Double amount) {
        if (transactions.size() > 0) {
            String totalAmount = "\tR$ " + String.format(new Locale("pt", "BR"), "%.2f", amount);

            mTotalRecords.setText(String.valueOf(total));
            mTotalAmount.setText(totalAmount);

            // Each call installs a new adapter; the click lambda ignores the view and opens the
            // print dialog for the tapped item.
            mRecyclerView.setAdapter(new TransactionsAdapter(getContext(), transactions, (view, item) -> createDialogToPrintTransaction(item)));
            showEmptyView(false);
        } else {
            showEmptyView(true);
        }
    }

    private void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void handleViewBehavior(@NonNull RecyclerView view, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

        if (layoutManager != null) {
            // Example: a last visible row at position 5 with dy = 12 hides the card, while any
            // upward scroll (dy < 0) or a last visible position of 3 or less shows it.
            int count = layoutManager.findLastVisibleItemPosition();

            if (count > 3 && dy > 0) {
                hideView();
            } else {
                showView();
            }
        }
    }

    private void showView() {
        if (!mIsShown) {
            mIsShown = true;

            // Showing uses the medium animation time and a decelerating slide back to translation
            // 0.
            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

            mCardView.animate()
                    .setDuration(duration)
                    .translationY(0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
    }

    private void hideView() {
        if (mIsShown) {
            mIsShown = false;

            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Sliding up by the card's bottom coordinate moves it fully above its parent's top
            // edge, quickly and with acceleration.
            mCardView.animate()
                    .setDuration(duration)
                    .translationY(-mCardView.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(null)
                    .start();
        }
    }

    private void createDialogToPrintTransaction(TransactionCategoryPayment data) {
        // Returns without a dialog once the fragment is detached, since the builder needs an
        // activity.
        if (getActivity() == null) return;

        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_print_service_order_title)
                .content(R.string.dialog_print_service_order_content)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onPositive((dialog, which) -> print(data))
                .show();
    }

    public void print(TransactionCategoryPayment item) {
        // Also checks for a detached fragment, because the printer type is read from the hosting
        // BaseActivity's user preferences.
        if (getActivity() == null) return;

        Transaction transaction = item.getTransaction();
        PrintOutTransaction printOutTransaction = new PrintOutTransaction();

        String printerType = ((BaseActivity) getActivity()).getUserPreferences().getPrinterSharedPreferences().getPrinterType();

        DateTime date = DateTime.parse(transaction.getTransactionDateTime(), DateTimeUtil.getDateTimeFormatter());
        printOutTransaction.setDate("Data: " + date.toString(DateTimeUtil.getBrazilDateTimeFormatter()));
        printOutTransaction.setCategory("Categoria: " + item.getCategoryName());
        // An empty or null description gives an empty line instead of a bare label.
        printOutTransaction.setDescription(!TextUtils.isEmpty(transaction.getDescription()) ? "Descri\u00e7\u00e3o: " + transaction.getDescription() : "");
        printOutTransaction.setPaymentMethod("Pagamento: " + item.getPaymentName());
        printOutTransaction.setValue("Valor: R$ " + String.format( new Locale("pt", "BR"),"%.2f", transaction.getAmount()));

        // Only the plain-text printer type goes to printText; any other value, including an
        // unrecognized one, goes to print.
        if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            mPresenter.printText(printOutTransaction);
        } else {
            mPresenter.print(printOutTransaction);
        }
    }
}
