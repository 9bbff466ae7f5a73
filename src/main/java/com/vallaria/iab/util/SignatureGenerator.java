/*
 * Generates random tokens: each call draws a fresh 130-bit number from a SecureRandom and writes
 * it in base 32, so the token is at most 26 characters long.
 */
package com.vallaria.iab.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SignatureGenerator {

   private static final int COMPLEXITY_AS_NUM_OF_BITS = 130;
   private static final int NUMBER_OF_DIGITS = 32;
   private final SecureRandom random = new SecureRandom();


   public String nextSignature() {
      return (new BigInteger(130, this.random)).toString(32);
   }
}
