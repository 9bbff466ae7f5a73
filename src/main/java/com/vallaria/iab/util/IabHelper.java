/*
 * Wraps the InAppBilling calls for this app's package and turns each raw answer into an IabResult,
 * plus a Purchase or Inventory where there is one, which goes to the listener. Success means the
 * code equals BILLING_RESPONSE_RESULT_OK, the same test IabResult.isSuccess makes.
 */
package com.vallaria.iab.util;

import android.content.Context;

import com.android.vending.billing.InAppBilling;

import org.json.JSONException;

/**
 * Sets up billing, buys, lists and consumes in-app products. Each call answers its listener at
 * once, on the calling thread.
 */
public class IabHelper {
   public static final int BILLING_RESPONSE_RESULT_OK = InAppBilling.RESULT_OK;
   /**
    * These two codes come from this class, not from InAppBilling: they mark a purchase JSON that
    * cannot be parsed, or one whose payload differs from the one sent.
    */
   public static final int IABHELPER_BAD_RESPONSE = -1002;
   public static final int IABHELPER_VERIFICATION_FAILED = -1003;

   /**
    * Read once from the context and passed to every billing call.
    */
   private final String packageName;

   public IabHelper(Context context) {
      packageName = context.getPackageName();
   }

   public void startSetup(OnIabSetupFinishedListener listener) {
      int response = InAppBilling.isBillingSupported(packageName);
      // Any code other than OK gets the "not available" message, but the raw code is kept in the
      // result.
      listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not available."));
   }

   /**
    * The purchase counts only when the billing service answers one that carries the payload sent.
    */
   public void launchPurchaseFlow(String sku, String developerPayload, OnIabPurchaseFinishedListener listener) {
      String json = InAppBilling.buy(packageName, sku, developerPayload);
      // A null answer is reported as a user cancel, with no purchase.
      if (json == null) {
         listener.onIabPurchaseFinished(new IabResult(InAppBilling.RESULT_USER_CANCELED, "No purchase was made."), null);
         return;
      }
      Purchase purchase;
      try {
         purchase = new Purchase(json);
      } catch (JSONException e) {
         listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchase could not be read."), null);
         return;
      }
      // Purchase keeps optString's value, so a purchase without a payload holds an empty string
      // and passes only if an empty payload was sent; developerPayload must not be null here.
      if (!developerPayload.equals(purchase.getDeveloperPayload())) {
         listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "The purchase could not be verified."), null);
         return;
      }
      listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
   }

   public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
      Inventory inventory = new Inventory();
      try {
         // One unreadable purchase ends the whole query: the listener gets a null inventory, not
         // the purchases read before it.
         for (String json : InAppBilling.getPurchases(packageName)) {
            inventory.addPurchase(new Purchase(json));
         }
      } catch (JSONException e) {
         listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchases could not be read."), null);
         return;
      }
      listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
   }

   public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
      // The token is the purchase's purchaseToken field; the sku prints as its id in the message.
      int response = InAppBilling.consume(packageName, purchase.getToken());
      listener.onConsumeFinished(purchase, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
   }
}
