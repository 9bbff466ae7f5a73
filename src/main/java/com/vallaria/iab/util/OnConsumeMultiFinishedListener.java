/*
 * Callback that receives a list of purchases and a list of results after a multi-item consume.
 */
package com.vallaria.iab.util;

import java.util.List;

public interface OnConsumeMultiFinishedListener {
   void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
}
