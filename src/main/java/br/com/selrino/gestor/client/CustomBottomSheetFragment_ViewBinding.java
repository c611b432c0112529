/*
 * Looks up the bottom sheet's RecyclerView by id in the inflated view and stores it in the
 * fragment's mRecyclerView; unbind sets it back to null and throws if the bindings were already
 * cleared.
 */
package br.com.selrino.gestor.client;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CustomBottomSheetFragment_ViewBinding implements Unbinder {
  private CustomBottomSheetFragment target;

  @UiThread
  public CustomBottomSheetFragment_ViewBinding(CustomBottomSheetFragment target, View source) {
    this.target = target;

    // Throws if the layout has no recyclerViewBottomSheet view or it is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewBottomSheet, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CustomBottomSheetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
