/*
 * Pairs the vehicles screen with a presenter that formats and prints one vehicle list for the
 * given username. View adds nothing to BaseView.
 */
package br.com.selrino.gestor.vehicle;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;

public interface VehiclesContract {

    interface Presenter extends BasePresenter {

        void formatAllNotInServiceOrdersAndPrint(String username);

        void formatAllInServiceOrdersAndPrint(String username);

    }

    interface View extends BaseView<VehiclesContract.Presenter> {

    }

}
