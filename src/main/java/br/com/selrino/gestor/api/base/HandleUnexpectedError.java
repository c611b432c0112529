package br.com.selrino.gestor.api.base;

import br.com.selrino.gestor.model.dto.error.ErrorResponse;

import retrofit2.Response;

/**
 * Reads the error envelope of a failed response. A body that is missing, unreadable or without
 * data gives the default error ("Erro inesperado."), never null.
 */
public class HandleUnexpectedError {

    public static ErrorResponse parseError(Response<?> response) {
        try {
            ErrorResponse error = ServiceFactory.createGson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
            if (error != null && error.getData() != null) {
                return error;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ErrorResponse();
    }

    /**
     * Errors of the sync adapter share the same envelope.
     */
    public static ErrorResponse parseSyncError(Response<?> response) {
        return parseError(response);
    }
}
