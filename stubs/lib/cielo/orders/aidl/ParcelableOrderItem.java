// Stand-in for the Cielo LIO SDK's order item as the payment service sends it (no registry serves the SDK).
package cielo.orders.aidl;

/**
 * An order item as carried by a ParcelableOrder.
 */
public class ParcelableOrderItem {
    private final String sku;
    private final String name;
    private final long unitPrice;
    private final int quantity;
    private final String unitOfMeasure;

    public ParcelableOrderItem(String sku, String name, long unitPrice, int quantity, String unitOfMeasure) {
        this.sku = sku;
        this.name = name;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public long getUnitPrice() {
        return unitPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }
}
