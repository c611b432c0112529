package br.com.selrino.gestor.vehicle.search;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.ServiceOrder;

import java.util.List;

public interface VehicleSearchContract {

    interface View extends BaseView<Presenter> {

        void setupVehicleList(List<ServiceOrder> validatedServiceOrders);
    }

    interface Presenter extends BasePresenter {

        /**
         * The result is pushed to the view through setupVehicleList and also returned.
         */
        List<ServiceOrder> searchVehicles(String query);

        /**
         * Prints the order's entry ticket as text for printer type "3", as structured data
         * otherwise.
         */
        void print(ServiceOrder serviceOrder, String printerType);
    }
}
