/*
 * Fills the activity's view fields: the constructor looks up each id under the source view and
 * casts it to the field's type. Butter Knife's findRequiredViewAsType throws, naming the field,
 * when a view is missing or of the wrong type, so every id here must exist in the layout. The
 * one-argument constructor searches the window's decor view, so it only works after the content
 * view is set.
 */
package br.com.selrino.gestor.vehicle.offestablishment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class VehicleOffEstablishmentActivity_ViewBinding implements Unbinder {
  private VehicleOffEstablishmentActivity target;

  public VehicleOffEstablishmentActivity_ViewBinding(VehicleOffEstablishmentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VehicleOffEstablishmentActivity_ViewBinding(VehicleOffEstablishmentActivity target, View source) {
    this.target = target;

    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    VehicleOffEstablishmentActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.mToolbar = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mFab = null;
  }
}
