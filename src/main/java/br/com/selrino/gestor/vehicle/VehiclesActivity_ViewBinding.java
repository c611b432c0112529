/*
 * ButterKnife binding for VehiclesActivity. It fills the toolbar, pager and tab fields by view id
 * and nulls them on unbind. The one-argument constructor searches the window's decor view.
 */
package br.com.selrino.gestor.vehicle;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class VehiclesActivity_ViewBinding implements Unbinder {
  private VehiclesActivity target;

  public VehiclesActivity_ViewBinding(VehiclesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VehiclesActivity_ViewBinding(VehiclesActivity target, View source) {
    this.target = target;

    // Throws if an id is missing or its view is of another type. The message names the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    VehiclesActivity target = this.target;
    // A second unbind throws. The target reference is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
