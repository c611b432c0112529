/*
 * Pairs the transaction list view with its presenter: the view receives the rows with a record
 * count and a total, and the presenter supplies the cashier account and two print paths.
 */
package br.com.selrino.gestor.transaction;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.single.TransactionCategoryPayment;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;

import java.util.List;

public interface TransactionsContract {
    interface View extends BaseView<Presenter> {

        void setTransactionsList(List<TransactionCategoryPayment> transactions, Integer count, Double total);
    }

    interface Presenter extends BasePresenter {

        Account getCashierAccount();
        void print(PrintOutTransaction printOutTransaction);

        void printText(PrintOutTransaction printOutTransaction);
    }
}
