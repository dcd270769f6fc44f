// Part of the store billing stand-in (the store's billing service can't be had here).
package app.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
