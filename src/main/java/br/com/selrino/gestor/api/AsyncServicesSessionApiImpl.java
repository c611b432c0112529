package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.SessionResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

/**
 * Session requests run on the I/O scheduler and call back on the main thread.
 */
public class AsyncServicesSessionApiImpl implements AsyncServicesSessionApi {
    @Override
    public Disposable openSession(int userId, int placeId, String outsideIdentifier, String openedAt,
                                  AsyncServicesCallback<SessionResponse> asyncServicesCallback) {
        // Subscribes immediately with both handlers, so errors go to onError and are not thrown.
        return callServiceToOpenSession(userId, placeId, outsideIdentifier, openedAt)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable closeSession(int userId, int placeId, int sessionId, String outsideIdentifier,
                                   String closedAt, JSONArray noIncomeTransactions, JSONArray totals,
                                   JSONArray cancellations, JSONArray upcoming, JSONArray confirmations, int error,
                                   int receiptSubgroupHtmlId,
                                   AsyncServicesCallback<SessionResponse> asyncServicesCallback) {
        // Passes the twelve values in declared order. Ints and JSONArrays that are swapped still
        // compile.
        return callServiceToCloseSession(userId, placeId, sessionId, outsideIdentifier, closedAt,
                noIncomeTransactions, totals, cancellations, upcoming, confirmations, error,
                receiptSubgroupHtmlId)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<SessionResponse> callServiceToOpenSession(int userId, int placeId,
                                                                 String outsideIdentifier, String openedAt) {
        // Status is fixed to "open" and sits between outsideIdentifier and openedAt in the adapter
        // call.
        return ServiceFactory.createJumpAdapter(SessionApi.class)
                .openSession(userId, placeId, outsideIdentifier, "open", openedAt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<SessionResponse> callServiceToCloseSession(int userId, int placeId,
                                                                  int sessionId, String outsideIdentifier, String closedAt,
                                                                  JSONArray noIncomeTransactions, JSONArray totals,
                                                                  JSONArray cancellations, JSONArray upcoming,
                                                                  JSONArray confirmations, int error, int receiptSubgroupHtmlId) {
        // Status is fixed to "close" after outsideIdentifier. Keep the remaining arguments in step
        // with SessionApi.closeSession.
        return ServiceFactory.createJumpAdapter(SessionApi.class)
                .closeSession(userId, placeId, sessionId, outsideIdentifier, "close", closedAt,
                        noIncomeTransactions, totals, cancellations, upcoming,
                        confirmations, error, receiptSubgroupHtmlId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
