/*
 * Callback that receives the result and the inventory built by an inventory query.
 */
package com.vallaria.iab.util;

public interface QueryInventoryFinishedListener {

   void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
