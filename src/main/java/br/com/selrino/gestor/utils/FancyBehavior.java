/*
 * Moves a CoordinatorLayout child upward so a Snackbar does not cover it. layoutDependsOn makes
 * every SnackbarLayout a dependency, so the coordinator calls onDependentViewChanged whenever one
 * moves or resizes, and the child's translationY is set from all overlapping snackbars.
 */
package br.com.selrino.gestor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class FancyBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * A View that supplies a new FancyBehavior through AttachedBehavior, so CoordinatorLayout
     * applies it without a layout attribute.
     */
    public static class CustomCoordinatorBehavior extends View implements CoordinatorLayout.AttachedBehavior
    {

        public CustomCoordinatorBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public CoordinatorLayout.Behavior getBehavior() {
            return new FancyBehavior<>();
        }
    }

    public FancyBehavior() {
        super();
    }

    public FancyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V v, View dependency) {
        return (dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        float fabTranslationY = getFabTranslationYForSnackbar(parent, child);
        child.setTranslationY(fabTranslationY);
        return false;
    }

    /**
     * Starts at 0 and keeps the smallest translationY − height among overlapping snackbars, so the
     * result is never positive: a 144 px snackbar at rest gives −144, and at translationY 100
     * while sliding in gives −44.
     */
    private float getFabTranslationYForSnackbar(CoordinatorLayout parent, V fab) {
        float minOffset = 0.0f;
        List<View> dependencies = parent.getDependencies(fab);
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            View view = dependencies.get(i);
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(fab, view)) {
                minOffset = Math.min(minOffset,
                        view.getTranslationY() - (float) view.getHeight());
            }
        }
        return minOffset;
    }
}
