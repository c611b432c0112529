/*
 * Click handler that opens the cashier screen, optionally finishing the activity it was built with
 * first. The new screen is still started from that same activity after finish is called.
 */
package br.com.selrino.gestor.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.selrino.gestor.cashier.CashierActivity;

public class ClosedCashierListener implements View.OnClickListener {

    private boolean mKillCurrentActivity;
    private Activity mActivity;

    public ClosedCashierListener(Activity activity, boolean killCurrentActivity) {
        mActivity = activity;
        mKillCurrentActivity = killCurrentActivity;
    }

    @Override
    public void onClick(View view) {
        if(mKillCurrentActivity){
            mActivity.finish();
        }
        Intent screen = new Intent(mActivity, CashierActivity.class);
        mActivity.startActivity(screen);
    }
}
