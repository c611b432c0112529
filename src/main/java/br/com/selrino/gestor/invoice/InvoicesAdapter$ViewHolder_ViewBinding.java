/*
 * Wires an InvoicesAdapter.ViewHolder to its row layout: the constructor finds each required view
 * in source by id, stores it in the holder's fields and attaches a click handler to the card.
 * unbind reverses all of it. The binding must exist before the holder's fields are read, and
 * unbind may run only once, since a second call throws IllegalStateException.
 */
package br.com.selrino.gestor.invoice;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvoicesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InvoicesAdapter.ViewHolder target;

  /**
   * Kept so that unbind can detach the click listener from the card, because the holder has no
   * field of its own for it.
   */
  private View cardView;

  public InvoicesAdapter$ViewHolder_ViewBinding(final InvoicesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTitlePlates = Utils.findRequiredViewAsType(source, R.id.titlePlates, "field 'mTitlePlates'", TextView.class);
    target.mPlates = Utils.findRequiredViewAsType(source, R.id.plates, "field 'mPlates'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mDueDate = Utils.findRequiredViewAsType(source, R.id.dueDate, "field 'mDueDate'", TextView.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.invoiceAmount, "field 'mAmount'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.dividerVertical, "field 'mDivider'");
    view = Utils.findRequiredView(source, R.id.cardView, "method 'onClick'");
    cardView = view;
    // The debouncing listener filters rapid repeat taps before the holder's onClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    InvoicesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlePlates = null;
    target.mPlates = null;
    target.mName = null;
    target.mDueDate = null;
    target.mAmount = null;
    target.mDivider = null;

    cardView.setOnClickListener(null);
    cardView = null;
  }
}
