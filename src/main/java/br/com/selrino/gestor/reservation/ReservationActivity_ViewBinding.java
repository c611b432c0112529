/*
 * Looks up the activity's six view fields by id and assigns them, then clears them again on
 * unbind. The one-argument constructor searches from the window's decor view, so any view in the
 * activity's layout can be found. Each findRequired call throws an exception naming the field when
 * the id is missing or the view has the wrong type, so a layout lacking one of these ids fails at
 * binding. unbind may run only once; a second call throws IllegalStateException.
 */
package br.com.selrino.gestor.reservation;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class ReservationActivity_ViewBinding implements Unbinder {

    private ReservationActivity target;

    public ReservationActivity_ViewBinding(ReservationActivity target) {

        this(target, target.getWindow().getDecorView());
    }

    public ReservationActivity_ViewBinding(ReservationActivity target, View source) {

        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
        // The gradient is bound as a plain View, so no type check applies to it.
        target.mView = Utils.findRequiredView(source, R.id.gradient, "field 'mView'");
    }

    @Override
    public void unbind() {

        ReservationActivity target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mFab = null;
        target.mButton = null;
        target.mView = null;
    }
}
