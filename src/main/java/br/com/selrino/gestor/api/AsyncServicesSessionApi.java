/*
 * Declares opening and closing a session. openSession takes establishmentId before userId, while
 * closeSession takes userId first.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.SessionResponse;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

public interface AsyncServicesSessionApi {

    Disposable openSession(int establishmentId, int userId, String dateTime, String versionName,
                           AsyncServicesCallback<SessionResponse> asyncServicesCallback);

    /**
     * Closing carries the session id, lastSync, five JSONArrays and two counts. It delivers the
     * same SessionResponse type as openSession.
     */
    Disposable closeSession(int userId, int establishmentId, int sessionId, String dateTime,
                            String lastSync, JSONArray arrayServiceOrders, JSONArray arrayClients,
                            JSONArray arrayInvoices, JSONArray arrayTransactions, JSONArray arrayReservations, int serviceOrderCount,
                            int rpsCount,
                            AsyncServicesCallback<SessionResponse> asyncServicesCallback);
}
