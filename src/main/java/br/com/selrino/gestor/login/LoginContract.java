/*
 * Defines the login contract: the view shows progress, messages and dialogs and moves on to the
 * initial or establishment screen, while the presenter authenticates, resets passwords and
 * migrates an old user.
 */
package br.com.selrino.gestor.login;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import java.util.List;
import java.util.Map;

public interface LoginContract {

    interface View extends BaseView<Presenter> {

        void showProgress(boolean active);

        void goToInitialActivity(Session session);

        /**
         * Receives the list of establishments so the user can pick one.
         */
        void goToEstablishmentsActivity(List<Establishment> establishmentList);

        void createRedefinePasswordDialog();

        void showWarningMessageDialog();

        void showSuccessMessage(String successMessage);

        void dismissMigrationDialog();

        void showErrorMessage(String errorServerMessage);

        void showAuthenticationError();

        void clearOldUserId();

        CurrentUserSharedPreferences getCurrentPreferences();
    }

    interface Presenter extends BasePresenter {

        void authenticateUser(String email, String password, String dateTime);

        /**
         * Two overloads: one sends a map of reset fields, the other only an email.
         */
        void redefinePassword(Map<String, String> redefinePasswordMap);

        void redefinePassword(String email);

        void migrateOldSystem(Integer userId);

        /**
         * Lets the view drop pending subscriptions when it goes away.
         */
        void clearSubscriptions();

    }

}
