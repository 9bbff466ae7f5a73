package com.vallaria.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scales the pictures that the user picks for a profile.
 */
public class ImageScaling {

   public ImageScaling(Context context) {
   }

   /**
    * Crops the middle of the bitmap to the target's shape, then scales it to exactly width x
    * height.
    */
   public Bitmap scale(Bitmap bitmap, int width, int height) {
      int srcWidth = bitmap.getWidth();
      int srcHeight = bitmap.getHeight();
      int cropWidth = Math.min(srcWidth, srcHeight * width / height);
      int cropHeight = Math.min(srcHeight, srcWidth * height / width);
      Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2, cropWidth, cropHeight);
      return Bitmap.createScaledBitmap(cropped, width, height, true);
   }

   /**
    * Decodes the image, halving it while either side is over maxSize; null when it cannot be read.
    */
   public Bitmap getScaledImageFromURI(Context context, Uri uri, int maxSize) {
      try {
         BitmapFactory.Options bounds = new BitmapFactory.Options();
         bounds.inJustDecodeBounds = true;
         decode(context, uri, bounds);
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inSampleSize = 1;
         while (bounds.outWidth / options.inSampleSize > maxSize || bounds.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
         }
         return decode(context, uri, options);
      } catch (IOException e) {
         return null;
      }
   }

   private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
      InputStream in = context.getContentResolver().openInputStream(uri);
      try {
         return BitmapFactory.decodeStream(in, null, options);
      } finally {
         in.close();
      }
   }
}
