/*
 * Binds the fifteen views of the payment fragment's layout (client details, titles, the
 * payment-type spinner and the observation field) into the fragment's fields from the given root
 * view, and sets the same fifteen fields to null on unbind.
 */
package br.com.selrino.gestor.invoice.payment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InvoicePaymentFragment_ViewBinding implements Unbinder {
  private InvoicePaymentFragment target;

  /**
   * Only a constructor with an explicit source exists here; the caller passes the fragment's
   * inflated root view, since a fragment has no window of its own to search.
   */
  public InvoicePaymentFragment_ViewBinding(InvoicePaymentFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has another type, so the
    // layout must contain all fifteen ids.
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mShelfLife = Utils.findRequiredViewAsType(source, R.id.shelfLife, "field 'mShelfLife'", TextView.class);
    target.mPlates = Utils.findRequiredViewAsType(source, R.id.plates, "field 'mPlates'", TextView.class);
    target.mTypePrice = Utils.findRequiredViewAsType(source, R.id.typePrice, "field 'mTypePrice'", TextView.class);
    target.mTolerance = Utils.findRequiredViewAsType(source, R.id.tolerance, "field 'mTolerance'", TextView.class);
    target.mSituation = Utils.findRequiredViewAsType(source, R.id.situation, "field 'mSituation'", TextView.class);
    target.mDays = Utils.findRequiredViewAsType(source, R.id.days, "field 'mDays'", TextView.class);
    target.mVacancies = Utils.findRequiredViewAsType(source, R.id.vacancies, "field 'mVacancies'", TextView.class);
    target.mTitleShelfLife = Utils.findRequiredViewAsType(source, R.id.titleShelfLife, "field 'mTitleShelfLife'", TextView.class);
    target.mTitleTypePrice = Utils.findRequiredViewAsType(source, R.id.titleTypePrice, "field 'mTitleTypePrice'", TextView.class);
    target.mTitlePeriod = Utils.findRequiredViewAsType(source, R.id.titlePeriod, "field 'mTitlePeriod'", TextView.class);
    target.mTitleVacancies = Utils.findRequiredViewAsType(source, R.id.titleVacancies, "field 'mTitleVacancies'", TextView.class);
    // The only Spinner bound here, holding the payment type choices.
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'mPaymentType'", Spinner.class);
    target.mTitlePlates = Utils.findRequiredViewAsType(source, R.id.titlePlates, "field 'mTitlePlates'", TextView.class);
    // Bound to the observation id even though the field is named mEditObs.
    target.mEditObs = Utils.findRequiredViewAsType(source, R.id.observation, "field 'mEditObs'", EditText.class);
  }

  @Override
  public void unbind() {
    InvoicePaymentFragment target = this.target;
    // Guards against a second unbind, which throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field keeps the fragment from holding views after unbind, so any later use of
    // these fields gets a NullPointerException.
    target.mName = null;
    target.mShelfLife = null;
    target.mPlates = null;
    target.mTypePrice = null;
    target.mTolerance = null;
    target.mSituation = null;
    target.mDays = null;
    target.mVacancies = null;
    target.mTitleShelfLife = null;
    target.mTitleTypePrice = null;
    target.mTitlePeriod = null;
    target.mTitleVacancies = null;
    target.mPaymentType = null;
    target.mTitlePlates = null;
    target.mEditObs = null;
  }
}
