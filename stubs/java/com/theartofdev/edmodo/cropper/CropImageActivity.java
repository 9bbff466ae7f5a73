// Small replacement for Android-Image-Cropper's crop activity, used because no registry here serves it.
// Shows nothing: crops the image at once, centred (to the aspect ratio when it is fixed), writes it
// as JPEG to the cache directory and returns RESULT_OK with its file Uri, or with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    // The decode is halved while the shorter side stays at least this big (or the minimum size).
    private static final int MIN_DECODED_SIDE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        new Thread(() -> {
            final Intent result = new Intent();
            try {
                result.putExtra(CropImage.EXTRA_RESULT_URI, crop(extras));
            } catch (Exception e) {
                result.putExtra(CropImage.EXTRA_ERROR, e);
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK, result);
                finish();
            });
        }).start();
    }

    private Uri crop(Bundle extras) throws IOException {
        Uri source = extras.getParcelable(CropImage.EXTRA_SOURCE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read the image " + source);
        }
        int side = Math.max(MIN_DECODED_SIDE,
                Math.max(extras.getInt(CropImage.EXTRA_MIN_WIDTH), extras.getInt(CropImage.EXTRA_MIN_HEIGHT)));
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= side) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode the image " + source);
        }
        if (extras.getBoolean(CropImage.EXTRA_FIX_ASPECT)) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int x = extras.getInt(CropImage.EXTRA_ASPECT_X);
            int y = extras.getInt(CropImage.EXTRA_ASPECT_Y);
            boolean wide = (long) w * y > (long) h * x;
            int cropW = wide ? h * x / y : w;
            int cropH = wide ? h : w * y / x;
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        }
        File file = new File(getCacheDir(), "cropped.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
