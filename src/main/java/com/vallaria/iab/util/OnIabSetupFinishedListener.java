/*
 * Callback that receives the result once billing setup has finished.
 */
package com.vallaria.iab.util;

public interface OnIabSetupFinishedListener {
   void onIabSetupFinished(IabResult result);
}
