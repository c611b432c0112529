// Stand-in for the Cielo LIO SDK's PaymentListener (the SDK is served by no registry).
package cielo.sdk.order.payment;

import cielo.orders.domain.Order;

/**
 * Receives the progress of a checkout: onStart, then one of onPayment, onCancel or onError.
 */
public interface PaymentListener {
    void onStart();

    void onPayment(Order order);

    void onCancel();

    void onError(PaymentError paymentError);
}
