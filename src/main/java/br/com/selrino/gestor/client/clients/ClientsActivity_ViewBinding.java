/*
 * Butter Knife binder for ClientsActivity. It looks up the toolbar, pager, tab layout and floating
 * button in the source view and assigns them to the activity's fields. These must be bound before
 * the activity's onCreate uses mViewPager and mFab. unbind nulls all four fields and throws if
 * called again.
 */
package br.com.selrino.gestor.client.clients;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class ClientsActivity_ViewBinding implements Unbinder {
    private ClientsActivity target;

    /**
     * Without an explicit source, views are searched in the window's decor view, which covers the
     * whole activity layout.
     */
    public ClientsActivity_ViewBinding(ClientsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ClientsActivity_ViewBinding(ClientsActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        ClientsActivity target = this.target;
        // A second unbind is treated as an error rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.mFab = null;
    }
}
