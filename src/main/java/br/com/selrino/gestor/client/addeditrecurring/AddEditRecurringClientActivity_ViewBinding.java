/*
 * Connects the activity's toolbar and submit button fields to their views and later releases them.
 * The constructor looks both views up by id and fails with an exception naming the field if a view
 * is missing or of another type. unbind clears both fields and may run only once.
 */
package br.com.selrino.gestor.client.addeditrecurring;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

public class AddEditRecurringClientActivity_ViewBinding implements Unbinder {
    private AddEditRecurringClientActivity target;

    public AddEditRecurringClientActivity_ViewBinding(AddEditRecurringClientActivity target) {
        // Searches from the window's decor view, so the activity's content view must be set before
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public AddEditRecurringClientActivity_ViewBinding(AddEditRecurringClientActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mButton'", MaterialButton.class);
    }

    @Override
    public void unbind() {
        AddEditRecurringClientActivity target = this.target;
        // A second call throws rather than doing nothing, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mButton = null;
    }
}
