/*
 * Binds CashierActivity's toolbar and submit button by id from a root view, which defaults to the
 * window's decor view, and nulls both again on unbind. Unbind clears target first, so a second
 * call throws IllegalStateException instead of clearing the fields twice.
 */
package br.com.selrino.gestor.cashier;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class CashierActivity_ViewBinding implements Unbinder {
  private CashierActivity target;

  public CashierActivity_ViewBinding(CashierActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CashierActivity_ViewBinding(CashierActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
  }

  @Override
  public void unbind() {
    CashierActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mButton = null;
  }
}
