/*
 * ButterKnife binding for the vehicle list row. It fills the text and divider fields by id and
 * routes clicks on the main content view to ViewHolder.onClick. unbind reverses both steps.
 */
package br.com.selrino.gestor.vehicle;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VehiclesClientAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VehiclesClientAdapter.ViewHolder target;

  private View mainContent;

  public VehiclesClientAdapter$ViewHolder_ViewBinding(final VehiclesClientAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mVehicleFeatures = Utils.findRequiredViewAsType(source, R.id.tvVehicleFeatures, "field 'mVehicleFeatures'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    // Kept in a field so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.mainContent, "method 'onClick'");
    mainContent = view;
    // The debouncing listener drops rapid repeat clicks before forwarding them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VehiclesClientAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVehicleFeatures = null;
    target.mDivider = null;

    // Removing the listener stops a detached holder from receiving clicks.
    mainContent.setOnClickListener(null);
    mainContent = null;
  }
}
