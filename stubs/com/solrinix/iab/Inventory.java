/*
 * Stand-in for the billing helper's inventory of owned products (see IabHelper and README).
 */
package com.solrinix.iab;

import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = owned;
    }

    public boolean hasPurchase(String productId) {
        return owned.contains(productId);
    }
}
