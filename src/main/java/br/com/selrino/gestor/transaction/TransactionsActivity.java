/*
 * Hosts a two-tab pager, with the create-transaction form at position 0 and the transaction list
 * at position 1, and connects each fragment to its presenter. onCreate builds helpers that all
 * share one database helper and sets up the pager so the fragment fields point at the instances
 * the pager holds. It then hands those fragments and the same helper objects to the two
 * presenters. The submit button fades in only while the create tab is current. When the flavor
 * check matches, an OrderManagerHelper is bound in onCreate and unbound in onDestroy.
 */
package br.com.selrino.gestor.transaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.transaction.create.CreateTransactionFragment;
import br.com.selrino.gestor.transaction.create.CreateTransactionPresenter;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

public class TransactionsActivity extends BaseActivity {

    /**
     * Created and bound only when the bitech flavor check passes in onCreate; it stays null
     * otherwise, and onDestroy relies on that.
     */
    private OrderManagerHelper mOrderManagerHelper;

    private static final int CREATE_TRANSACTION_TAB = 0;

    /**
     * Both fragment fields are first set to new instances, then replaced in setupViewPager by what
     * the adapter returns, so the presenters receive the pager's own instances.
     */
    private CreateTransactionFragment mCreateTransactionFragment;

    private TransactionsFragment mTransactionsFragment;

    @BindView(R.id.toolbar) protected Toolbar mToolbar;
    @BindView(R.id.tabs) protected TabLayout mTabLayout;
    @BindView(R.id.submitButton) protected Button mSubmit;
    @BindView(R.id.viewPager) protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper dbHelper = App.getDbHelper(this);
        FinancialHelper financialHelper = new FinancialHelper(dbHelper);

        // The TransactionHelper and the list presenter share the same FinancialHelper instance.
        TransactionHelper transactionHelper = new TransactionHelper(dbHelper, financialHelper);
        CashierHelper cashierHelper = new CashierHelper(dbHelper);
        PrinterHelper printerHelper = getPrinterHelper();

        // The printer helper gets this activity as its context before either presenter can use it.
        printerHelper.setContext(this);

        // Must run before the presenters are built because it assigns the fragment fields they
        // receive; called later, both presenters would get null views.
        setupViewPager();

        new TransactionsPresenter(transactionHelper, printerHelper, financialHelper, cashierHelper, mTransactionsFragment);

        CreateTransactionPresenter createTransactionPresenter = new CreateTransactionPresenter(mCreateTransactionFragment,
                transactionHelper, getUserPreferences(), cashierHelper, printerHelper);

        // True when either flavor value equals "bitech"; the literal comes first, so a null flavor
        // yields false instead of throwing.
        boolean isBitech = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

        if (isBitech) {
            mOrderManagerHelper = new OrderManagerHelper(this);
            mOrderManagerHelper.bind();

            createTransactionPresenter.setOrderManagerHelper(mOrderManagerHelper);
        }

        // The cast requires the submit button's parent to be a CoordinatorLayout; the behavior is
        // attached to its layout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mSubmit.getLayoutParams();
        layoutParams.setBehavior(new FancyBehavior<>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrderManagerHelper != null) mOrderManagerHelper.unbind();
    }

    @Override
    protected Toolbar getToolbar() {
        mToolbar.setTitle(R.string.activity_transactions_title);

        return mToolbar;
    }

    private void setupViewPager() {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());

        mTransactionsFragment = TransactionsFragment.newInstance();

        mCreateTransactionFragment = CreateTransactionFragment.newInstance();
        adapter.addFragment(mCreateTransactionFragment, getString(R.string.fragment_create_transaction_title));
        adapter.addFragment(mTransactionsFragment, getString(R.string.fragment_transactions_title));

        mViewPager.setAdapter(adapter);
        // Under the PagerAdapter contract, instantiateItem is called between startUpdate and
        // finishUpdate; fetching positions 0 and 1 replaces the fields with the fragments the
        // pager actually uses.
        adapter.startUpdate(mViewPager);
        mCreateTransactionFragment = (CreateTransactionFragment) adapter.instantiateItem(mViewPager, CREATE_TRANSACTION_TAB);
        mTransactionsFragment = (TransactionsFragment) adapter.instantiateItem(mViewPager, 1);
        adapter.finishUpdate(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Fires on each scroll-state change (dragging, settling, idle) and reads the current
            // page, so the button follows the page reached rather than the one being dragged past.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                int currentItem = mViewPager.getCurrentItem();

                if (currentItem == CREATE_TRANSACTION_TAB) {
                    showView(mSubmit);
                } else {
                    hideView(mSubmit);
                }
            }
        });
    }

    /**
     * Makes the button clickable at once, then fades alpha to 1 over the system short animation
     * time.
     */
    private void showView(final View view) {
        int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (view.getId() == R.id.submitButton) {
            view.setClickable(true);
        }

        // Clearing the listener matters because a view's ViewPropertyAnimator keeps one listener
        // across animations; otherwise the hide listener would fire at the end of this fade-in and
        // set the view GONE.
        view.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks are turned off before the fade, so taps during the fade-out do nothing; the view
     * becomes GONE only when the alpha animation ends.
     */
    private void hideView(final View view) {
        int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (view.getId() == R.id.submitButton) {
            view.setClickable(false);
        }

        view.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_transactions;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
