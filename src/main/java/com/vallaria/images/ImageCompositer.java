/*
 * Pads a bitmap out to a requested width. A copy is enlarged and blurred to serve as a backdrop,
 * and the untouched original is drawn into a square inset on it. Only inputs narrower than
 * desiredWidth change; wider or equal inputs come back as given. A debug flag, off by default,
 * stamps the original width on the result.
 */
package com.vallaria.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.commit451.nativestackblur.NativeStackBlur;

public class ImageCompositer {

   public static final int NEVER = 0;
   public static final int IF_NEEDED = 1;
   public static final int ALWAYS = 2;
   private boolean debug = false;


   /**
    * Example: a 200-wide input with desiredWidth 400 and actualScalePercent 80 gives upScale 2, a
    * blurred copy 400 wide, an inset side of 320 and an offset of 40, so the original lands in the
    * rect (40,40)-(360,360).
    */
   public Bitmap compositeBlurredBitmap(Bitmap theScaledBitmap, int desiredWidth, int actualScalePercent) {
      int actualImageWidth = theScaledBitmap.getWidth();
      float upscaledWidth = desiredWidth;
      float fw = actualImageWidth;
      float upScale = 0.0F;
      float upScaleOffset = 0.0F;
      float upscaledNonBlurWidth = 0.0F;
      int upScaleOffsetInt = 0;
      Bitmap theActualBitmap = theScaledBitmap;
      if(fw < upscaledWidth) {
         upScale = upscaledWidth / fw;
         Bitmap sourceBitmap = theScaledBitmap.copy(theScaledBitmap.getConfig(), true);
         // Height scales by the same factor, so the backdrop keeps the input's aspect ratio.
         Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.round(sourceBitmap.getWidth() * upScale), Math.round(sourceBitmap.getHeight() * upScale), false);
         // The blur with radius 20 runs on the enlarged copy, and its result becomes the canvas
         // for the inset.
         theActualBitmap = NativeStackBlur.process(scaledBitmap , 20);
         upscaledNonBlurWidth = actualScalePercent / 100.0F * upscaledWidth;
         upScaleOffset = (upscaledWidth - upscaledNonBlurWidth) / 2.0F;
         upScaleOffsetInt = (int)upScaleOffset;
         Paint thePaint = new Paint();
         Canvas canvas = new Canvas(theActualBitmap);
         Rect bounds = new Rect(0, 0, theScaledBitmap.getWidth(), theScaledBitmap.getHeight());
         // The target is square and uses the same offset on both axes, so a non-square original is
         // stretched to fit it.
         Rect targetRect = new Rect(upScaleOffsetInt, upScaleOffsetInt, (int)upscaledNonBlurWidth + upScaleOffsetInt, (int)upscaledNonBlurWidth + upScaleOffsetInt);
         canvas.drawBitmap(theScaledBitmap, bounds, targetRect, thePaint);
         if(this.debug) {
            String w = String.valueOf(actualImageWidth);
            String txt = w + "x" + w;
            thePaint.setColor(Color.YELLOW);
            thePaint.setTextSize(16.0F);
            canvas.drawText(txt, 10.0F, 10.0F, thePaint);
         }
      } else if(this.debug) {
         theActualBitmap = theScaledBitmap;
         Paint thePaint = new Paint();
         Canvas canvas = new Canvas(theActualBitmap);
         String w = String.valueOf(actualImageWidth);
         String txt = w + "x" + w;
         thePaint.setColor(Color.YELLOW);
         thePaint.setTextSize(16.0F);
         canvas.drawText(txt, 10.0F, 10.0F, thePaint);
      }

      return theActualBitmap;
   }
}
