// Stand-in for the Cielo LIO SDK's ServiceBindListener (the SDK is served by no registry).
package cielo.sdk.order;

/**
 * Told when the OrderManager's connection to the payment service comes up or goes away.
 */
public interface ServiceBindListener {
    void onServiceBoundError(Throwable throwable);

    void onServiceBound();

    void onServiceUnbound();
}
