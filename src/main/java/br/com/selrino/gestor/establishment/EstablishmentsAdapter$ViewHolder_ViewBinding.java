/*
 * Butter Knife binding for a row holder: it fills the name and address TextViews and routes clicks
 * on the mainContent view to the holder's onClick through a debouncing listener. unbind reverses
 * this, clearing the fields and detaching the listener, and may be called only once.
 */
package br.com.selrino.gestor.establishment;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EstablishmentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EstablishmentsAdapter.ViewHolder target;

  private View mainContentView;

  public EstablishmentsAdapter$ViewHolder_ViewBinding(final EstablishmentsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.parkName, "field 'mName'", TextView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.parkAddress, "field 'mAddress'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.mainContent, "method 'onClick'");
    // Kept so unbind can remove the click listener, which otherwise would keep holding the holder.
    mainContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EstablishmentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mAddress = null;

    mainContentView.setOnClickListener(null);
    mainContentView = null;
  }
}
