package com.dorvivo.kegelcoach.Utils;

import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the purchases owned, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
