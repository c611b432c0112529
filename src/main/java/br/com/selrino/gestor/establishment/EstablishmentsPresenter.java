/*
 * Opens a server session for a chosen establishment and stores the result locally. openSession
 * lets one request run at a time, guarded by isOpeningSession, and puts the request's Disposable
 * in a CompositeDisposable that clearSubscriptions empties when the view stops. On success it
 * saves the establishment, then either the returned cashier or, when there is none, the
 * establishment id and cash reserve in the settings state, and hands the session to the view; on
 * failure it shows the server's error message or a generic one.
 */
package br.com.selrino.gestor.establishment;

import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesSessionApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.SessionData;
import br.com.selrino.gestor.model.dto.sucess.SessionResponse;

import io.reactivex.disposables.CompositeDisposable;

import retrofit2.HttpException;

public class EstablishmentsPresenter implements EstablishmentsContract.Presenter {

    private final CompositeDisposable mDisposable = new CompositeDisposable();

    private SettingsHelper mSettingsHelper;
    private EstablishmentsContract.View mView;
    private UserHelper mUserHelper;
    private CashierHelper mCashierHelper;
    private AsyncServicesSessionApi mService;

    /**
     * Set before a request starts and reset in both callbacks and in clearSubscriptions; while it
     * is set, further taps get a warning instead of a second request.
     */
    private boolean isOpeningSession = false;

    public EstablishmentsPresenter(AsyncServicesSessionApi aService,
                                   UserHelper userHelper,
                                   CashierHelper cashierHelper,
                                   SettingsHelper settingsHelper,
                                   EstablishmentsContract.View view) {
        this.mSettingsHelper = settingsHelper;
        this.mService = aService;
        this.mView = view;
        this.mUserHelper = userHelper;
        this.mCashierHelper = cashierHelper;
        // Registering with the view is how the fragment gets its presenter; the activity keeps no
        // reference to it.
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void openSession(Establishment establishment, int userId, String now) {
        if (!isOpeningSession) {
            isOpeningSession = true;

            // The app's version name is sent together with the establishment id, user id and time.
            mDisposable.add(mService.openSession(
                    establishment.getEstablishmentId(),
                    userId,
                    now,
                    App.getVersionName(),
                    new AsyncServicesCallback<SessionResponse>() {
                        @Override
                        public void onLoaded(SessionResponse sessionResponse) {
                            // Reset first so the user can retry even when the local saving below
                            // fails.
                            isOpeningSession = false;
                            mView.showProgress(false);
                            Log.d("TAG", "onLoaded: " + sessionResponse.getData().toString());
                            SessionData data = sessionResponse.getData();
                            Session session = data.getSession();
                            Cashier cashier = data.getCashier();
                            try {
                                mUserHelper.createEstablishment(establishment);
                                // With a cashier in the response it becomes the current cashier;
                                // without one, the settings state keeps the establishment id and
                                // the cash reserve from the response instead.
                                if (cashier != null) {
                                    mCashierHelper.createCurrentCashier(cashier);
                                } else {
                                    EstablishmentSetting state = mSettingsHelper.getState();
                                    state.setEstablishmentId(establishment.getEstablishmentId());
                                    state.setCashReserve(data.getCashReserve());
                                    mSettingsHelper.saveState(state);
                                }
                                // Reached only if every save succeeded; otherwise the exception's
                                // cause message, or its own message when there is no cause, is
                                // shown and the screen stays.
                                mView.goToInitialActivity(session, BasePresenter.OPEN);
                            } catch (Exception e) {
                                mView.showErrorMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            isOpeningSession = false;
                            mView.showProgress(false);
                            Log.d("TAG", "onError: " + e.getMessage());
                            e.printStackTrace();
                            // HTTP errors show the message parsed from the error body, and if
                            // parsing yields null only the progress bar is hidden; any other
                            // failure passes null, which the view turns into its generic error
                            // text.
                            if (e instanceof HttpException) {
                                ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
                                if (errorResponse != null) {
                                    mView.showErrorMessage(errorResponse.getData().getMsg());
                                }
                            } else {
                                mView.showErrorMessage(null);
                            }

                        }
                    }));
        } else {
            mView.showWarningMessage("Processando abertura de sessão...");
        }
    }

    @Override
    public void clearSubscriptions() {
        // clear, unlike dispose, leaves the container usable, so openSession can add new requests
        // after the screen starts again.
        mDisposable.clear();
        // A disposed request never calls back, so the guard and the progress are reset here.
        isOpeningSession = false;
        mView.showProgress(false);
    }

}
