/*
 * Declares login, two password-reset forms and a password change, all of which answer with
 * LoginResponse through the callback.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.LoginResponse;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public interface AsyncServicesUserApi {

    Disposable authenticateUser(
            String login,
            String password,
            String dateTime,
            String versionName,
            AsyncServicesCallback<LoginResponse> asyncServicesCallback);

    /**
     * The two overloads differ only by String or Map parameter. A bare null first argument is
     * therefore ambiguous and will not compile.
     */
    Disposable redefinePassword(String email, AsyncServicesCallback<LoginResponse> asyncServicesCallback);

    Disposable redefinePassword(Map<String, String> params, AsyncServicesCallback<LoginResponse> asyncServicesCallback);

    Disposable changePassword(Integer userId, String oldPassword, String newPassword,
                              String passwordConfirm, AsyncServicesCallback<LoginResponse> asyncServicesCallback);
}
