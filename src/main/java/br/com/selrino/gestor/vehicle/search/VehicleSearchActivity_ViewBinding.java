/*
 * Connects the activity's toolbar field to its view and clears it again. unbind may run only once;
 * a second call throws IllegalStateException because the target has already been cleared.
 */
package br.com.selrino.gestor.vehicle.search;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VehicleSearchActivity_ViewBinding implements Unbinder {
  private VehicleSearchActivity target;

  public VehicleSearchActivity_ViewBinding(VehicleSearchActivity target) {
    // The window's decor view is the root for the lookup, so the toolbar can be anywhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public VehicleSearchActivity_ViewBinding(VehicleSearchActivity target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no toolbar view or it is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    VehicleSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
