/*
 * Contract between the create-transaction screen and its presenter. The presenter fills the view's
 * spinners through setupSelectableItems and supplies category names for each transaction type. It
 * records either a regular transaction or a cash drain. The view reports errors or a cancelled
 * payment through its message methods and closes with finish.
 */
package br.com.selrino.gestor.transaction.create;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.enums.EnumCreateTransactionType;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;

import java.util.List;

public interface CreateTransactionContract {
    interface View extends BaseView<CreateTransactionContract.Presenter> {
        void setupSelectableItems(List<String> categories, List<String> accounts, List<String> payments);
        void showErrorMessage(String error);
        void showPaymentErrorMessage(String error);
        void showPaymentCancelMessage();

        void finish();
    }

    interface Presenter extends BasePresenter {
        /**
         * Declared to throw Exception, so callers must handle failure; the fragment catches it and
         * shows an error snackbar.
         */
        void createTransaction(String transactionType, String selectedCategory,
                               String description, String paymentType, double amount) throws Exception;
        /**
         * A cash drain takes an account name in place of a category and a payment type.
         */
        void createCashDrain(String type, String description, String accountName, double amount);
        void formatTransactionAndPrint(PrintOutTransaction printOutTransaction);
        List<String> getCategoriesNamesByType(EnumCreateTransactionType type);
        TotalRevenueDetail getCashierTotalRevenueDetail();
    }
}
