package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.CloseCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.OpenCashierResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

/**
 * Cashier requests run on the I/O scheduler, and both callbacks are delivered on the main thread.
 */
public class AsyncServicesCashierApiImpl implements AsyncServicesCashierApi {

    @Override
    public Disposable openCashier(int id, int placeId, double incomeValue, AsyncServicesCallback<OpenCashierResponse> asyncServicesCallback) {
        // The request is subscribed here, so it starts as this method runs. Dispose the returned
        // handle to drop a late callback.
        return callServiceToOpenCashier(id, placeId, incomeValue)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable closeCashier(int id, int placeId, int cashierId, int userId, String openedAt, String closedAt, Double incomeValue, String cashierNotes, JSONArray noIncomeTransactions, JSONArray totals, JSONArray cancellations, JSONArray upcoming, JSONArray confirmations, int error, int receiptSubgroupHtmlId, AsyncServicesCallback<CloseCashierResponse> asyncServicesCallback) {
        // All fifteen values go on in the order declared, and incomeValue passes through
        // unchanged, null included.
        return callServiceToCloseCashier(id, placeId, cashierId, userId, openedAt, closedAt, incomeValue, cashierNotes, noIncomeTransactions, totals, cancellations, upcoming, confirmations, error, receiptSubgroupHtmlId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    /**
     * subscribeOn moves the network work off the main thread. observeOn brings onLoaded and
     * onError back to it so they can touch views.
     */
    private Observable<OpenCashierResponse> callServiceToOpenCashier(int id, int placeId, double incomeValue) {
        return ServiceFactory.createJumpAdapter(CashierApi.class)
                .openCashier(id, placeId, incomeValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<CloseCashierResponse> callServiceToCloseCashier(int id, int placeId, int cashierId, int userId,
                                                                       String openedAt, String closedAt, Double incomeValue, String cashierNotes,
                                                                       JSONArray noIncomeTransactions, JSONArray totals, JSONArray cancellations,
                                                                       JSONArray upcoming, JSONArray confirmations, int error, int receiptSubgroupHtmlId) {
        // Keep this argument order in step with CashierApi.closeCashier. Ints and JSONArrays
        // swapped by mistake still compile but land in the wrong fields.
        return ServiceFactory.createJumpAdapter(CashierApi.class)
                .closeCashier(id, placeId, cashierId, userId, openedAt, closedAt, incomeValue, cashierNotes,
                        noIncomeTransactions, totals, cancellations, upcoming,
                        confirmations, error, receiptSubgroupHtmlId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
