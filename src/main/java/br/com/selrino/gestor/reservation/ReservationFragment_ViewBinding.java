/*
 * Wires six TextView fields of a ReservationFragment to views found by id under a given root view,
 * and sets them back to null on unbind. The constructor needs a view that is already inflated.
 * Unbind works once: a second call throws because the target reference is already cleared.
 */
package br.com.selrino.gestor.reservation;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ReservationFragment_ViewBinding implements Unbinder {
  private ReservationFragment target;

  public ReservationFragment_ViewBinding(ReservationFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not a TextView, and the quoted field
    // name appears in that error.
    target.mVehicleInfo = Utils.findRequiredViewAsType(source, R.id.vehicleInfo, "field 'mVehicleInfo'", TextView.class);
    target.mProtocol = Utils.findRequiredViewAsType(source, R.id.protocol, "field 'mProtocol'", TextView.class);
    target.mStartDate = Utils.findRequiredViewAsType(source, R.id.startDate, "field 'mStartDate'", TextView.class);
    target.mEndDate = Utils.findRequiredViewAsType(source, R.id.endDate, "field 'mEndDate'", TextView.class);
    target.mTypePrice = Utils.findRequiredViewAsType(source, R.id.typePrice, "field 'mTypePrice'", TextView.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.totalAmount, "field 'mTotalAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    ReservationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind fail at the null check
    // above.
    this.target = null;

    target.mVehicleInfo = null;
    target.mProtocol = null;
    target.mStartDate = null;
    target.mEndDate = null;
    target.mTypePrice = null;
    target.mTotalAmount = null;
  }
}
