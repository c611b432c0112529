/*
 * Binds the activity's toolbar, collapsing toolbar layout and submit button from their view ids
 * into its fields, and clears those fields again on unbind.
 */
package br.com.selrino.gestor.invoice.payment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

public class InvoicePaymentActivity_ViewBinding implements Unbinder {
  private InvoicePaymentActivity target;

  public InvoicePaymentActivity_ViewBinding(InvoicePaymentActivity target) {
    // Looks views up under the window's decor view, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public InvoicePaymentActivity_ViewBinding(InvoicePaymentActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given type; the
    // quoted field name is used in that error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
  }

  @Override
  public void unbind() {
    InvoicePaymentActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCollapsingToolbarLayout = null;
    target.mButton = null;
  }
}
