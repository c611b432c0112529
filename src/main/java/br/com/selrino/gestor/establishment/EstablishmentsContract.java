/*
 * Pairs the establishment screen's view and presenter: the presenter opens a session for a chosen
 * establishment and user at a given time, and the view answers with progress, messages, or a move
 * on with the opened session.
 */
package br.com.selrino.gestor.establishment;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.Session;

public interface EstablishmentsContract {

  interface View extends BaseView<Presenter> {
    void showProgress(boolean showProgress);

    void goToInitialActivity(Session session, Integer status);

    void showErrorMessage(String message);

    void showWarningMessage(String message);
  }

  interface Presenter extends BasePresenter {

    void openSession(Establishment establishment, int userId, String dateTime);

    void clearSubscriptions();
  }
}
