/*
 * Binds the five views that SettingsActivity marks with @BindView by looking each one up by id
 * under a root view, and clears them again on unbind. The one-argument constructor uses the
 * activity's window decor view as that root, so the activity's layout must already be set.
 * ButterKnife's findRequiredViewAsType throws when a view is missing or of the wrong type, naming
 * the field in its message.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class SettingsActivity_ViewBinding implements Unbinder {

	/**
	 * Set to null by unbind, which marks the bindings as cleared.
	 */
	private SettingsActivity target;

	public SettingsActivity_ViewBinding(SettingsActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
		this.target = target;

		target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		SettingsActivity target = this.target;
		if (target == null) {
			// A second unbind throws instead of silently doing nothing.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mCoordinatorLayout = null;
		target.mTabLayout = null;
		target.mViewPager = null;
		target.mToolbar = null;
		target.mProgressBar = null;
	}
}
