// Stand-in for Google's in-app billing sample helper (see IabHelper): the items owned.
package com.example.android.trivialdrivesample.util;

import java.util.Set;

public class Inventory {
    private final Set<String> skus;

    Inventory(Set<String> skus) {
        this.skus = skus;
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
