/*
 * Fills TransactionsFragment's six view fields from the fragment's root view by id and sets them
 * all back to null on unbind, so any use of them after unbind throws a NullPointerException.
 */
package br.com.selrino.gestor.transaction;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.card.MaterialCardView;

public class TransactionsFragment_ViewBinding implements Unbinder {

  private TransactionsFragment target;

  public TransactionsFragment_ViewBinding(TransactionsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or, for the typed lookups, if the
    // view is not of the expected class; mEmptyView only has to exist.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.transactionsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mTotalRecords = Utils.findRequiredViewAsType(source, R.id.totalRecords, "field 'mTotalRecords'", TextView.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.totalValue, "field 'mTotalAmount'", TextView.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'mCardView'", MaterialCardView.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.header, "field 'mConstraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    TransactionsFragment target = this.target;
    // Unbinding twice throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mTotalRecords = null;
    target.mTotalAmount = null;
    target.mCardView = null;
    target.mConstraintLayout = null;
  }
}
