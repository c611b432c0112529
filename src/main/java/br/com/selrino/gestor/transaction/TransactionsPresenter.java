/*
 * Presenter for the transaction list screen, connecting the view to four injected helpers. The
 * constructor stores the helpers and registers itself on the view, so the view has its presenter
 * before start runs. start takes one totals object from the transaction helper and passes its
 * list, count and total to the view. Printing either passes the transaction object straight to the
 * printer helper or first has the transaction helper format it as text.
 */
package br.com.selrino.gestor.transaction;

import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.single.TotalTransactionCategoryPayment;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;

public class TransactionsPresenter
      implements TransactionsContract.Presenter {

    private TransactionsContract.View mView;
    private TransactionHelper mTransactionHelper;
    private FinancialHelper mFinancialHelper;
    private CashierHelper mCashierHelper;
    private PrinterHelper mPrinterHelper;

    public TransactionsPresenter(TransactionHelper transactionHelper,
                                 PrinterHelper printerHelper,
                                 FinancialHelper financialHelper,
                                 CashierHelper CashierHelper,
                                 TransactionsContract.View contractView) {
        mView = contractView;
        mTransactionHelper = transactionHelper;
        mPrinterHelper = printerHelper;
        mFinancialHelper = financialHelper;
        mCashierHelper = CashierHelper;

        // Registration happens inside the constructor, so the view must already exist when the
        // presenter is built.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // One helper call supplies the list, its count and its total, and all three reach the view
        // together.
        TotalTransactionCategoryPayment totals = this.mTransactionHelper.getTransactionsNoFeeTypeTransaction();
        mView.setTransactionsList(totals.getTransactions(), totals.getCount(), totals.getTotal());
    }

    @Override
    public Account getCashierAccount() {
        return mFinancialHelper.getCashierAccount();
    }

    @Override
    public void print(PrintOutTransaction printOutTransaction) {
        mPrinterHelper.printTransaction(printOutTransaction);
    }

    @Override
    public void printText(PrintOutTransaction printOutTransaction) {
        // Unlike print, this path asks the transaction helper to format the transaction before the
        // printer helper gets the resulting string.
        String formattedText = mTransactionHelper.formatTransactionToPrintText(printOutTransaction);
        mPrinterHelper.printText(formattedText);
    }
}
