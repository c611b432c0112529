/*
 * Butter Knife binder for RotaryClientsFragment. It assigns the rotary list, the progress bar and
 * the empty view from the fragment's root view, failing at bind time if any id is missing. unbind
 * nulls them and throws on a second call.
 */
package br.com.selrino.gestor.client.clients;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RotaryClientsFragment_ViewBinding implements Unbinder {
    private RotaryClientsFragment target;

    public RotaryClientsFragment_ViewBinding(RotaryClientsFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewRotaryClients, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
        // The empty view is bound as a plain View with no cast, so any widget type may use that
        // id.
        target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    }

    @Override
    public void unbind() {
        RotaryClientsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressBar = null;
        target.mEmptyView = null;
    }
}
