/*
 * Binds a bottom-sheet option row: the title TextView goes into the holder's mTitle, and taps on
 * the container view are forwarded to the holder's onClick, which reports the row's adapter
 * position to the sheet's listener. unbind clears the field and detaches the listener, and throws
 * if called a second time.
 */
package br.com.selrino.gestor.client;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomBottomSheetFragment$BottomSheetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomBottomSheetFragment.BottomSheetAdapter.ViewHolder target;

  private View containerView;

  @UiThread
  public CustomBottomSheetFragment$BottomSheetAdapter$ViewHolder_ViewBinding(final CustomBottomSheetFragment.BottomSheetAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CustomBottomSheetFragment.BottomSheetAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    // The listener is removed first, so the container no longer calls back into the holder once it
    // is unbound.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
