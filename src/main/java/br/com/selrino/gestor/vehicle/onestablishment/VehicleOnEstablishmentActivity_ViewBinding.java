/*
 * Binds the activity's view fields by id from a root view, by default the window's decor view, and
 * fails when a required view is missing or has the wrong type. unbind clears the target and every
 * bound field, and it may run only once.
 */
package br.com.selrino.gestor.vehicle.onestablishment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class VehicleOnEstablishmentActivity_ViewBinding implements Unbinder {
    private VehicleOnEstablishmentActivity target;

    public VehicleOnEstablishmentActivity_ViewBinding(VehicleOnEstablishmentActivity target) {
        // The decor view is used as the root, so the activity's content must already be set when
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public VehicleOnEstablishmentActivity_ViewBinding(VehicleOnEstablishmentActivity target, View source) {
        this.target = target;

        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        // The gradient view is bound as a plain View, so no type is checked for it.
        target.mView = Utils.findRequiredView(source, R.id.gradient, "field 'mView'");
    }

    @Override
    public void unbind() {
        VehicleOnEstablishmentActivity target = this.target;
        // A second unbind throws, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoordinatorLayout = null;
        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mButton = null;
        target.mFab = null;
        target.mView = null;
    }
}
