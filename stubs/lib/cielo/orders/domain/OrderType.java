// Stand-in for the Cielo LIO SDK's OrderType (the SDK is served by no registry).
package cielo.orders.domain;

/**
 * Kind of an order. Orders created by the stand-in OrderManager are payments.
 */
public enum OrderType {
    PAYMENT
}
