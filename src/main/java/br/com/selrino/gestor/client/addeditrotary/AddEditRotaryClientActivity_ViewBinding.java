/*
 * Connects the activity's toolbar and submit button fields to their views at bind time and nulls
 * them again on unbind.
 */
package br.com.selrino.gestor.client.addeditrotary;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class AddEditRotaryClientActivity_ViewBinding implements Unbinder {
  private AddEditRotaryClientActivity target;

  @UiThread
  public AddEditRotaryClientActivity_ViewBinding(AddEditRotaryClientActivity target) {
    // Views are looked up in the window's decor view, so this must run after the content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEditRotaryClientActivity_ViewBinding(AddEditRotaryClientActivity target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditRotaryClientActivity target = this.target;
    // A second unbind throws, because the target reference was already dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mButton = null;
  }
}
