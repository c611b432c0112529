// Stand-in for the Cielo LIO SDK's OrderManager: the terminal's payment service (no registry serves the SDK).
package cielo.sdk.order;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cielo.orders.aidl.ParcelableOrder;
import cielo.orders.aidl.ParcelableOrderItem;
import cielo.orders.aidl.ParcelableTransaction;
import cielo.orders.domain.Credentials;
import cielo.orders.domain.Order;
import cielo.orders.domain.OrderType;
import cielo.orders.domain.Status;
import cielo.orders.domain.product.PrimaryProduct;
import cielo.orders.domain.product.SecondaryProduct;
import cielo.sdk.order.payment.Payment;
import cielo.sdk.order.payment.PaymentError;
import cielo.sdk.order.payment.PaymentListener;

/**
 * Keeps the orders of this app and pays them. The card reader is stood in for: a checkout is
 * approved at once for the amount asked.
 */
public class OrderManager {
    private final Map<String, Order> mOrders = new HashMap<>();
    private ServiceBindListener mServiceBindListener;
    private int mOrderCount;

    public OrderManager(Credentials credentials, Context context) {
    }

    public void bind(Context context, ServiceBindListener serviceBindListener) {
        mServiceBindListener = serviceBindListener;
        mServiceBindListener.onServiceBound();
    }

    public void unbind() {
        if (mServiceBindListener != null) {
            mServiceBindListener.onServiceUnbound();
            mServiceBindListener = null;
        }
    }

    /**
     * A new empty order, still open to item edition, numbered in creation order.
     */
    public Order createDraftOrder(String reference) {
        Date now = new Date();
        ParcelableOrder parcelableOrder = new ParcelableOrder(UUID.randomUUID().toString(), 0, 0, 0,
                reference, String.valueOf(++mOrderCount), "", Status.DRAFT, OrderType.PAYMENT, now, now,
                Collections.<ParcelableOrderItem>emptyList(), Collections.<ParcelableTransaction>emptyList());
        return new Order(parcelableOrder);
    }

    public void placeOrder(Order order) {
        order.place();
        mOrders.put(order.getId(), order);
    }

    public void updateOrder(Order order) {
        mOrders.put(order.getId(), order);
    }

    public List<PrimaryProduct> retrievePaymentType(Context context) {
        return Arrays.asList(
                new PrimaryProduct("DEBITO", "DEBITO",
                        Collections.singletonList(new SecondaryProduct("DEBITO_AVISTA", "DEBITO A VISTA"))),
                new PrimaryProduct("CREDITO", "CREDITO",
                        Collections.singletonList(new SecondaryProduct("CREDITO_AVISTA", "CREDITO A VISTA"))));
    }

    /**
     * Checkout with a chosen product (e.g. "DEBITO" / "DEBITO A VISTA"); the stood-in card reader
     * takes any of retrievePaymentType's products alike.
     */
    public void checkoutOrder(String orderId, long amount, String primaryCode, String secondaryCode,
                              PaymentListener paymentListener) {
        checkoutOrder(orderId, amount, paymentListener);
    }

    /**
     * Pays the placed order orderId with amount (cents) and hands it to onPayment.
     */
    public void checkoutOrder(String orderId, long amount, PaymentListener paymentListener) {
        paymentListener.onStart();
        Order order = mOrders.get(orderId);
        if (order == null) {
            paymentListener.onError(new PaymentError("Pedido não encontrado."));
            return;
        }
        order.getPayments().add(new Payment(new ParcelableTransaction(amount)));
        order.paidAmount();
        paymentListener.onPayment(order);
    }
}
