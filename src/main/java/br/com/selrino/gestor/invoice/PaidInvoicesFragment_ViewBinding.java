/*
 * Binds a PaidInvoicesFragment's list, progress bar, record-count text and empty view from its
 * layout by id, and unbind clears those fields again. Each lookup is required, so a layout missing
 * one of these ids fails in the constructor with the quoted field name in the message. unbind may
 * run only once, because a second call throws IllegalStateException.
 */
package br.com.selrino.gestor.invoice;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PaidInvoicesFragment_ViewBinding implements Unbinder {
  private PaidInvoicesFragment target;

  public PaidInvoicesFragment_ViewBinding(PaidInvoicesFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewPaidInvoices, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    target.mTotalRecords = Utils.findRequiredViewAsType(source, R.id.totalRecords, "field 'mTotalRecords'", TextView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    PaidInvoicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mTotalRecords = null;
    target.mEmptyView = null;
  }
}
