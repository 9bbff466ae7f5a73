/*
 * Callback that receives the purchase and the result of a consume call.
 */
package com.vallaria.iab.util;

public interface OnConsumeFinishedListener {
   void onConsumeFinished(Purchase purchase, IabResult result);
}
