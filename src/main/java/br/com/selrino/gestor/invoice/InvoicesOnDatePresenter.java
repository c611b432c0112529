/*
 * Loads the clients whose invoices are on date and pushes them to the view when start runs. The
 * constructor registers itself through setPresenter, so the view holds its presenter before start
 * is called.
 */
package br.com.selrino.gestor.invoice;

import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.model.single.ClientInvoice;
import br.com.selrino.gestor.utils.DateTimeUtil;

import java.util.List;

public class InvoicesOnDatePresenter implements InvoicesOnDateContract.Presenter {

    private InvoicesOnDateContract.View mView;
    private InvoiceHelper mInvoiceHelper;

    public InvoicesOnDatePresenter(InvoicesOnDateContract.View view, InvoiceHelper helper) {
        this.mView = view;
        this.mInvoiceHelper = helper;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        fetchAllClientsWithInvoiceOnDate();
    }

    private void fetchAllClientsWithInvoiceOnDate() {
        // Today's date at midnight, formatted with the app's date-time pattern, is the reference
        // date handed to the helper.
        String currentDateTime =
                DateTimeUtil.getCurrentDateTime().withTime(0,0,0,0)
                        .toString(DateTimeUtil.getDateTimeFormatter());

        try {
            List<ClientInvoice> items =
                    mInvoiceHelper.getAllClientsWithInvoiceOnDate(currentDateTime);
            // A null result leaves the view untouched, while an empty one turns off progress and
            // shows the empty state.
            if (items != null) {

                mView.showProgress(false);

                if (!items.isEmpty()) {
                    mView.addItems(items);
                } else {
                    mView.showEmptyView(true);
                }

            }
        } catch (Exception e) {
            // Any exception is printed and then handled like an empty result.
            e.printStackTrace();
            mView.showProgress(false);
            mView.showEmptyView(true);
        }
    }
}
