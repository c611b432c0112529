// Stand-in for the Cielo LIO SDK's Credentials (the SDK is served by no registry).
package cielo.orders.domain;

/**
 * The application's client id and access token, handed to the OrderManager.
 */
public class Credentials {
    private final String clientId;
    private final String accessToken;

    public Credentials(String clientId, String accessToken) {
        this.clientId = clientId;
        this.accessToken = accessToken;
    }
}
