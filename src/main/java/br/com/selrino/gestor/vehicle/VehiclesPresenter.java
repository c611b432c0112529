/*
 * Prints the AllIn or AllNotIn service-order report for a given user and hands the output to the
 * printer helper. Each print method reads the printer type from the current user's preferences on
 * every call. The plain-text type gets a formatted string sent to printText. Any other type gets a
 * PrintOutVehiclesDetail sent to the matching on- or off-establishment print call. The constructor
 * registers this presenter with its view, so the view has its presenter as soon as construction
 * ends.
 */
package br.com.selrino.gestor.vehicle;

import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.myprinter.PrintOutVehiclesDetail;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

public class VehiclesPresenter implements VehiclesContract.Presenter {

    private VehiclesContract.View mView;
    private ServiceOrderHelper mServiceOrderHelper;
    private PrinterHelper mPrinterHelper;

    private CurrentUserSharedPreferences mUserPreferences;

    public VehiclesPresenter(
            VehiclesContract.View view,
            ServiceOrderHelper serviceOrderHelper,
            PrinterHelper printerHelper,
            CurrentUserSharedPreferences userPreferences
    ) {
        mView = view;
        mServiceOrderHelper = serviceOrderHelper;
        mPrinterHelper = printerHelper;
        mUserPreferences = userPreferences;

        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void formatAllInServiceOrdersAndPrint(String username) {
        // Only an exact match with the plain-text constant takes the text path; every other stored
        // type, including unknown ones, takes the structured branch.
        if (mUserPreferences.getPrinterSharedPreferences().getPrinterType().equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            String allInText = mServiceOrderHelper.formatAllInToPrintText(username);
            mPrinterHelper.printText(allInText);
        } else {
            PrintOutVehiclesDetail printOutVehiclesDetail = mServiceOrderHelper.formatAllInToPrint(username);
            mPrinterHelper.printVehicleOnEstablishment(printOutVehiclesDetail);
        }
    }

    @Override
    public void formatAllNotInServiceOrdersAndPrint(String username) {
        if (mUserPreferences.getPrinterSharedPreferences().getPrinterType().equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            String allNotInText = mServiceOrderHelper.formatAllNotInToPrintText(username);
            mPrinterHelper.printText(allNotInText);
        } else {
            PrintOutVehiclesDetail printOutVehiclesDetail = mServiceOrderHelper.formatAllNotInToPrint(username);
            mPrinterHelper.printVehicleOffEstablishment(printOutVehiclesDetail);
        }
    }
}
