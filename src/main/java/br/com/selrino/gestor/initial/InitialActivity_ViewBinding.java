/*
 * Connects InitialActivity's layout to its fields and click handlers through ButterKnife. The
 * constructor looks up each required view by id in the source view, casts it where a type is
 * given, and stores it on the activity. It then attaches debounced click listeners that forward
 * taps on the vehicle entry and vehicle search views to the activity's handler methods. unbind
 * reverses all of this by nulling every field and detaching both listeners, and it may run only
 * once per instance.
 */
package br.com.selrino.gestor.initial;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

public class InitialActivity_ViewBinding implements Unbinder {
  private InitialActivity target;

  private View view7f0902fb;

  private View view7f0902fd;

  public InitialActivity_ViewBinding(InitialActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must already be
    // set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public InitialActivity_ViewBinding(final InitialActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field or method in the error ButterKnife raises when the id
    // is absent from the layout.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'mAppVersion'", TextView.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navView, "field 'mNavigationView'", NavigationView.class);
    target.mScannerAction = Utils.findRequiredView(source, R.id.scannerAction, "field 'mScannerAction'");
    target.mFinancialDetailsAction = Utils.findRequiredView(source, R.id.financialDetailsAction, "field 'mFinancialDetailsAction'");
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.vehicleEntry, "method 'onVehicleEntryClick'");
    // Kept so unbind can detach the listener later; the local view variable is then reused for the
    // second binding.
    view7f0902fb = view;
    // The debouncing listener ignores further clicks until its reset is posted, so a rapid double
    // tap reaches onVehicleEntryClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVehicleEntryClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicleSearch, "method 'onVehicleSearchClick'");
    view7f0902fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVehicleSearchClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    InitialActivity target = this.target;
    // A second unbind fails here instead of running the cleanup again on an already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mAppVersion = null;
    target.mNavigationView = null;
    target.mScannerAction = null;
    target.mFinancialDetailsAction = null;
    target.mCoordinatorLayout = null;

    // The anonymous listeners capture the activity, so detaching them drops the views' last
    // references to it.
    view7f0902fb.setOnClickListener(null);
    view7f0902fb = null;
    view7f0902fd.setOnClickListener(null);
    view7f0902fd = null;
  }
}
