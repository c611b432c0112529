/*
 * Binds one client row's views to a ClientsAdapter.ViewHolder and sends taps on the row's card to
 * the holder. The constructor looks up seven TextViews by id in the row view and stores them in
 * the holder's fields, then attaches a click listener to the card that forwards to
 * ViewHolder.onClick. unbind reverses both steps and may be called only once.
 */
package br.com.selrino.gestor.client;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ClientsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the holder's fields; the first unbind sets it to null, which is how a
   * second call is detected and rejected.
   */
  private ClientsAdapter.ViewHolder target;

  /**
   * Kept only so unbind can detach the click listener set on it.
   */
  private View cardView;

  @UiThread
  public ClientsAdapter$ViewHolder_ViewBinding(final ClientsAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout has no view with that id or the view is not a TextView; the
    // string names the field in that error.
    target.mTitlePlates = Utils.findRequiredViewAsType(source, R.id.titlePlates, "field 'mTitlePlates'", TextView.class);
    target.mTitleEmail = Utils.findRequiredViewAsType(source, R.id.titleEmail, "field 'mTitleEmail'", TextView.class);
    target.mPlates = Utils.findRequiredViewAsType(source, R.id.plates, "field 'mPlates'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mTitleCards = Utils.findRequiredViewAsType(source, R.id.titleCards, "field 'mTitleCards'", TextView.class);
    target.mCards = Utils.findRequiredViewAsType(source, R.id.cards, "field 'mCards'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cardView, "method 'onClick'");
    cardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ClientsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlePlates = null;
    target.mTitleEmail = null;
    target.mPlates = null;
    target.mName = null;
    target.mEmail = null;
    target.mTitleCards = null;
    target.mCards = null;

    cardView.setOnClickListener(null);
    cardView = null;
  }
}
