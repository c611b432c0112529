// Stand-in for the Cielo LIO SDK's PaymentError (the SDK is served by no registry).
package cielo.sdk.order.payment;

/**
 * Why a checkout failed, in words for the user.
 */
public class PaymentError {
    private final String description;

    public PaymentError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
