/*
 * Connects a VehiclesOnEstablishmentAdapter.ViewHolder to its row layout. The constructor looks up
 * six TextViews by resource id and stores them in the holder's package-visible fields. It then
 * attaches click listeners to the card and printer views, which forward to the holder's onClick
 * and onClickView. unbind reverses all of this and may run only once.
 */
package br.com.selrino.gestor.vehicle;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VehiclesOnEstablishmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VehiclesOnEstablishmentAdapter.ViewHolder target;

  /**
   * Kept so that unbind can detach the card's listener; view7f0901db serves the same purpose for
   * the printer view.
   */
  private View view7f090073;

  private View view7f0901db;

  public VehiclesOnEstablishmentAdapter$ViewHolder_ViewBinding(
      final VehiclesOnEstablishmentAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error message.
    target.mPaymentTypeTitle = Utils.findRequiredViewAsType(source, R.id.table, "field 'mPaymentTypeTitle'", TextView.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", TextView.class);
    target.mServicesTitle = Utils.findRequiredViewAsType(source, R.id.servicesTitle, "field 'mServicesTitle'", TextView.class);
    target.mServices = Utils.findRequiredViewAsType(source, R.id.services, "field 'mServices'", TextView.class);
    target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", TextView.class);
    target.mInitialDateTime = Utils.findRequiredViewAsType(source, R.id.initialDateTime, "field 'mInitialDateTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cardView, "method 'onClick'");
    view7f090073 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a rapid
    // double tap reaches the holder only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer, "method 'onClickView'");
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    VehiclesOnEstablishmentAdapter.ViewHolder target = this.target;
    // Because target is nulled right after this check, a second unbind call always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPaymentTypeTitle = null;
    target.mPaymentType = null;
    target.mServicesTitle = null;
    target.mServices = null;
    target.mPlate = null;
    target.mInitialDateTime = null;

    // Removing the listeners stops the anonymous click classes from keeping the holder reachable
    // through the views.
    view7f090073.setOnClickListener(null);
    view7f090073 = null;
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
  }
}
