/*
 * Defines how the cashier screens and their presenter work together. The presenter opens and
 * closes cashiers, builds and prints cashier printouts and closes the session, while the view
 * shows progress, errors and success results. The opening and closing fragments are both passed to
 * CashierPresenter as this View, so one presenter class serves either screen.
 */
package br.com.selrino.gestor.cashier;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Session;
import br.com.selrino.gestor.myprinter.PrintOutCashier;

import java.util.List;

public interface CashierContract {
    interface View extends BaseView<Presenter> {
        void setupClosingState(List<String> cashierAccountNames, Double initialAmount);
        /**
         * The presenter passes true when a request starts and false once it answers, on both
         * success and error.
         */
        void showProgressAndDisableAction(boolean enable);
        void onCloseCashierSuccess(PrintOutCashier printData);
        void onOpenCashierSuccess(Cashier cashier);
        void showErrorMessage(String msg);
        /**
         * The presenter calls this after a successful logout with a null session and
         * BasePresenter.CLOSE.
         */
        void closeSessionInPreferences(Session session, int closeMode);
    }

    interface Presenter extends BasePresenter {
        void closeCashier(String financialAccountName, String closingObervation, Double amount);
        void openCashier(Double amount);
        Cashier getCurrentCashier();
        PrintOutCashier fetchPrintOutCashier(Cashier cashier, String financialAccountName);
        String fetchPrintOutCashierText(PrintOutCashier printOutCashier);
        void print(String text);
        void printData(PrintOutCashier printOutCashier);
        void closeSession(int establishmentId, int sessionId, String closingDatateTime, String lastsync);
        void clearSubscriptions();
    }
}
