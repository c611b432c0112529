/*
 * Runs the login screen's network work: authentication, both steps of password reset and migration
 * from an old system, each reporting back through LoginContract.View. Every request's disposable
 * joins one CompositeDisposable that clearSubscriptions empties when the view stops. Successful
 * logins are persisted through the helpers and the view's preferences before the view is told to
 * navigate. Failures share one pattern: the progress bar is hidden, an HttpException body is
 * parsed for the server's message, and any other error yields the view's generic message.
 */
package br.com.selrino.gestor.login;

import android.text.TextUtils;
import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesSyncApi;
import br.com.selrino.gestor.api.AsyncServicesUserApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.LoginData;
import br.com.selrino.gestor.model.dto.sucess.LoginResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mView;
    /**
     * Shared by all requests so one clear call cancels whatever is still in flight.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private AsyncServicesUserApi mService;
    private AsyncServicesSyncApi mSyncService;
    private UserHelper mUserHelper;
    private CashierHelper mCashierHelper;
    private SettingsHelper mSettingsHelper;

    public LoginPresenter(LoginContract.View view,
                          AsyncServicesUserApi service,
                          AsyncServicesSyncApi mSyncService,
                          UserHelper userHelper,
                          CashierHelper cashierHelper,
                          SettingsHelper settingsHelper) {
        mView = view;
        mService = service;
        this.mSyncService = mSyncService;
        mUserHelper = userHelper;
        mSettingsHelper = settingsHelper;
        this.mCashierHelper = cashierHelper;

        // The presenter registers itself with the view here, so a view is wired as soon as the
        // presenter is built.
        mView.setPresenter(this);
    }

    @Override
    public void authenticateUser(String email, String password, String dateTime) {
        mDisposable.add(
                mService.authenticateUser(
                        email,
                        password,
                        dateTime,
                        App.getVersionName(),
                        new AsyncServicesCallback<LoginResponse>() {
                            @Override
                            public void onLoaded(LoginResponse response) {
                                mView.showProgress(false);
                                LoginData data = response.getData();
                                Log.i("TAG", "onLoaded: " + data);

                                // Exactly one establishment plus a session goes straight into the
                                // app; every other case, such as one establishment without a
                                // session or several establishments, goes to the establishment
                                // selection screen.
                                int establishmentCounter = data.getEstablishments().size();
                                User currentUser = data.getUser();
                                Cashier currentCashier = data.getCashier();
                                Session currentSession = data.getSession();

                                if (establishmentCounter == 1 && currentSession != null) {

                                    Establishment establishment = data.getEstablishments().get(0);

                                    // Any failure while saving the establishment, cashier or
                                    // settings aborts with the authentication error before the
                                    // user is logged into the preferences.
                                    try {

                                        mUserHelper.createEstablishment(establishment);

                                        // With an open cashier it is stored as current; without
                                        // one the settings state records the establishment id and
                                        // the cash reserve from the response instead.
                                        if(currentCashier != null) {
                                            mCashierHelper.createCurrentCashier(currentCashier);
                                        } else{
                                            EstablishmentSetting currentState = mSettingsHelper.getState();
                                            currentState.setEstablishmentId(establishment.getEstablishmentId());
                                            currentState.setCashReserve(data.getCashReserve());

                                            mSettingsHelper.saveState(currentState);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mView.showAuthenticationError();
                                        return;
                                    }

                                    // Navigation happens only when the preferences report a
                                    // successful login for the returned user.
                                    if (mView.getCurrentPreferences().login(currentUser)) {
                                        mView.goToInitialActivity(data.getSession());
                                    } else {
                                        mView.showAuthenticationError();
                                    }
                                } else {
                                    List<Establishment> establishments = data.getEstablishments();

                                    // Each establishment's address list is serialised to a JSON
                                    // string with Gson and stored in its addresses field before
                                    // the list is passed on.
                                    for (Establishment item : establishments) {
                                        item.setAddresses(new Gson().toJson(item.getAddressesList()));
                                    }

                                    if (mView.getCurrentPreferences().login(currentUser)) {
                                        mView.goToEstablishmentsActivity(establishments);
                                    } else {
                                        mView.showAuthenticationError();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("TAG", "onError: " + e.getMessage());
                                e.printStackTrace();
                                mView.showProgress(false);

                                // For HTTP errors the server's message is shown; when the body
                                // can't be parsed into an ErrorResponse, nothing is shown.
                                if (e instanceof HttpException) {
                                    ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
                                    if (errorResponse != null) {
                                        mView.showErrorMessage(errorResponse.getData().getMsg());
                                    }
                                } else {
                                    // Passing null makes the view fall back to its generic error
                                    // text.
                                    mView.showErrorMessage(null);
                                }
                            }
                        }
                )
        );
    }

    @Override
    public void redefinePassword(String email) {
        mDisposable.add(
                mService.redefinePassword(
                        email,
                        new AsyncServicesCallback<LoginResponse>() {
                            @Override
                            public void onLoaded(LoginResponse response) {
                                Log.i("TAG", "onLoaded: " + response.getData().toString());
                                mView.showProgress(false);

                                // The code dialog opens only when the reply message is non-empty
                                // and contains the literal "sucesso"; any other reply ends
                                // silently with the progress bar hidden.
                                if (TextUtils.isEmpty(response.getData().getMsg()) || !response.getData().getMsg().contains("sucesso")) {
                                    return;
                                }

                                mView.createRedefinePasswordDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("TAG", "onError: " + e.getMessage());
                                mView.showProgress(false);

                                if (e instanceof HttpException) {
                                    ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
                                    if (errorResponse != null) {
                                        mView.showErrorMessage(errorResponse.getData().getMsg());
                                    }
                                } else {
                                    mView.showErrorMessage(null);
                                }
                            }
                        }
                )
        );
    }

    @Override
    public void redefinePassword(Map<String, String> params) {
        mDisposable.add(
                mService.redefinePassword(
                        params,
                        new AsyncServicesCallback<LoginResponse>() {
                            @Override
                            public void onLoaded(LoginResponse response) {
                                Log.i("TAG", "onLoaded: " + response.getData().toString());
                                mView.showProgress(false);

                                String msg = response.getData().getMsg();

                                // The server's message, when present, is shown as a success
                                // snackbar; an empty one shows nothing.
                                if (!TextUtils.isEmpty(msg)) {
                                    mView.showSuccessMessage(msg);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("TAG", "onError: " + e.getMessage());
                                mView.showProgress(false);

                                if (e instanceof HttpException) {
                                    ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
                                    if (errorResponse != null) {
                                        mView.showErrorMessage(errorResponse.getData().getMsg());
                                    }
                                } else {
                                    mView.showErrorMessage(null);
                                }
                            }
                        }
                )
        );
    }

    @Override
    public void migrateOldSystem(Integer oldUserId) {
        mDisposable.add(
                mSyncService.oldSync(
                        oldUserId,
                        new AsyncServicesCallback<SyncResponse>() {
                            @Override
                            public void onLoaded(SyncResponse response) {
                                // The old user id is cleared on both outcomes so the next resume
                                // doesn't start the migration again; a failure additionally shows
                                // the warning dialog.
                                mView.clearOldUserId();
                                mView.dismissMigrationDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mView.clearOldUserId();
                                mView.dismissMigrationDialog();
                                mView.showWarningMessageDialog();
                            }
                        }
                )
        );
    }

    @Override
    public void clearSubscriptions() {
        // clear, not dispose, so later requests can still be added after the screen returns.
        mDisposable.clear();
    }

    @Override
    public void start() {

    }
}
