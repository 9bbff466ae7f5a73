package com.vallaria.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it. The original JSON is what the server is told.
 */
public class Purchase {
   private final String originalJson;
   private final Sku sku;
   private final String developerPayload;
   private final String token;

   public Purchase(String json) throws JSONException {
      JSONObject purchase = new JSONObject(json);
      originalJson = json;
      sku = new Sku(purchase.getString("productId"));
      developerPayload = purchase.optString("developerPayload");
      token = purchase.getString("purchaseToken");
   }

   public Sku getSku() {
      return sku;
   }

   public String getOriginalJson() {
      return originalJson;
   }

   String getDeveloperPayload() {
      return developerPayload;
   }

   String getToken() {
      return token;
   }
}
