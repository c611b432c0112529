/*
 * Fills the fragment's recycler view, progress bar and empty view from the inflated layout,
 * failing if a required id is missing or has the wrong type. unbind nulls these fields and throws
 * if it is called a second time.
 */
package br.com.selrino.gestor.vehicle;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VehiclesOnEstablishmentFragment_ViewBinding implements Unbinder {
  private VehiclesOnEstablishmentFragment target;

  public VehiclesOnEstablishmentFragment_ViewBinding(VehiclesOnEstablishmentFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewVehicles, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    // The empty view is bound as a plain View, so the layout may use any view type for it.
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    VehiclesOnEstablishmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mEmptyView = null;
  }
}
