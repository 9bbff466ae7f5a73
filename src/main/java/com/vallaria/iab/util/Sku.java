package com.vallaria.iab.util;

/**
 * A product id of the billing service, such as "credits_5".
 */
public class Sku {
   private final String id;

   public Sku(String id) {
      this.id = id;
   }

   @Override
   public String toString() {
      return id;
   }
}
