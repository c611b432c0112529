package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.CloseCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.OpenCashierResponse;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

/**
 * Opens and closes a cashier. Results arrive only through the callback.
 */
public interface AsyncServicesCashierApi {

    Disposable openCashier(int id, int placeId, double incomeValue, AsyncServicesCallback<OpenCashierResponse> asyncServicesCallback);

    /**
     * incomeValue is a boxed Double here, unlike the primitive in openCashier, so null can be
     * passed. Most other arguments are ints or JSONArrays, so a swapped pair still compiles.
     */
    Disposable closeCashier(int id, int placeId, int cashierId, int userId, String openedAt, String closedAt,
                            Double incomeValue, String cashierNotes,
                            JSONArray noIncomeTransactions, JSONArray totals, JSONArray cancellations,
                            JSONArray upcoming, JSONArray confirmations, int error, int receiptSubgroupHtmlId, AsyncServicesCallback<CloseCashierResponse> asyncServicesCallback);
}
