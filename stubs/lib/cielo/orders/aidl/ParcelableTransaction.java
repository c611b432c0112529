// Stand-in for the Cielo LIO SDK's payment transaction record (no registry serves the SDK).
package cielo.orders.aidl;

import java.io.Serializable;

/**
 * One payment made on an order, amount in cents.
 */
public class ParcelableTransaction implements Serializable {
    private final long amount;

    public ParcelableTransaction(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }
}
