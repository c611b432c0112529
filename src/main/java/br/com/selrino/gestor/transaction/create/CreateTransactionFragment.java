/*
 * Form screen for entering a transaction: type, category, account and payment type come from
 * spinners, and the amount is typed as currency. setPresenter must run before onViewCreated, which
 * installs the currency formatter, starts the presenter and wires the activity's submit button.
 * setupSelectableItems fills the spinners, and the type spinner's listener then swaps the visible
 * fields and reloads the categories. Submitting opens a confirmation dialog. Only a positive
 * answer hands the values to the presenter, sending cash drains to createCashDrain and every other
 * type to createTransaction.
 */
package br.com.selrino.gestor.transaction.create;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.enums.EnumCreateTransactionType;
import br.com.selrino.gestor.utils.MoneyTextWatcher;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class CreateTransactionFragment
    extends BaseFragment
  implements CreateTransactionContract.View {

	/**
	 * Set through setPresenter; it must be non-null before onViewCreated, which calls start on it.
	 */
	private CreateTransactionContract.Presenter mPresenter;

	/**
	 * Looked up in the host activity rather than in this fragment's layout; every snackbar is
	 * anchored to it.
	 */
	private CoordinatorLayout mCoordinatorLayout;

    @BindView(R.id.transactionType) protected Spinner mTypes;
    @BindView(R.id.transactionCategory) protected Spinner mCategories;
    @BindView(R.id.transactionAccountContainer) protected View mAccountsContainer;
    @BindView(R.id.transactionCategoryContainer) protected View mCategoriesContainer;
    @BindView(R.id.transactionAccount) protected Spinner mAccounts;
    @BindView(R.id.transactionPaymentType) protected Spinner mPayments;
    @BindView(R.id.transactionDescription) protected EditText mDescription;
    @BindView(R.id.transactionAmount) protected EditText mAmount;
    @BindView(R.id.transactionPaymentTitle) protected TextView mPaymentTitle;

    public static CreateTransactionFragment newInstance() {
        return new CreateTransactionFragment();
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without an attached activity, neither the submit button nor the snackbar anchor can be
		// found. Setup stops here, and the presenter is not started.
		if (getActivity() == null) return;
		MaterialButton submitButton = getActivity().findViewById(R.id.submitButton);
		mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);

        // The watcher formats input as reais and keeps zeros when the field is cleared. The field
        // therefore holds formatted text, which the dialog converts back with
        // MoneyTextWatcher.unText.
        mAmount.addTextChangedListener(new ValorMonetarioWatcher.Builder()
                .comSimboloReal()
                .comMantemZerosAoLimpar()
                .build());
        // Seeds the field so the watcher starts from a zero amount instead of empty text.
        mAmount.setText("0");

        mPresenter.start();
        // The button belongs to the activity layout, so its listener is set again each time this
        // fragment's view is created.
        submitButton.setOnClickListener(view1 -> createTransaction());
	}

	@Override
	public void setPresenter(CreateTransactionContract.Presenter presenter) {
		mPresenter = presenter;
	}

    @Override
    public void setupSelectableItems(List<String> categories, List<String> accounts, List<String> payments) {
        // Type names are the enum descriptions in enum order. Later code compares the selected
        // text with those same descriptions to choose the fields and the presenter call.
        List<String> types = new ArrayList<>();
        for (EnumCreateTransactionType type : EnumCreateTransactionType.values()) {
            types.add(type.getDescription());
        }

        setupSpinner(mTypes, types);
        mTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, final long id) {
                String valueSelected = (String) parent.getSelectedItem();
                setOnTransactionTypeChange(valueSelected);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {

            }
        });

        // These categories can be replaced when the type listener runs, because it reloads the
        // categories for the selected type.
        setupSpinner(mCategories, categories);
        setupSpinner(mAccounts, accounts);
        setupSpinner(mPayments, payments);
    }

    @Override
    public void showErrorMessage(String error) {
        showSnackbar(mCoordinatorLayout, error, Snackbar.LENGTH_SHORT, R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    public void showPaymentErrorMessage(String error) {
        // Payment errors reuse the general error snackbar.
        showErrorMessage(error);
    }

    @Override
    public void showPaymentCancelMessage() {
        showSnackbar(mCoordinatorLayout, getString(R.string.payment_operation_canceled), Snackbar.LENGTH_LONG, R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    @Override
    public void finish() {
        // Before closing the activity, stores a summary built from the selected type, " de " and
        // the formatted amount text in the user preferences. The cast assumes the host is a
        // BaseActivity.
        if (getActivity() == null) return;
        String type = (String) mTypes.getSelectedItem();
        String amount = mAmount.getText().toString();

        ((BaseActivity)getActivity()).getUserPreferences().setCurrentTransaction(type + " de " + amount);
        getActivity().finish();
    }

    private void setOnTransactionTypeChange(String type) {
        List<String> categories;
        // Cash drain shows the account picker and hides categories, and expense does the reverse.
        // Both outgoing types disable the payment spinner and use the exit label. Any other type
        // shows categories, enables payments and uses the payment label.
        if (type.equals(EnumCreateTransactionType.CASH_DRAIN.getDescription())) {
            mAccountsContainer.setVisibility(View.VISIBLE);
            mCategoriesContainer.setVisibility(View.GONE);
            mPayments.setEnabled(false);
            mPaymentTitle.setText(getString(R.string.activity_transactions_exit_label));

            categories = mPresenter.getCategoriesNamesByType(EnumCreateTransactionType.CASH_DRAIN);
        } else if (type.equals(EnumCreateTransactionType.EXPENSE.getDescription())) {
            mAccountsContainer.setVisibility(View.GONE);
            mCategoriesContainer.setVisibility(View.VISIBLE);
            mPayments.setEnabled(false);
            mPaymentTitle.setText(getString(R.string.activity_transactions_exit_label));

            categories = mPresenter.getCategoriesNamesByType(EnumCreateTransactionType.EXPENSE);
        } else {
            mAccountsContainer.setVisibility(View.GONE);
            mCategoriesContainer.setVisibility(View.VISIBLE);
            mPayments.setEnabled(true);
            mPaymentTitle.setText(getString(R.string.activity_transactions_payment_label));

            categories = mPresenter.getCategoriesNamesByType(EnumCreateTransactionType.RECEIPT);
        }

        // The category spinner is rebuilt on every type change, so any earlier category selection
        // is lost.
        setupSpinner(mCategories, categories);
    }

    private void createTransaction() {
        if (getActivity() == null) return;

        String type = (String) mTypes.getSelectedItem();

        String amount = mAmount.getText().toString();
        String content;
        // All three branches fill the same string resource with a direction phrase and the
        // formatted amount: "adding to" for receipts, "removing from" for expenses and cash
        // drains, and a generic operation phrase otherwise.
        if (type.equals(EnumCreateTransactionType.RECEIPT.getDescription())) {
            content = String.format(getString(R.string.dialog_financial_entrance_content), "adicionando ao", amount);
        } else if (type.equals(EnumCreateTransactionType.EXPENSE.getDescription()) ||
                type.equals(EnumCreateTransactionType.CASH_DRAIN.getDescription())) {
            content = String.format(getString(R.string.dialog_financial_entrance_content), "retirando do", amount);
        } else {
            content = String.format(getString(R.string.dialog_financial_entrance_content), "realizando operação no", amount);
        }

        new MaterialDialog.Builder(getActivity())
              .title(getString(R.string.dialog_create_transaction_title))
              .content(content)
              .negativeText(getString(R.string.confirmation_no))
              .positiveText(getString(R.string.confirmation_yes))
              .onPositive((dialog, which) -> {
                  // The type and amount are captured when the dialog opens, but the description,
                  // account, category and payment are read when the user confirms.
                  if (type.equals(EnumCreateTransactionType.CASH_DRAIN.getDescription())) {
                      mPresenter.createCashDrain(
                              type,
                              mDescription.getText().toString(),
                              (String) mAccounts.getSelectedItem(),
                              MoneyTextWatcher.unText(amount));
                  } else {
                      // Only the regular path is wrapped; a failure in createCashDrain is not
                      // caught here.
                      try {
                          mPresenter.createTransaction(
                                  type,
                                  (String) mCategories.getSelectedItem(),
                                  mDescription.getText().toString(),
                                  (String) mPayments.getSelectedItem(),
                                  MoneyTextWatcher.unText(amount));
                      } catch (Exception e) {
                          // The failure is logged and shown to the user, as the dialog has
                          // already closed.
                          e.printStackTrace();
                          showErrorMessage("Não foi possível gerar transação.");
                      }
                  }
              }).show();
    }

    /**
     * When the fragment is detached this does nothing, leaving the spinner's previous adapter in
     * place. ArrayAdapter shows each item's toString, so any item type works.
     */
    private void setupSpinner(Spinner spinner, List<?> items) {
        if (getActivity() == null) return;

        ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_create_transaction;
    }
}
