/*
 * ButterKnife binding that fills TransactionsActivity's four view fields from a root view by id
 * and later clears them.
 */
package br.com.selrino.gestor.transaction;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class TransactionsActivity_ViewBinding implements Unbinder {

  private TransactionsActivity target;

  public TransactionsActivity_ViewBinding(TransactionsActivity target) {
    // Uses the window's decor view as the search root, so the ids may sit anywhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public TransactionsActivity_ViewBinding(TransactionsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type, and puts the
    // quoted field name in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    TransactionsActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mSubmit = null;
  }
}
