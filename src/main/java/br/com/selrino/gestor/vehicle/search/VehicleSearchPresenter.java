package br.com.selrino.gestor.vehicle.search;

import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.model.ServiceOrder;

import java.util.List;

public class VehicleSearchPresenter implements VehicleSearchContract.Presenter {

    private ServiceOrderHelper mServiceOrderHelper;
    private VehicleSearchContract.View mView;

    public VehicleSearchPresenter(ServiceOrderHelper serviceOrderHelper,
                                  VehicleSearchContract.View view) {
        // Both fields are set before registering, so the view can call straight back into a
        // complete presenter.
        this.mView = view;
        this.mServiceOrderHelper = serviceOrderHelper;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public List<ServiceOrder> searchVehicles(String query) {
        // The query must not be null. Surrounding spaces are dropped, so " ABC1234 " searches
        // "ABC1234".
        List<ServiceOrder> serviceOrders = mServiceOrderHelper
                .searchPendingByPlateOrQrCode(query.trim());

        // The same list goes to the view and back to the caller.
        mView.setupVehicleList(serviceOrders);

        return serviceOrders;
    }
}
