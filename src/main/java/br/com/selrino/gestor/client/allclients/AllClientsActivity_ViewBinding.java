/*
 * Butter Knife binder for AllClientsActivity. It looks up the required toolbar in the source view
 * (the window's decor view by default) and stores it in the activity's field. unbind nulls that
 * field and throws if it is called a second time.
 */
package br.com.selrino.gestor.client.allclients;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AllClientsActivity_ViewBinding implements Unbinder {
    private AllClientsActivity target;

    public AllClientsActivity_ViewBinding(AllClientsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AllClientsActivity_ViewBinding(AllClientsActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        AllClientsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
    }
}
