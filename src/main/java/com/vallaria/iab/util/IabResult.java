package com.vallaria.iab.util;

/**
 * The outcome of a billing step: the billing service's response code (0 is success) and a message
 * to show.
 */
public class IabResult {
   private final int response;
   private final String message;

   public IabResult(int response, String message) {
      this.response = response;
      this.message = message;
   }

   public boolean isSuccess() {
      return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
   }

   public String getMessage() {
      return message;
   }
}
