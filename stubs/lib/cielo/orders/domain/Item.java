// Stand-in for the Cielo LIO SDK's order Item (the SDK is served by no registry).
package cielo.orders.domain;

import java.io.Serializable;

/**
 * One line of an Order: a SKU sold quantity times at a unit price in cents.
 */
public class Item implements Serializable {
    private final String sku;
    private final String name;
    private final long unitPrice;
    private int quantity;
    private final String unitOfMeasure;

    public Item(String sku, String name, long unitPrice, int quantity, String unitOfMeasure) {
        this.sku = sku;
        this.name = name;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getSku() {
        return sku;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Line total in cents: unit price times quantity.
     */
    public long getAmount() {
        return unitPrice * quantity;
    }

    public void increaseQuantity() {
        quantity++;
    }

    public void decreaseQuantity() {
        quantity--;
    }
}
