// Small replacement for the novoda image loader's LruBitmapCache: the served imageloader-core (1.6.1) lacks the members this app calls.
// Keeps up to the given number of bitmaps in memory, keyed by URL.
package com.novoda.imageloader.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class LruBitmapCache {
    private final LruCache<String, Bitmap> cache;

    public LruBitmapCache(Context context, int size) {
        cache = new LruCache<>(size);
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
