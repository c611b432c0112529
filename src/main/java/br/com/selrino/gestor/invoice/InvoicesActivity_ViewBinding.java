/*
 * Attaches InvoicesActivity's four annotated view fields to views found in a source view, which by
 * default is the window's decor view. Each lookup fails immediately if its id is missing or the
 * view has the wrong type. unbind nulls the fields and may be called only once.
 */
package br.com.selrino.gestor.invoice;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class InvoicesActivity_ViewBinding implements Unbinder {
  private InvoicesActivity target;

  public InvoicesActivity_ViewBinding(InvoicesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InvoicesActivity_ViewBinding(InvoicesActivity target, View source) {
    this.target = target;

    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    InvoicesActivity target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.mToolbar = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
