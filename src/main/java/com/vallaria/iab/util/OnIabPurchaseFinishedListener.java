/*
 * Callback that receives the result and the purchase when a purchase flow finishes.
 */
package com.vallaria.iab.util;

public interface OnIabPurchaseFinishedListener {
   void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
