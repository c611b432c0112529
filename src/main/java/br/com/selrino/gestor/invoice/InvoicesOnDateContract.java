/*
 * Contract between the on-date invoices screen and its presenter. The presenter adds nothing to
 * BasePresenter, and the view receives items, the empty state and progress.
 */
package br.com.selrino.gestor.invoice;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;
import br.com.selrino.gestor.model.single.ClientInvoice;

import java.util.List;

public interface InvoicesOnDateContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

        void addItems(List<ClientInvoice> items);
        void showEmptyView(boolean showView);
        void showProgress(boolean showProgress);
    }
}
