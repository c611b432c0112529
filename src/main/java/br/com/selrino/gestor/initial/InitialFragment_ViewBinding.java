/*
 * Connects InitialFragment's cashier summary layout to the fragment's fields through ButterKnife.
 * The constructor resolves each required id under the given root view, casting where a type is
 * supplied, and stores the view on the fragment. unbind nulls every one of those fields and can
 * run only once. No click listeners are bound here, so unbind has nothing to detach, and there is
 * no single-argument constructor; the caller always supplies the root view.
 */
package br.com.selrino.gestor.initial;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class InitialFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value later marks the bindings as cleared.
   */
  private InitialFragment target;

  /**
   * Source is the fragment's inflated root, so the lookups must happen after the layout exists.
   */
  public InitialFragment_ViewBinding(InitialFragment target, View source) {
    this.target = target;

    // Several ids differ from their field names, such as totalOperationalValue for mReceiptTotal
    // and accountTotal for mCashierTotal, so search by id when changing the layout.
    target.mReceiptTotal = Utils.findRequiredViewAsType(source, R.id.totalOperationalValue, "field 'mReceiptTotal'", TextView.class);
    target.mInitialCashierValue = Utils.findRequiredViewAsType(source, R.id.initialCashierValue, "field 'mInitialCashierValue'", TextView.class);
    target.mCashierTotal = Utils.findRequiredViewAsType(source, R.id.accountTotal, "field 'mCashierTotal'", TextView.class);
    target.mPendingCard = Utils.findRequiredViewAsType(source, R.id.pendingCard, "field 'mPendingCard'", TextView.class);
    target.mVehicleVacancy = Utils.findRequiredViewAsType(source, R.id.vacancy, "field 'mVehicleVacancy'", TextView.class);
    target.mRemovePendingCard = Utils.findRequiredViewAsType(source, R.id.removePendingCard, "field 'mRemovePendingCard'", ImageView.class);
    target.mIconEyes = Utils.findRequiredViewAsType(source, R.id.iconEyes, "field 'mIconEyes'", ImageView.class);
    target.mPendingCardContainer = Utils.findRequiredViewAsType(source, R.id.pendingCardContainer, "field 'mPendingCardContainer'", RelativeLayout.class);
    target.mFinancialTotalContainer = Utils.findRequiredViewAsType(source, R.id.financialTotalContainer, "field 'mFinancialTotalContainer'", LinearLayout.class);
    target.mFinancialDetailContainer = Utils.findRequiredViewAsType(source, R.id.financialDetailContainer, "field 'mFinancialDetailContainer'", LinearLayout.class);
    target.mOpenedCashierContainer = Utils.findRequiredViewAsType(source, R.id.openedCashierContainer, "field 'mOpenedCashierContainer'", LinearLayout.class);
    target.mClosedCashierContainer = Utils.findRequiredViewAsType(source, R.id.closedCashierContainer, "field 'mClosedCashierContainer'", LinearLayout.class);
    // Bound as a plain View with no cast, so any widget type may carry these ids in the layout.
    target.mRevenueContainer = Utils.findRequiredView(source, R.id.revenueContainer, "field 'mRevenueContainer'");
    target.mViewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'mViewLine'");
    target.mPrintClosingCashier = Utils.findRequiredViewAsType(source, R.id.printClosingCashier, "field 'mPrintClosingCashier'", MaterialButton.class);
  }

  @Override
  public void unbind() {
    InitialFragment target = this.target;
    // Guards against a second unbind after the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields keeps stale views from being used after its view is destroyed.
    target.mReceiptTotal = null;
    target.mInitialCashierValue = null;
    target.mCashierTotal = null;
    target.mPendingCard = null;
    target.mVehicleVacancy = null;
    target.mRemovePendingCard = null;
    target.mIconEyes = null;
    target.mPendingCardContainer = null;
    target.mFinancialTotalContainer = null;
    target.mFinancialDetailContainer = null;
    target.mOpenedCashierContainer = null;
    target.mClosedCashierContainer = null;
    target.mRevenueContainer = null;
    target.mViewLine = null;
    target.mPrintClosingCashier = null;
  }
}
