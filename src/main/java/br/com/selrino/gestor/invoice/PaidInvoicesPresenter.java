/*
 * Fetches all paid invoices when start runs and pushes them to the view. The constructor registers
 * this presenter with the view through setPresenter.
 */
package br.com.selrino.gestor.invoice;

import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.model.single.ClientInvoice;

import java.util.List;

public class PaidInvoicesPresenter implements PaidInvoicesContract.Presenter {

    private PaidInvoicesContract.View mView;
    private InvoiceHelper mInvoiceHelper;

    PaidInvoicesPresenter(PaidInvoicesContract.View view, InvoiceHelper helper) {
        this.mView = view;
        this.mInvoiceHelper = helper;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        fetchAllPaidInvoices();
    }

    private void fetchAllPaidInvoices() {
        try {
            List<ClientInvoice> items =
                    mInvoiceHelper.getAllPaidInvoices();

            // Progress is hidden before the result is checked. A null list is shown as empty, just
            // like a list with no items, and any exception is printed and also ends in the empty
            // state.
            mView.showProgress(false);

            if (items != null && !items.isEmpty()) {
                mView.addItems(items);
            } else {
                mView.showEmptyView(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            mView.showProgress(false);
            mView.showEmptyView(true);
        }
    }
}
