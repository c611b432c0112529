/*
 * Binds the twenty view fields of BudgetFragment, one ImageView and nineteen TextViews, by id from
 * the fragment's root view, and unbind sets them all back to null. Each lookup must succeed, so
 * the fragment's layout needs every one of these ids with a matching view type.
 */
package br.com.selrino.gestor.budget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BudgetFragment_ViewBinding implements Unbinder {
   /**
    * Non-null between construction and unbind; unbind uses it to detect a second call.
    */
   private BudgetFragment target;

   /**
    * Takes the source view because a fragment has no window; ButterKnife.bind(this, view) in
    * BaseFragment passes the inflated view.
    */
   @UiThread
   public BudgetFragment_ViewBinding(BudgetFragment target, View source) {
      this.target = target;

      // findRequiredViewAsType throws with the quoted field name when the id is missing or the
      // view has another type, so a layout change fails at bind time instead of later.
      target.mImgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'mImgLogo'", ImageView.class);
      target.mEstablishmentName = Utils.findRequiredViewAsType(source, R.id.establishmentName, "field 'mEstablishmentName'", TextView.class);
      target.mRps = Utils.findRequiredViewAsType(source, R.id.rps, "field 'mRps'", TextView.class);
      target.mTitleBudget = Utils.findRequiredViewAsType(source, R.id.titleBudget, "field 'mTitleBudget'", TextView.class);
      target.mClientContent = Utils.findRequiredViewAsType(source, R.id.clientContent, "field 'mClientContent'", TextView.class);
      target.mVehicleContent = Utils.findRequiredViewAsType(source, R.id.vehicleContent, "field 'mVehicleContent'", TextView.class);
      target.mTitleServices = Utils.findRequiredViewAsType(source, R.id.titleServices, "field 'mTitleServices'", TextView.class);
      target.mServices = Utils.findRequiredViewAsType(source, R.id.services, "field 'mServices'", TextView.class);
      target.mTotalServices = Utils.findRequiredViewAsType(source, R.id.totalServices, "field 'mTotalServices'", TextView.class);
      target.mTitlePaymentType = Utils.findRequiredViewAsType(source, R.id.titlePaymentType, "field 'mTitlePaymentType'", TextView.class);
      target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", TextView.class);
      target.mTitleAmount = Utils.findRequiredViewAsType(source, R.id.titleAmount, "field 'mTitleAmount'", TextView.class);
      target.mAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmount'", TextView.class);
      target.mLocalAndDate = Utils.findRequiredViewAsType(source, R.id.localAndDate, "field 'mLocalAndDate'", TextView.class);
      target.mEstablishmentContact = Utils.findRequiredViewAsType(source, R.id.establishmentContact, "field 'mEstablishmentContact'", TextView.class);
      target.mEstablishmentAddress = Utils.findRequiredViewAsType(source, R.id.establishmentAddress, "field 'mEstablishmentAddress'", TextView.class);
      target.mTitlePriceType = Utils.findRequiredViewAsType(source, R.id.titlePriceType, "field 'mTitlePriceType'", TextView.class);
      target.mPriceType = Utils.findRequiredViewAsType(source, R.id.priceType, "field 'mPriceType'", TextView.class);
      target.mTitleValueOfStay = Utils.findRequiredViewAsType(source, R.id.titleValueOfStay, "field 'mTitleValueOfStay'", TextView.class);
      target.mValueOfStay = Utils.findRequiredViewAsType(source, R.id.valueOfStay, "field 'mValueOfStay'", TextView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      // The target is cleared before the fields, so a second call throws instead of nulling the
      // fields twice.
      BudgetFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
      
      // Dropping the view references lets the old view hierarchy be collected while the fragment
      // instance lives on.
      target.mImgLogo = null;
      target.mEstablishmentName = null;
      target.mRps = null;
      target.mTitleBudget = null;
      target.mClientContent = null;
      target.mVehicleContent = null;
      target.mTitleServices = null;
      target.mServices = null;
      target.mTotalServices = null;
      target.mTitlePaymentType = null;
      target.mPaymentType = null;
      target.mTitleAmount = null;
      target.mAmount = null;
      target.mLocalAndDate = null;
      target.mEstablishmentContact = null;
      target.mEstablishmentAddress = null;
      target.mTitlePriceType = null;
      target.mPriceType = null;
      target.mTitleValueOfStay = null;
      target.mValueOfStay = null;
   }
}
