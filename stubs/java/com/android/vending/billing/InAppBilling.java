// Stand-in for Google Play's in-app billing, used because Google Play cannot be had here.
// Nothing is ever paid: a purchase answers null (the buyer did not pay). Only test code, through
// its own class in this package (src/test), may call setPaidForTests; then a purchase answers its
// JSON and stays owned until it is consumed.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InAppBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean paid;
    /** Purchase token to the purchase's JSON, for the purchases not consumed yet. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private InAppBilling() {
    }

    /** For tests only (package-private); also forgets the purchases owned so far. */
    static synchronized void setPaidForTests(boolean isPaid) {
        paid = isPaid;
        owned.clear();
    }

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The purchase's JSON, or null when nothing was paid. */
    public static synchronized String buy(String packageName, String sku, String developerPayload) {
        if (!paid) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject().put("orderId", "stand-in." + token).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            owned.put(token, json);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON of each purchase not consumed yet. */
    public static synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<>(owned.values());
    }

    public static synchronized int consume(String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
