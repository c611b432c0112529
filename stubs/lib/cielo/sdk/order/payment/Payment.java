// Stand-in for the Cielo LIO SDK's Payment (the SDK is served by no registry).
package cielo.sdk.order.payment;

import java.io.Serializable;

import cielo.orders.aidl.ParcelableTransaction;

/**
 * A payment made on an Order, amount in cents.
 */
public class Payment implements Serializable {
    private final long amount;

    public Payment(ParcelableTransaction transaction) {
        this.amount = transaction.getAmount();
    }

    public long getAmount() {
        return amount;
    }
}
