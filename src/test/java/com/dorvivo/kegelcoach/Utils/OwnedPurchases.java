package com.dorvivo.kegelcoach.Utils;

/**
 * Test-side only: puts an owned purchase into the billing stand-in's store, and takes it back.
 */
public final class OwnedPurchases {
    private OwnedPurchases() {
    }

    public static Purchase own(String sku) {
        Purchase purchase = new Purchase(sku);
        IabHelper.owned.put(sku, purchase);
        return purchase;
    }

    public static void disown(String sku) {
        IabHelper.owned.remove(sku);
    }
}
