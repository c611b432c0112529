// Stand-in for the Cielo LIO SDK's SecondaryProduct (the SDK is served by no registry).
package cielo.orders.domain.product;

/**
 * A payment variant of a PrimaryProduct, e.g. "CREDITO A VISTA".
 */
public class SecondaryProduct {
    private final String code;
    private final String name;

    public SecondaryProduct(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
