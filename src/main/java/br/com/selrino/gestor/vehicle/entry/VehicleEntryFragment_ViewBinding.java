/*
 * Binds each view field of VehicleEntryFragment to the view with the matching id inside a given
 * source view, and nulls the same fields in unbind. The constructor requires every id to be
 * present in the fragment layout with the stated type, otherwise Utils throws with the quoted
 * field name in the message. The fields cover the plate, brand and color inputs, price and payment
 * spinners, toggle group, observation box, pending card row, services list with its add button and
 * only-services checkbox, scroll view, titles and loading bar. Any field added to the constructor
 * must also be cleared in unbind, or the fragment keeps a view after teardown.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;
import br.com.selrino.gestor.utils.CustomEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButtonToggleGroup;

public class VehicleEntryFragment_ViewBinding implements Unbinder {
  private VehicleEntryFragment target;

  /**
   * Unlike the activity binding there is no one-argument form: the caller must pass the fragment's
   * inflated root view, since a fragment has no window of its own to search.
   */
  @UiThread
  public VehicleEntryFragment_ViewBinding(VehicleEntryFragment target, View source) {
    this.target = target;

    // The plate field requires a ClearableAutoCompleteTextView; a plain AutoCompleteTextView under
    // that id would fail the type check.
    target.mLicensePlate = Utils.findRequiredViewAsType(source, R.id.licensePlate, "field 'mLicensePlate'", ClearableAutoCompleteTextView.class);
    target.mVehicleBrand = Utils.findRequiredViewAsType(source, R.id.vehicleBrand, "field 'mVehicleBrand'", AutoCompleteTextView.class);
    target.mVehicleColor = Utils.findRequiredViewAsType(source, R.id.vehicleColor, "field 'mVehicleColor'", AutoCompleteTextView.class);
    target.mPriceType = Utils.findRequiredViewAsType(source, R.id.priceType, "field 'mPriceType'", Spinner.class);
    target.mToggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'mToggleButton'", MaterialButtonToggleGroup.class);
    target.mObservation = Utils.findRequiredViewAsType(source, R.id.editObservation, "field 'mObservation'", CustomEditText.class);
    target.mPendingCard = Utils.findRequiredViewAsType(source, R.id.pendingCard, "field 'mPendingCard'", TextView.class);
    target.mRemovePendingCard = Utils.findRequiredViewAsType(source, R.id.removePendingCard, "field 'mRemovePendingCard'", ImageView.class);
    // The pending card and services containers are bound as plain View, so any view type is
    // accepted under these ids.
    target.mPendingCardContainer = Utils.findRequiredView(source, R.id.pendingCardContainer, "field 'mPendingCardContainer'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mAddService = Utils.findRequiredViewAsType(source, R.id.addService, "field 'mAddService'", ImageButton.class);
    target.mCheckOnlyServices = Utils.findRequiredViewAsType(source, R.id.onlyServices, "field 'mCheckOnlyServices'", CheckBox.class);
    target.mContainer = Utils.findRequiredView(source, R.id.servicesContent, "field 'mContainer'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mVehicleTypeTitle = Utils.findRequiredViewAsType(source, R.id.tvVehicleTypeTitle, "field 'mVehicleTypeTitle'", TextView.class);
    target.mPaymentTypeTitle = Utils.findRequiredViewAsType(source, R.id.tvPaymentTypeTitle, "field 'mPaymentTypeTitle'", TextView.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", Spinner.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleEntryFragment target = this.target;
    // Running unbind twice throws here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so the binding counts as released even though the
    // fragment fields are nulled afterwards.
    this.target = null;

    target.mLicensePlate = null;
    target.mVehicleBrand = null;
    target.mVehicleColor = null;
    target.mPriceType = null;
    target.mToggleButton = null;
    target.mObservation = null;
    target.mPendingCard = null;
    target.mRemovePendingCard = null;
    target.mPendingCardContainer = null;
    target.mRecyclerView = null;
    target.mAddService = null;
    target.mCheckOnlyServices = null;
    target.mContainer = null;
    target.mScrollView = null;
    target.mVehicleTypeTitle = null;
    target.mPaymentTypeTitle = null;
    target.mPaymentType = null;
    target.mProgressBar = null;
  }
}
