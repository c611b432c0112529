/*
 * Wires one list row's child views into an adapter view holder and routes two click targets back
 * to it. The constructor looks up each required view by id in the row, assigns it to the holder's
 * fields, and attaches click listeners that call the holder's onClick and onClickView. The holder
 * and the two clicked views are kept in fields so that unbind can null the holder's fields and
 * detach both listeners. unbind may run only once per binding.
 */
package br.com.selrino.gestor.vehicle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VehiclesOffEstablishmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VehiclesOffEstablishmentAdapter.ViewHolder target;

  private View view7f090073;

  private View view7f0901db;

  public VehiclesOffEstablishmentAdapter$ViewHolder_ViewBinding(
      final VehiclesOffEstablishmentAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // The row's "table" id backs the payment-type title field; findRequiredViewAsType throws if
    // the id is absent from the row or the view has another type, so layout mismatches fail at
    // bind time.
    target.mPaymentTypeTitle = Utils.findRequiredViewAsType(source, R.id.table, "field 'mPaymentTypeTitle'", TextView.class);
    target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", TextView.class);
    target.mExit = Utils.findRequiredViewAsType(source, R.id.exit, "field 'mExit'", TextView.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmount'", TextView.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imgCanceled, "field 'mImageView'", ImageView.class);
    target.mServicesTitle = Utils.findRequiredViewAsType(source, R.id.servicesTitle, "field 'mServicesTitle'", TextView.class);
    target.mServices = Utils.findRequiredViewAsType(source, R.id.services, "field 'mServices'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cardView, "method 'onClick'");
    // Kept so unbind can later remove the listener from this exact view.
    view7f090073 = view;
    // The debouncing listener filters rapid repeated taps, so one tap on the card reaches the
    // holder's onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer, "method 'onClickView'");
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VehiclesOffEstablishmentAdapter.ViewHolder target = this.target;
    // A second unbind fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPaymentTypeTitle = null;
    target.mPlate = null;
    target.mExit = null;
    target.mAmount = null;
    target.mPaymentType = null;
    target.mImageView = null;
    target.mServicesTitle = null;
    target.mServices = null;

    // Listeners are detached before the references are dropped, so the row views no longer call
    // into the released holder.
    view7f090073.setOnClickListener(null);
    view7f090073 = null;
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
  }
}
