/*
 * Connects the fragment's search box, vehicle list, progress bar and empty view to views inside
 * the given root, and clears them again. Each lookup fails at bind time if its id is missing, or,
 * for the first three, if the view has the wrong type. unbind may run only once.
 */
package br.com.selrino.gestor.vehicle.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VehicleSearchFragment_ViewBinding implements Unbinder {
  private VehicleSearchFragment target;

  /**
   * Unlike the activity binding, there is no decor-view constructor: the fragment's own root view
   * has to be passed as the source.
   */
  public VehicleSearchFragment_ViewBinding(VehicleSearchFragment target, View source) {
    this.target = target;

    target.mSearchBox = Utils.findRequiredViewAsType(source, R.id.descriptionEditText, "field 'mSearchBox'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewVehicles, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    // The empty view is bound as a plain View, so any view type is accepted for that id.
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    VehicleSearchFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, fragment code that still uses the views would throw, so
    // callbacks such as the delayed search must not run after unbinding.
    target.mSearchBox = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mEmptyView = null;
  }
}
