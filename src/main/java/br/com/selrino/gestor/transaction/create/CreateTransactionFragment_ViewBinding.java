/*
 * Butter Knife binding that assigns the fragment's annotated fields from views found in a source
 * view and later clears them. The constructor looks up each id as a required view, casting it to
 * the field's type where one is declared. unbind nulls every field and works only once.
 */
package br.com.selrino.gestor.transaction.create;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateTransactionFragment_ViewBinding implements Unbinder {
  private CreateTransactionFragment target;

  public CreateTransactionFragment_ViewBinding(CreateTransactionFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the source, or for typed lookups if the view has
    // another type, so all nine ids must be present.
    target.mTypes = Utils.findRequiredViewAsType(source, R.id.transactionType, "field 'mTypes'", Spinner.class);
    target.mCategories = Utils.findRequiredViewAsType(source, R.id.transactionCategory, "field 'mCategories'", Spinner.class);
    // The two containers are bound as plain views because the fragment only shows or hides them.
    target.mAccountsContainer = Utils.findRequiredView(source, R.id.transactionAccountContainer, "field 'mAccountsContainer'");
    target.mCategoriesContainer = Utils.findRequiredView(source, R.id.transactionCategoryContainer, "field 'mCategoriesContainer'");
    target.mAccounts = Utils.findRequiredViewAsType(source, R.id.transactionAccount, "field 'mAccounts'", Spinner.class);
    target.mPayments = Utils.findRequiredViewAsType(source, R.id.transactionPaymentType, "field 'mPayments'", Spinner.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.transactionDescription, "field 'mDescription'", EditText.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.transactionAmount, "field 'mAmount'", EditText.class);
    target.mPaymentTitle = Utils.findRequiredViewAsType(source, R.id.transactionPaymentTitle, "field 'mPaymentTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateTransactionFragment target = this.target;
    // A second call throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing the fields, so it no longer holds the
    // fragment.
    this.target = null;

    target.mTypes = null;
    target.mCategories = null;
    target.mAccountsContainer = null;
    target.mCategoriesContainer = null;
    target.mAccounts = null;
    target.mPayments = null;
    target.mDescription = null;
    target.mAmount = null;
    target.mPaymentTitle = null;
  }
}
