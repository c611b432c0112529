/*
 * Binds one transaction row: it fills the holder's four text fields and its divider from the row
 * view, and it routes clicks on the card to the holder's onClick.
 */
package br.com.selrino.gestor.transaction;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TransactionsAdapter$ViewHolder_ViewBinding implements Unbinder {

  private TransactionsAdapter.ViewHolder target;

  /**
   * Kept so unbind can remove the click listener set here.
   */
  private View cardView;

  public TransactionsAdapter$ViewHolder_ViewBinding(final TransactionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mType = Utils.findRequiredViewAsType(source, R.id.transactionType, "field 'mType'", TextView.class);
    target.mPayment = Utils.findRequiredViewAsType(source, R.id.transactionPaymentType, "field 'mPayment'", TextView.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.transactionAmount, "field 'mAmount'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.dividerVertical, "field 'mDivider'");
    target.mDate = Utils.findRequiredViewAsType(source, R.id.transactionDate, "field 'mDate'", TextView.class);
    View view;
    // A missing id fails here, and the error names method 'onClick' as the one that needed it.
    view = Utils.findRequiredView(source, R.id.cardView, "method 'onClick'");
    cardView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a fast double tap produces one onItemClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    TransactionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mType = null;
    target.mPayment = null;
    target.mAmount = null;
    target.mDivider = null;
    target.mDate = null;

    // Detaches the listener so the card no longer calls into the released holder.
    cardView.setOnClickListener(null);
    cardView = null;
  }
}
