/*
 * Butter Knife binding for EstablishmentsActivity: finds the required toolbar in the window's
 * decor view and assigns it to mToolbar, and unbind clears it again.
 */
package br.com.selrino.gestor.establishment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EstablishmentsActivity_ViewBinding implements Unbinder {
  private EstablishmentsActivity target;

  public EstablishmentsActivity_ViewBinding(EstablishmentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EstablishmentsActivity_ViewBinding(EstablishmentsActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    EstablishmentsActivity target = this.target;
    // A second unbind fails here, because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
