/*
 * Persists the set of SKUs whose consumption failed as one semicolon-joined string under a single
 * preferences key. Each add or remove reads the string, edits a list copy and writes it back with
 * commit. For example, adding c to "a;b" stores "a;b;c".
 */
package com.vallaria.iab.topupnotify;

import android.content.SharedPreferences;

import android.text.TextUtils;
import com.vallaria.iab.util.Sku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnconsumedSkusPreferences {
    static final String UNCONSUMED_SKUS_KEY = "com.vallaria.UnconsumedSkus";
    static final String SEPARATOR = ";";
    static final String EMPTY = "";

    private final SharedPreferences preferences;

    public UnconsumedSkusPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean hasNotBeenNotified(Sku sku) {
        // A SKU counts as notified exactly when it is in the unconsumed list.
        return !isUnconsumed(sku);
    }

    public boolean isUnconsumed(Sku sku) {
        return getUnconsumedSkusList().contains(sku.toString());
    }

    private String getUnconsumedSkusThatHaveBeenNotifiedToTheServer() {
        return preferences.getString(UNCONSUMED_SKUS_KEY, EMPTY);
    }

    public void addUnconsumedSku(Sku sku) {
        List<String> list = getUnconsumedSkusList();
        list.add(sku.toString());
        setUnconsumedSkus(TextUtils.join(SEPARATOR, list.toArray()));
    }

    public void removeUnconsumedSku(Sku sku) {
        List<String> list = getUnconsumedSkusList();
        list.remove(sku.toString());
        setUnconsumedSkus(TextUtils.join(SEPARATOR, list.toArray()));
    }

    private List<String> getUnconsumedSkusList() {
        // Copied into an ArrayList because the Arrays.asList view has a fixed size, and add or
        // remove on it would throw. An empty stored string splits to an empty list.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(getUnconsumedSkusThatHaveBeenNotifiedToTheServer(), SEPARATOR)));
    }

    private boolean setUnconsumedSkus(String skus) {
        return preferences.edit().putString(UNCONSUMED_SKUS_KEY, skus).commit();
    }
}
