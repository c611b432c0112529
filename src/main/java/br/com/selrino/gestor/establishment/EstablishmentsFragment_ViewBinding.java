/*
 * Butter Knife binding for EstablishmentsFragment: looks up the required RecyclerView and
 * ProgressBar in the fragment's view and assigns them to its fields, failing if either id is
 * missing or of another type; unbind nulls both and may run only once.
 */
package br.com.selrino.gestor.establishment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EstablishmentsFragment_ViewBinding implements Unbinder {
  private EstablishmentsFragment target;

  public EstablishmentsFragment_ViewBinding(EstablishmentsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewEstablishments, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EstablishmentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
