package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.CloseCashierResponse;
import br.com.selrino.gestor.model.dto.sucess.OpenCashierResponse;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

/**
 * Opens and closes a cashier. Results arrive only through the callback.
 */
public interface AsyncServicesCashierApi {

    Disposable openCashier(int userId, int establishmentId, double openingAmount, AsyncServicesCallback<OpenCashierResponse> asyncServicesCallback);

    /**
     * amount is a boxed Double here, unlike the primitive in openCashier, so null can be
     * passed. Most other arguments are ints or JSONArrays, so a swapped pair still compiles.
     */
    Disposable closeCashier(int userId, int establishmentId, int cashierId, int accountId, String closingObservation, String closingPrintAbstract,
                            Double amount, String lastSync,
                            JSONArray arrayServiceOrders, JSONArray arrayClients, JSONArray arrayInvoices,
                            JSONArray arrayTransactions, JSONArray arrayReservations, int serviceOrderCount, int rpsCount, AsyncServicesCallback<CloseCashierResponse> asyncServicesCallback);
}
