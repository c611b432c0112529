/*
 * Butterknife binding for the fragment. It looks up nine views by id inside the given root view
 * and assigns each to the fragment's matching field, with its type checked. unbind nulls those
 * same nine fields and can run only once. findRequiredViewAsType throws when a view is missing or
 * has another type, so the layout must contain every id.
 */
package br.com.selrino.gestor.invoice.lastpaid;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LastPaidInvoiceFragment_ViewBinding implements Unbinder {
  private LastPaidInvoiceFragment target;

  /**
   * Only a form taking an explicit root view exists here, so lookups are made inside whatever view
   * is passed rather than in an activity window.
   */
  public LastPaidInvoiceFragment_ViewBinding(LastPaidInvoiceFragment target, View source) {
    this.target = target;

    target.mInvoiceAmount = Utils.findRequiredViewAsType(source, R.id.invoiceAmount, "field 'mInvoiceAmount'", TextView.class);
    target.mTitleTransactionAmount = Utils.findRequiredViewAsType(source, R.id.titleTransactionAmount, "field 'mTitleTransactionAmount'", TextView.class);
    target.mTransactionAmount = Utils.findRequiredViewAsType(source, R.id.transactionAmount, "field 'mTransactionAmount'", TextView.class);
    target.mDueDate = Utils.findRequiredViewAsType(source, R.id.dueDate, "field 'mDueDate'", TextView.class);
    target.mPaymentDate = Utils.findRequiredViewAsType(source, R.id.paymentDate, "field 'mPaymentDate'", TextView.class);
    target.mTitlePaymentType = Utils.findRequiredViewAsType(source, R.id.titlePaymentType, "field 'mTitlePaymentType'", TextView.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", Spinner.class);
    target.mTitleObs = Utils.findRequiredViewAsType(source, R.id.titleObs, "field 'mTitleObs'", TextView.class);
    // The observation id feeds the field named mEditObs, which is declared as a plain TextView.
    target.mEditObs = Utils.findRequiredViewAsType(source, R.id.observation, "field 'mEditObs'", TextView.class);
  }

  @Override
  public void unbind() {
    LastPaidInvoiceFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInvoiceAmount = null;
    target.mTitleTransactionAmount = null;
    target.mTransactionAmount = null;
    target.mDueDate = null;
    target.mPaymentDate = null;
    target.mTitlePaymentType = null;
    target.mPaymentType = null;
    target.mTitleObs = null;
    target.mEditObs = null;
  }
}
