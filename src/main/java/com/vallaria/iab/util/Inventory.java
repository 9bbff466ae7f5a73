package com.vallaria.iab.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the billing service still holds, that is, not consumed yet.
 */
public class Inventory {
   private final List<Purchase> purchases = new ArrayList<Purchase>();

   void addPurchase(Purchase purchase) {
      purchases.add(purchase);
   }

   public List<Purchase> getAllPurchases() {
      return purchases;
   }
}
