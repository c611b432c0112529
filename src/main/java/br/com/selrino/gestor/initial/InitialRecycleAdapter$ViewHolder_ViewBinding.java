/*
 * Binds the two text views of one receipt row to InitialRecycleAdapter.ViewHolder through
 * ButterKnife. The constructor fills them from the row view, and unbind nulls them; unbind can run
 * only once.
 */
package br.com.selrino.gestor.initial;

import android.view.View;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InitialRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InitialRecycleAdapter.ViewHolder target;

  public InitialRecycleAdapter$ViewHolder_ViewBinding(InitialRecycleAdapter.ViewHolder target, View source) {
    this.target = target;

    // The row layout ids are financialPaymentTitle and financialPaymentValue, even though the
    // fields are named mOsTitle and mOsValue.
    target.mOsTitle = Utils.findRequiredViewAsType(source, R.id.financialPaymentTitle, "field 'mOsTitle'", TextView.class);
    target.mOsValue = Utils.findRequiredViewAsType(source, R.id.financialPaymentValue, "field 'mOsValue'", TextView.class);
  }

  @Override
  public void unbind() {
    InitialRecycleAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOsTitle = null;
    target.mOsValue = null;
  }
}
