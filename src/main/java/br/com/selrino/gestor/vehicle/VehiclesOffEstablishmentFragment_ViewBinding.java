/*
 * Binds the fragment's vehicle list, record labels, progress bar, summary card, empty view and
 * header from its inflated layout, and clears them again on unbind. Each lookup is required, so a
 * layout missing any of these ids fails when the binding is created rather than on first use. The
 * fragment reference is kept only so unbind can reach its fields; clearing it first makes a second
 * unbind call throw.
 */
package br.com.selrino.gestor.vehicle;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.card.MaterialCardView;

public class VehiclesOffEstablishmentFragment_ViewBinding implements Unbinder {
  private VehiclesOffEstablishmentFragment target;

  public VehiclesOffEstablishmentFragment_ViewBinding(
      VehiclesOffEstablishmentFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewVehicles, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecords = Utils.findRequiredViewAsType(source, R.id.records, "field 'mRecords'", TextView.class);
    target.mTotalRecords = Utils.findRequiredViewAsType(source, R.id.totalRecords, "field 'mTotalRecords'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'mCardView'", MaterialCardView.class);
    // The empty view is looked up without a type check because its field is a plain View.
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.header, "field 'mConstraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    VehiclesOffEstablishmentFragment target = this.target;
    // Throws on a repeated unbind, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRecords = null;
    target.mTotalRecords = null;
    target.mProgressBar = null;
    target.mCardView = null;
    target.mEmptyView = null;
    target.mConstraintLayout = null;
  }
}
