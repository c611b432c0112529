/*
 * Looks up each widget of the fragment's layout by resource id and stores it in the matching
 * fragment field, then clears those same fields on unbind. The constructor must receive an
 * inflated view that contains every listed id. Utils.findRequiredView and findRequiredViewAsType
 * fail with an exception naming the field when an id is absent or, for the typed lookup, has the
 * wrong widget type. One binding object serves one fragment view: after unbind it holds no target,
 * and a second unbind throws.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.utils.CustomEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VehicleOnEstablishmentFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the fragment; setting it to null there marks the binding as
   * cleared.
   */
  private VehicleOnEstablishmentFragment target;

  public VehicleOnEstablishmentFragment_ViewBinding(VehicleOnEstablishmentFragment target,
      View source) {
    this.target = target;

    // Bound without a type check, so this field receives a plain View; the quoted text appears
    // only in the lookup's error message.
    target.mInfoContainer = Utils.findRequiredView(source, R.id.infoContainer, "field 'mInfoContainer'");
    target.mServiceOrderCode = Utils.findRequiredViewAsType(source, R.id.serviceOrderCode, "field 'mServiceOrderCode'", TextView.class);
    target.mCardCode = Utils.findRequiredViewAsType(source, R.id.cardCode, "field 'mCardCode'", TextView.class);
    target.mContract = Utils.findRequiredViewAsType(source, R.id.contract, "field 'mContract'", TextView.class);
    target.mSituation = Utils.findRequiredViewAsType(source, R.id.situation, "field 'mSituation'", TextView.class);
    target.mInitialDate = Utils.findRequiredViewAsType(source, R.id.initialDate, "field 'mInitialDate'", TextView.class);
    // The field name and the layout id differ here, as they also do for mImageView with iconArrow
    // and mContainer with servicesContent. Renaming an id in the layout means editing this lookup,
    // not the field name.
    target.mStayTime = Utils.findRequiredViewAsType(source, R.id.permanence, "field 'mStayTime'", TextView.class);
    target.mCovenant = Utils.findRequiredViewAsType(source, R.id.covenant, "field 'mCovenant'", Spinner.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", Spinner.class);
    target.mBtnInfo = Utils.findRequiredViewAsType(source, R.id.infoButton, "field 'mBtnInfo'", TextView.class);
    target.mTitleTable = Utils.findRequiredViewAsType(source, R.id.titleTable, "field 'mTitleTable'", TextView.class);
    target.mPriceType = Utils.findRequiredViewAsType(source, R.id.priceType, "field 'mPriceType'", TextView.class);
    target.mTitleStayTime = Utils.findRequiredViewAsType(source, R.id.titleValueOfStay, "field 'mTitleStayTime'", TextView.class);
    target.mStayTimeAmount = Utils.findRequiredViewAsType(source, R.id.stayTimeAmount, "field 'mStayTimeAmount'", TextView.class);
    target.mTitleTotal = Utils.findRequiredViewAsType(source, R.id.titleTotal, "field 'mTitleTotal'", TextView.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.totalAmount, "field 'mTotalAmount'", TextView.class);
    target.mObservation = Utils.findRequiredViewAsType(source, R.id.observation, "field 'mObservation'", CustomEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iconArrow, "field 'mImageView'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    target.mTitleCovenant = Utils.findRequiredViewAsType(source, R.id.titleCovenant, "field 'mTitleCovenant'", TextView.class);
    target.mContainer = Utils.findRequiredView(source, R.id.servicesContent, "field 'mContainer'");
    target.mAddService = Utils.findRequiredViewAsType(source, R.id.addService, "field 'mAddService'", ImageButton.class);
    target.mCheckOnlyServices = Utils.findRequiredViewAsType(source, R.id.onlyServices, "field 'mCheckOnlyServices'", CheckBox.class);
    // Cast to ViewGroup, so the view with id mainContent must be a layout container rather than a
    // single widget.
    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mMainContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // The target is copied into a local before the field is cleared, so the fragment's fields
    // below can still be reached.
    VehicleOnEstablishmentFragment target = this.target;
    // Guards against calling unbind twice on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here so the fragment stops holding views once
    // they are gone. A field added to the constructor needs a matching line in this list.
    target.mInfoContainer = null;
    target.mServiceOrderCode = null;
    target.mCardCode = null;
    target.mContract = null;
    target.mSituation = null;
    target.mInitialDate = null;
    target.mStayTime = null;
    target.mCovenant = null;
    target.mPaymentType = null;
    target.mBtnInfo = null;
    target.mTitleTable = null;
    target.mPriceType = null;
    target.mTitleStayTime = null;
    target.mStayTimeAmount = null;
    target.mTitleTotal = null;
    target.mTotalAmount = null;
    target.mObservation = null;
    target.mRecyclerView = null;
    target.mImageView = null;
    target.mProgressBar = null;
    target.mTitleCovenant = null;
    target.mContainer = null;
    target.mAddService = null;
    target.mCheckOnlyServices = null;
    target.mMainContainer = null;
  }
}
