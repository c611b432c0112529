/*
 * Base for the app's fragments: onCreateView inflates the layout the subclass names, and
 * onViewCreated binds the subclass's annotated fields with ButterKnife against that view. Two
 * helpers show snackbars styled the same way as in BaseActivity. Subclasses that override
 * onViewCreated must call super first, or their bound fields are still null.
 */
package br.com.selrino.gestor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import br.com.selrino.gestor.R;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "TAG";

    protected abstract int getFragmentLayout();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        // Binds against the fragment's own view, so only views inside its layout are found; views
        // of the host activity must be looked up separately.
        ButterKnife.bind(this, view);
    }

    /**
     * backgroundColor and textColor are resource ids, as in BaseActivity, and getResources needs
     * the fragment attached to a context. The shown bar is returned so the caller can dismiss it
     * early or add callbacks.
     */
    public Snackbar showSnackbar(CoordinatorLayout coordinatorLayout, String message, int duration, int backgroundColor, int textColor) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "", duration);
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
        final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackView.setBackgroundResource(backgroundColor);
        TextView tv = snackView.findViewById(R.id.snackbar_text);
        tv.setText(message);
        tv.setTextColor(getResources().getColor(textColor));
        // Removes itself after the first pre-draw and clears the CoordinatorLayout behavior, so
        // the bar cannot be swiped away.
        snackView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams())
                                .setBehavior(null);// remove the   behaviour
                        return true;
                    }
                });
        snackbar.show();
        return snackbar;
    }

    /**
     * Unlike showSnackbar this returns nothing, so the caller cannot dismiss the bar early; the
     * action text takes the message color.
     */
    public void showSnackbarWithAction(CoordinatorLayout coordinatorLayout, String message, int duration, int backgroundColor, int textColor, String action, View.OnClickListener act) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "", duration);
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
        final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackView.setBackgroundResource(backgroundColor);
        TextView tv = snackView.findViewById(R.id.snackbar_text);
        tv.setText(message);
        tv.setTextColor(getResources().getColor(textColor));
        snackView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams())
                                .setBehavior(null);// remove the   behaviour
                        return true;
                    }
                });
        snackbar.setAction(action, act);
        snackbar.setActionTextColor(getResources().getColor(textColor));
        snackbar.show();
    }


}
