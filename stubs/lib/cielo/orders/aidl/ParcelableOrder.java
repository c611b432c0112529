// Stand-in for the Cielo LIO SDK's ParcelableOrder (the SDK is served by no registry).
package cielo.orders.aidl;

import java.util.Date;
import java.util.List;

import cielo.orders.domain.OrderType;
import cielo.orders.domain.Status;

/**
 * An order as the payment service hands it over; Order is built from it. Amounts are in cents.
 */
public class ParcelableOrder {
    private final String id;
    private final long amount;
    private final long paidAmount;
    private final long pendingAmount;
    private final String reference;
    private final String number;
    private final String notes;
    private final Status status;
    private final OrderType type;
    private final Date createdAt;
    private final Date lastModificationDate;
    private final List<ParcelableOrderItem> items;
    private final List<ParcelableTransaction> transactions;

    public ParcelableOrder(String id, long amount, long paidAmount, long pendingAmount, String reference,
                           String number, String notes, Status status, OrderType type, Date createdAt,
                           Date lastModificationDate, List<ParcelableOrderItem> items,
                           List<ParcelableTransaction> transactions) {
        this.id = id;
        this.amount = amount;
        this.paidAmount = paidAmount;
        this.pendingAmount = pendingAmount;
        this.reference = reference;
        this.number = number;
        this.notes = notes;
        this.status = status;
        this.type = type;
        this.createdAt = createdAt;
        this.lastModificationDate = lastModificationDate;
        this.items = items;
        this.transactions = transactions;
    }

    public String getId() {
        return id;
    }

    public long getAmount() {
        return amount;
    }

    public long getPaidAmount() {
        return paidAmount;
    }

    public long getPendingAmount() {
        return pendingAmount;
    }

    public String getReference() {
        return reference;
    }

    public String getNumber() {
        return number;
    }

    public String getNotes() {
        return notes;
    }

    public Status getStatus() {
        return status;
    }

    public OrderType getType() {
        return type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public List<ParcelableOrderItem> getItems() {
        return items;
    }

    public List<ParcelableTransaction> getTransactions() {
        return transactions;
    }
}
