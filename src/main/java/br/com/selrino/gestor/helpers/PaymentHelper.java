/*
 * Builds the shared PaymentOrder from a service order, a client invoice or a transaction and
 * passes it to OrderManagerHelper.makePaymentOrder, with this object as listener. The SDK's
 * payment events come back through the PaymentListener methods and go on to the PaymentCallback; a
 * success is reported with the object being paid. The target fields and the single PaymentOrder
 * are reused, so a new pay call replaces the target of one still in progress.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentOrder;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.utils.DateTimeUtil;

import cielo.orders.domain.Order;
import cielo.sdk.order.payment.PaymentError;
import cielo.sdk.order.payment.PaymentListener;

import org.joda.time.DateTime;

public class PaymentHelper implements PaymentListener {
    private ServiceOrder mServiceOrder;
    private Invoice mInvoice;
    private Transaction mTransaction;
    private OrderManagerHelper mOrderManagerHelper;
    private PaymentCallback mCallback;
    private PaymentOrder mPaymentOrder;

    public PaymentHelper(OrderManagerHelper orderManagerHelper, PaymentCallback paymentCallback) {
        mOrderManagerHelper = orderManagerHelper;
        mCallback = paymentCallback;
        mPaymentOrder = new PaymentOrder();
    }

    /**
     * Charges the order amount plus its services: 20.00 + 5.50 gives 25.50, which makePaymentOrder
     * turns into 2550 cents. The service order code takes the place of the plate in the item code.
     */
    public void payServiceOrder(ServiceOrder serviceOrder, int paymentMethodId, String clientName){
        mServiceOrder = serviceOrder;
        mInvoice = null;
        mTransaction = null;
        double paymentValue = serviceOrder.getAmount() + serviceOrder.getAmountServices();

        mPaymentOrder.setPrice(paymentValue);
        String entranceDateTimeString = serviceOrder.getEntryDateTime();
        mPaymentOrder.setEntranceDate(DateTime.parse(entranceDateTimeString, DateTimeUtil.getDateTimeFormatter()));
        mPaymentOrder.setPlate(serviceOrder.getServiceOrderCode());
        mPaymentOrder.setName(clientName);
        mPaymentOrder.setPaymentMethodId(paymentMethodId);

        mOrderManagerHelper.makePaymentOrder(mPaymentOrder, this);
    }

    /**
     * Uses the fixed plate MES0000 and the due date as entrance date, so the item code is MES0000
     * followed by the due timestamp.
     */
    public void closeClientInvoice(Invoice invoice, int paymentMethodId, String clientName) {
        mInvoice = invoice;
        mServiceOrder = null;
        mTransaction = null;
        double paymentValue = invoice.getAmount();

        mPaymentOrder.setPrice(paymentValue);
        String entranceDateTimeString = invoice.getDueDateTime();
        mPaymentOrder.setEntranceDate(DateTime.parse(entranceDateTimeString, DateTimeUtil.getDateTimeFormatter()));

        mPaymentOrder.setPlate("MES0000");
        mPaymentOrder.setName(clientName);
        mPaymentOrder.setPaymentMethodId(paymentMethodId);

        mOrderManagerHelper.makePaymentOrder(mPaymentOrder, this);
    }

    /**
     * Works like closeClientInvoice, except that the date in the item code is the transaction's
     * payment date.
     */
    public void payTransaction(Transaction transaction , int paymentMethodId, String clientName) {
        mTransaction = transaction;
        mServiceOrder = null;
        mInvoice = null;
        double paymentValue = transaction.getAmount();

        mPaymentOrder.setPrice(paymentValue);
        String paymentDateTimeString = transaction.getPaymentDateTime();
        mPaymentOrder.setEntranceDate(DateTime.parse(paymentDateTimeString, DateTimeUtil.getDateTimeFormatter()));

        mPaymentOrder.setPlate("MES0000");
        mPaymentOrder.setName(clientName);
        mPaymentOrder.setPaymentMethodId(paymentMethodId);

        mOrderManagerHelper.makePaymentOrder(mPaymentOrder, this);
    }

    @Override
    public void onStart() {
        mCallback.onStart();
    }

    /**
     * The order is marked paid and saved through the SDK before the callback runs, and its id is
     * stored on the PaymentOrder.
     */
    @Override
    public void onPayment(Order order) {
        order.markAsPaid();

        if (mOrderManagerHelper != null)
            mOrderManagerHelper.getOrderManager().updateOrder(order);
        mPaymentOrder.setPaymentOrderId(order.getId());
        // Each pay method sets its own target and clears the others, so dispatch goes to the
        // target of the method that ran last.
        if (mServiceOrder != null)
            mCallback.onServiceOrderPayment(order, mServiceOrder);
        else if (mInvoice != null)
            mCallback.onInvoicePayment(order, mInvoice);
        else if (mTransaction != null)
            mCallback.onTransactionPayment(order, mTransaction);
    }

    @Override
    public void onCancel() {
        mCallback.onCancel();
    }

    @Override
    public void onError(PaymentError paymentError) {
        mCallback.onError(paymentError);
    }

    /**
     * For each successful payment, onPayment calls at most one of the three payment methods,
     * chosen by the current target.
     */
    public interface PaymentCallback {
        void onStart();

        void onServiceOrderPayment(Order order, ServiceOrder serviceOrder);

        void onTransactionPayment(Order order, Transaction transaction);

        void onInvoicePayment(Order order, Invoice invoice);

        void onCancel();

        void onError(PaymentError paymentError);
    }
}
