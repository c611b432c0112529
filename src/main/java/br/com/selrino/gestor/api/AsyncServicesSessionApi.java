package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.SessionResponse;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

/**
 * Opens and closes a session. The caller never supplies the status value the request carries.
 */
public interface AsyncServicesSessionApi {

    Disposable openSession(int userId, int placeId, String outsideIdentifier, String openedAt,
                           AsyncServicesCallback<SessionResponse> asyncServicesCallback);

    /**
     * Has no status argument, because the implementation fixes it to "close".
     */
    Disposable closeSession(int userId, int placeId, int sessionId, String outsideIdentifier,
                            String closedAt, JSONArray noIncomeTransactions, JSONArray totals,
                            JSONArray cancellations, JSONArray upcoming, JSONArray confirmations, int error,
                            int receiptSubgroupHtmlId,
                            AsyncServicesCallback<SessionResponse> asyncServicesCallback);
}
