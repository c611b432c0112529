/*
 * Opens and closes a session through the session adapter. The public methods subscribe the
 * callback to Observables from private builders. Those builders add the fixed status text, run the
 * request on the io scheduler and deliver the result on the Android main thread. Both outcomes
 * reach the callback as a SessionResponse. The class keeps no state, so open and close calls share
 * nothing here, and each returned Disposable cancels only its own request.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.SessionResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

public class AsyncServicesSessionApiImpl implements AsyncServicesSessionApi {
    @Override
    public Disposable openSession(int establishmentId, int userId, String dateTime, String versionName,
                                  AsyncServicesCallback<SessionResponse> asyncServicesCallback) {
        // Forwards establishmentId and then userId, the order the interface declares. Swapping the
        // two ints would still compile.
        return callServiceToOpenSession(establishmentId, userId, dateTime, versionName)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable closeSession(int userId, int establishmentId, int sessionId, String dateTime,
                                   String lastSync, JSONArray arrayServiceOrders, JSONArray arrayClients,
                                   JSONArray arrayInvoices, JSONArray arrayTransactions, JSONArray arrayReservations, int serviceOrderCount,
                                   int rpsCount,
                                   AsyncServicesCallback<SessionResponse> asyncServicesCallback) {
        // Passes the twelve values on in declared order: dateTime comes before lastSync, and the
        // two counts come last.
        return callServiceToCloseSession(userId, establishmentId, sessionId, dateTime, lastSync,
                arrayServiceOrders, arrayClients, arrayInvoices, arrayTransactions, arrayReservations, serviceOrderCount,
                rpsCount)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    /**
     * Unlike close, establishmentId comes first here, and no lastSync or record arrays are sent.
     * The adapter gets five values, four of them from the caller.
     */
    private Observable<SessionResponse> callServiceToOpenSession(int establishmentId, int userId,
                                                                 String dateTime, String versionName) {
        // Status is fixed to "open" and sits between dateTime and versionName in the adapter
        // call.
        return ServiceFactory.createJumpAdapter(SessionApi.class)
                .openSession(establishmentId, userId, dateTime, "open", versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Receives twelve caller values and sends thirteen; the extra one is the status string, placed
     * fifth after dateTime.
     */
    private Observable<SessionResponse> callServiceToCloseSession(int userId, int establishmentId,
                                                                  int sessionId, String dateTime, String lastSync,
                                                                  JSONArray arrayServiceOrders, JSONArray arrayClients,
                                                                  JSONArray arrayInvoices, JSONArray arrayTransactions,
                                                                  JSONArray arrayReservations, int serviceOrderCount, int rpsCount) {
        // Status is fixed to "close" after dateTime. Keep the remaining arguments in step
        // with SessionApi.closeSession.
        return ServiceFactory.createJumpAdapter(SessionApi.class)
                .closeSession(userId, establishmentId, sessionId, dateTime, "close", lastSync,
                        arrayServiceOrders, arrayClients, arrayInvoices, arrayTransactions,
                        arrayReservations, serviceOrderCount, rpsCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
