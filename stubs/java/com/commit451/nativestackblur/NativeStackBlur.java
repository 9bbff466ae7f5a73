// Small replacement for NativeStackBlur, used because no registry here serves it: a plain Java
// blur, three box-blur passes of half the radius (close to a stack blur of the full radius).
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public final class NativeStackBlur {
    /** Returns a new, mutable ARGB_8888 bitmap; the source is left as it is. */
    public static Bitmap process(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            blurRowsTurned(pixels, turned, w, h, r); // rows, written out as columns
            blurRowsTurned(turned, pixels, h, w, r); // the columns, written back as they were
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    // Box-blurs each row of in (w by h, edge pixels repeated) into out, turned to h by w.
    private static void blurRowsTurned(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) {
                add(sum, in[row + clamp(i, w)], 1);
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, in[row + clamp(x + r + 1, w)], 1);
                add(sum, in[row + clamp(x - r, w)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : i >= n ? n - 1 : i;
    }
}
