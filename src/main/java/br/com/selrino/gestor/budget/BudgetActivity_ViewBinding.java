/*
 * Binds the activity's toolbar field from its window's decor view, or from a given view, and
 * unbind clears it.
 */
package br.com.selrino.gestor.budget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BudgetActivity_ViewBinding implements Unbinder {
   private BudgetActivity target;

   @UiThread
   public BudgetActivity_ViewBinding(BudgetActivity target) {
      this(target, target.getWindow().getDecorView());
   }

   @UiThread
   public BudgetActivity_ViewBinding(BudgetActivity target, View source) {
      this.target = target;

      // Throws if no view has that id or it is not a Toolbar, naming the field in the message.
      target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      BudgetActivity target = this.target;
      // A second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.mToolbar = null;
   }
}
