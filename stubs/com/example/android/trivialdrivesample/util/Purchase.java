// Stand-in for Google's in-app billing sample helper (see IabHelper): a bought item.
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
