/*
 * Computes a service order's total price off the UI thread as an AsyncTask. doInBackground asks
 * PriceHelper for the total. onPostExecute, on the UI thread, passes the parking and service
 * amounts with the helper's current payment type to the callback. killCalculation stops the
 * helper's loop and cancels the task.
 */
package br.com.selrino.gestor.vehicle;

import android.os.AsyncTask;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.single.TotalServiceOrderAmount;

public class CalculateServiceOrderPrice extends AsyncTask<Void, Void, TotalServiceOrderAmount> {

    private Boolean mIsCalculating;
    private ServiceOrder mCurrentServiceOrder;
    private PriceHelper mPriceHelper;
    private ClientHelper mClientHelper;
    private TaskCompleteCallback mCallback;

    public CalculateServiceOrderPrice(ServiceOrder mCurrentServiceOrder, PriceHelper mPriceHelper, ClientHelper mClientHelper, TaskCompleteCallback callback) {
        this.mCurrentServiceOrder = mCurrentServiceOrder;
        this.mPriceHelper = mPriceHelper;
        this.mClientHelper = mClientHelper;
        mCallback = callback;
    }

    public Boolean isCalculating() {
        // True while the task is PENDING or RUNNING. The result is also stored in mIsCalculating.
        return (mIsCalculating = !Status.FINISHED.equals(this.getStatus()));
    }

    public void killCalculation() {
        mPriceHelper.killPriceLoop();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the callback
        // never fires.
        this.cancel(true);
    }

    @Override
    protected TotalServiceOrderAmount doInBackground(Void... voids) {
        return mPriceHelper.getTotalAmount(mCurrentServiceOrder, mClientHelper);
    }

    @Override
    protected void onPostExecute(TotalServiceOrderAmount total) {
        super.onPostExecute(total);
        // The callback takes primitive doubles, so both amounts must be non-null here.
        Double parkingPrice = total.getParking();
        Double servicePrice = total.getService();

        mCallback.onTaskComplete(parkingPrice, servicePrice, mPriceHelper.getCurrentPaymentType());
    }

    public interface TaskCompleteCallback {
        void onTaskComplete(double parkingPrice, double servicePrice, String paymentType);
    }
}
