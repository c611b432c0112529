// Stand-in for the Cielo LIO SDK's PrimaryProduct (the SDK is served by no registry).
package cielo.orders.domain.product;

import java.util.List;

/**
 * A payment type the terminal accepts (e.g. "DEBITO"), with its variants.
 */
public class PrimaryProduct {
    private final String code;
    private final String name;
    private final List<SecondaryProduct> secondaryProducts;

    public PrimaryProduct(String code, String name, List<SecondaryProduct> secondaryProducts) {
        this.code = code;
        this.name = name;
        this.secondaryProducts = secondaryProducts;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<SecondaryProduct> getSecondaryProducts() {
        return secondaryProducts;
    }
}
