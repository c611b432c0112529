/*
 * Assigns OpenCashierFragment's amount field, suggestion label and progress bar by looking up
 * their ids in the given root view. A missing view or a mismatched type makes the lookup throw.
 * unbind sets the three fields back to null and throws if it is called again after the first time.
 */
package br.com.selrino.gestor.cashier;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OpenCashierFragment_ViewBinding implements Unbinder {

    private OpenCashierFragment target;

    public OpenCashierFragment_ViewBinding(OpenCashierFragment target, View source) {
        this.target = target;

        target.mAmount = Utils.findRequiredViewAsType(source, R.id.cashierAmount, "field 'mAmount'", EditText.class);
        target.mAmountSuggested = Utils.findRequiredViewAsType(source, R.id.cashierAmountSuggested, "field 'mAmountSuggested'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        OpenCashierFragment target = this.target;
        // The first unbind clears target, so any later call reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAmount = null;
        target.mAmountSuggested = null;
        target.mProgressBar = null;
    }
}
