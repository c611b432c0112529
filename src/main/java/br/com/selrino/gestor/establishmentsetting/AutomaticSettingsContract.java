/*
 * Declares the view and presenter pair for the automatic settings screen, where the view only
 * receives an establishment setting to display.
 */
package br.com.selrino.gestor.establishmentsetting;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.EstablishmentSetting;

public interface AutomaticSettingsContract {

    interface View extends BaseView<Presenter> {
        void setAutomaticSettingsState(EstablishmentSetting state);
    }

    interface Presenter extends BasePresenter {

    }

}
