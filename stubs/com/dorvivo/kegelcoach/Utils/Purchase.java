package com.dorvivo.kegelcoach.Utils;

/**
 * Stand-in for the billing helper's purchase of one item.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
