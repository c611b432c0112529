/*
 * Passes vehicle searches and ticket printing between the search view and the helpers. Searches
 * ask the service-order helper for pending orders matching a plate or QR code, then send the
 * result to the view and also return it. Printing looks up the order's client name, has the
 * service-order helper format the entry ticket, and sends it to the printer helper either as text
 * or as structured data. The presenter keeps no state beyond the helpers and the view given to its
 * constructor.
 */
package br.com.selrino.gestor.vehicle.search;

import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;

import java.util.List;

public class VehicleSearchPresenter implements VehicleSearchContract.Presenter {

    private ServiceOrderHelper mServiceOrderHelper;
    private ClientHelper mClientHelper;
    private PrinterHelper mPrinterHelper;
    private VehicleSearchContract.View mView;

    public VehicleSearchPresenter(ServiceOrderHelper serviceOrderHelper, ClientHelper clientHelper,
                                  PrinterHelper printerHelper, VehicleSearchContract.View view) {
        // The fields are set before registering, so the view can call straight back into a
        // complete presenter.
        this.mView = view;
        this.mServiceOrderHelper = serviceOrderHelper;
        this.mClientHelper = clientHelper;
        this.mPrinterHelper = printerHelper;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public List<ServiceOrder> searchVehicles(String query) {
        // Only leading and trailing spaces are trimmed, so "  ABC1234 " is searched as "ABC1234".
        List<ServiceOrder> serviceOrders = mServiceOrderHelper
                .searchPendingByPlateOrQrCode(query.trim());

        // The view is updated here, so callers may ignore the returned list. The fragment does.
        mView.setupVehicleList(serviceOrders);

        return serviceOrders;
    }

    @Override
    public void print(ServiceOrder serviceOrder, String printerType) {
        Client client = mClientHelper.getClientById(serviceOrder.getClientId());
        // If no client is found for the order's client id, the ticket is still printed, with an
        // empty name.
        String clientName = client != null ? client.getName() : "";

        // Only the plain-text type goes through printText. Every other value, including unknown
        // ones, is printed as structured data.
        if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            mPrinterHelper.printText(mServiceOrderHelper.formatToPrintVehicleEntry(serviceOrder, clientName));
        } else {
            mPrinterHelper.printServiceOrder(mServiceOrderHelper.printOutServiceOrderVehicleEntry(serviceOrder, clientName));
        }
    }
}
