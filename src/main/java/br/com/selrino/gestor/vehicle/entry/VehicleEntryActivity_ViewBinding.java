/*
 * Looks up each view field of VehicleEntryActivity that its onCreate and tab listener use
 * (coordinator, toolbar, pager, tabs, submit button, gradient view and fab) and assigns it, then
 * clears them all again in unbind. Utils.findRequiredViewAsType fails when an id is absent from
 * the layout or has another type. Every field set in the constructor is nulled in unbind, so
 * adding a view means editing both lists.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class VehicleEntryActivity_ViewBinding implements Unbinder {
  private VehicleEntryActivity target;

  @UiThread
  public VehicleEntryActivity_ViewBinding(VehicleEntryActivity target) {
    // Searches from the window's decor view, so the activity layout must already be set before
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleEntryActivity_ViewBinding(VehicleEntryActivity target, View source) {
    this.target = target;

    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
    // The gradient is bound as a plain View with no type check, matching the field's declared
    // type.
    target.mView = Utils.findRequiredView(source, R.id.gradient, "field 'mView'");
    target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleEntryActivity target = this.target;
    // A second unbind throws, because target is nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.mToolbar = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mButton = null;
    target.mView = null;
    target.mFab = null;
  }
}
