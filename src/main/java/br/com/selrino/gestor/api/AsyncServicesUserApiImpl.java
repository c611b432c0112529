/*
 * Carries the user account requests (login, password reset and password change) to the user
 * adapter. Each public method subscribes the callback to an Observable from a private helper. That
 * helper gets an adapter from ServiceFactory, runs on the io scheduler and observes on the Android
 * main thread. All four requests answer with LoginResponse, so the callback type is the same
 * across them.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.api.base.ServiceFactory;
import br.com.selrino.gestor.model.dto.sucess.LoginResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AsyncServicesUserApiImpl implements AsyncServicesUserApi {

    /**
     * The implementation names the first parameter email where the interface says login, and the
     * value is passed on unchanged either way.
     */
    @Override
    public Disposable authenticateUser(String email, String password, String dateTime,
                                       String versionName, AsyncServicesCallback<LoginResponse> asyncServicesCallback) {
        return callServiceAuthenticateUser(email, password, dateTime, versionName)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable redefinePassword(String email,
                                       AsyncServicesCallback<LoginResponse> asyncServicesCallback) {
        // Resolves to the String overload of callServiceToResetPassword, because email is
        // statically a String.
        return callServiceToResetPassword(email)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable redefinePassword(Map<String, String> params,
                                       AsyncServicesCallback<LoginResponse> asyncServicesCallback) {
        // Resolves to the Map overload, and the map reaches UserApi.redefinePassword as the same
        // reference.
        return callServiceToResetPassword(params)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    @Override
    public Disposable changePassword(Integer userId, String oldPassword, String newPassword,
                                     String passwordConfirm, AsyncServicesCallback<LoginResponse> asyncServicesCallback) {
        // userId is a boxed Integer and is passed on as is, so this class does not check it for
        // null.
        return callServiceToChangePassword(userId, oldPassword, newPassword, passwordConfirm)
                .subscribe(asyncServicesCallback::onLoaded, asyncServicesCallback::onError);
    }

    private Observable<LoginResponse> callServiceAuthenticateUser(String login, String password,
                                                                  String dateTime, String versionName) {
        // login maps to loginUser's first argument, followed by password, dateTime and versionName.
        return ServiceFactory.createJumpAdapter(UserApi.class)
                .loginUser(login, password, dateTime, versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both reset helpers call UserApi.redefinePassword and differ only in argument type, so the
     * adapter declares both overloads.
     */
    private Observable<LoginResponse> callServiceToResetPassword(String email) {
        return ServiceFactory.createJumpAdapter(UserApi.class)
                .redefinePassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<LoginResponse> callServiceToResetPassword(Map<String, String> params) {
        return ServiceFactory.createJumpAdapter(UserApi.class)
                .redefinePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps oldPassword, newPassword and passwordConfirm in that order. All three are Strings, so
     * a swap would compile but send the wrong values.
     */
    private Observable<LoginResponse> callServiceToChangePassword(Integer userId, String oldPassword,
                                                                  String newPassword, String passwordConfirm) {
        return ServiceFactory.createJumpAdapter(UserApi.class)
                .changePassword(userId, oldPassword, newPassword, passwordConfirm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
