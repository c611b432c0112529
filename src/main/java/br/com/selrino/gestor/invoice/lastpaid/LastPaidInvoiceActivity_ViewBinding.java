/*
 * Butterknife binding that finds the toolbar by id inside a root view and assigns it to the
 * activity's mToolbar. unbind clears that field and can run only once.
 */
package br.com.selrino.gestor.invoice.lastpaid;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LastPaidInvoiceActivity_ViewBinding implements Unbinder {
  private LastPaidInvoiceActivity target;

  public LastPaidInvoiceActivity_ViewBinding(LastPaidInvoiceActivity target) {
    // With no root view given, the lookup uses the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LastPaidInvoiceActivity_ViewBinding(LastPaidInvoiceActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    LastPaidInvoiceActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
