/*
 * Fills the vehicle fragment's view fields from its inflated root. Each id is searched only under
 * source, so every id here must exist in the fragment's own layout. Butter Knife's required
 * lookups throw, naming the field, when a view is missing or of the wrong type. Unlike the
 * activity binding, there is no constructor that falls back to the window, so the caller must pass
 * the fragment's root view. unbind nulls exactly the fields set here.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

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

public class VehicleOffEstablishmentFragment_ViewBinding implements Unbinder {
  private VehicleOffEstablishmentFragment target;

  public VehicleOffEstablishmentFragment_ViewBinding(VehicleOffEstablishmentFragment target,
      View source) {
    this.target = target;

    // Plain findRequiredView does no type check beyond View, so these two containers are bound
    // without a cast.
    target.mInfoContainer = Utils.findRequiredView(source, R.id.infoContainer, "field 'mInfoContainer'");
    target.mServiceOrderCode = Utils.findRequiredViewAsType(source, R.id.serviceOrderCode, "field 'mServiceOrderCode'", TextView.class);
    target.mCardCode = Utils.findRequiredViewAsType(source, R.id.cardCode, "field 'mCardCode'", TextView.class);
    target.mContract = Utils.findRequiredViewAsType(source, R.id.contract, "field 'mContract'", TextView.class);
    target.mSituation = Utils.findRequiredViewAsType(source, R.id.situation, "field 'mSituation'", TextView.class);
    target.mInitialDate = Utils.findRequiredViewAsType(source, R.id.initialDate, "field 'mInitialDate'", TextView.class);
    // Field and id names differ here: mTitleExit and mFinalDate read the titlePermanence and
    // permanence views, so layout edits must keep those ids.
    target.mTitleExit = Utils.findRequiredViewAsType(source, R.id.titlePermanence, "field 'mTitleExit'", TextView.class);
    target.mFinalDate = Utils.findRequiredViewAsType(source, R.id.permanence, "field 'mFinalDate'", TextView.class);
    target.mCovenant = Utils.findRequiredViewAsType(source, R.id.covenant, "field 'mCovenant'", Spinner.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", Spinner.class);
    // mBtnInfo is cast to TextView even though its id is infoButton, so that view must be a
    // TextView or a subclass of it.
    target.mBtnInfo = Utils.findRequiredViewAsType(source, R.id.infoButton, "field 'mBtnInfo'", TextView.class);
    target.mTitleTable = Utils.findRequiredViewAsType(source, R.id.titleTable, "field 'mTitleTable'", TextView.class);
    target.mPriceType = Utils.findRequiredViewAsType(source, R.id.priceType, "field 'mPriceType'", TextView.class);
    // mTitleStayTime is bound to the titleValueOfStay id, not to an id matching its own name.
    target.mTitleStayTime = Utils.findRequiredViewAsType(source, R.id.titleValueOfStay, "field 'mTitleStayTime'", TextView.class);
    target.mStayTimeAmount = Utils.findRequiredViewAsType(source, R.id.stayTimeAmount, "field 'mStayTimeAmount'", TextView.class);
    target.mTitleTotal = Utils.findRequiredViewAsType(source, R.id.titleTotal, "field 'mTitleTotal'", TextView.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.totalAmount, "field 'mTotalAmount'", TextView.class);
    // Both observation fields use the app's CustomEditText, and the cast fails if the layout holds
    // any other edit text type there.
    target.mObservation = Utils.findRequiredViewAsType(source, R.id.observation, "field 'mObservation'", CustomEditText.class);
    target.mEditObservation = Utils.findRequiredViewAsType(source, R.id.editObservation, "field 'mEditObservation'", CustomEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iconArrow, "field 'mImageView'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    target.mTitleCovenant = Utils.findRequiredViewAsType(source, R.id.titleCovenant, "field 'mTitleCovenant'", TextView.class);
    target.mContainer = Utils.findRequiredView(source, R.id.servicesContent, "field 'mContainer'");
    target.mAddService = Utils.findRequiredViewAsType(source, R.id.addService, "field 'mAddService'", ImageButton.class);
    target.mCheckOnlyServices = Utils.findRequiredViewAsType(source, R.id.onlyServices, "field 'mCheckOnlyServices'", CheckBox.class);
    // mainContent is also the activity's coordinator id. Because the search stays inside source,
    // this resolves to the fragment's own mainContent view.
    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mMainContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    VehicleOffEstablishmentFragment target = this.target;
    // A second unbind throws because the target reference is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfoContainer = null;
    target.mServiceOrderCode = null;
    target.mCardCode = null;
    target.mContract = null;
    target.mSituation = null;
    target.mInitialDate = null;
    target.mTitleExit = null;
    target.mFinalDate = null;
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
    target.mEditObservation = null;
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
