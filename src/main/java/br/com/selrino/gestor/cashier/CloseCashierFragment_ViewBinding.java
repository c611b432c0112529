/*
 * Assigns the four view fields of CloseCashierFragment by looking up their ids in the given root
 * view. A missing view or a view of the wrong type makes the lookup throw. unbind sets the same
 * fields back to null and may run only once per binding.
 */
package br.com.selrino.gestor.cashier;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CloseCashierFragment_ViewBinding implements Unbinder {

    private CloseCashierFragment target;

    public CloseCashierFragment_ViewBinding(CloseCashierFragment target, View source) {
        this.target = target;

        target.mObservation = Utils.findRequiredViewAsType(source, R.id.cashierObservation, "field 'mObservation'", EditText.class);
        target.mAccounts = Utils.findRequiredViewAsType(source, R.id.cashierAccount, "field 'mAccounts'", Spinner.class);
        target.mAmount = Utils.findRequiredViewAsType(source, R.id.cashierAmount, "field 'mAmount'", EditText.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CloseCashierFragment target = this.target;
        // Because target is cleared on the first call, a second unbind fails fast instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mObservation = null;
        target.mAccounts = null;
        target.mAmount = null;
        target.mProgressBar = null;
    }
}
