// Small replacement for the novoda image loader's Loader: the served imageloader-core (1.6.1) lacks the members this app calls.
// Loads the URL of the ImageTag set as the view's tag: cached bitmap, or the loading image while
// three background threads fetch and decode it, then the bitmap (or the error image) on the main
// thread, unless the view has been given another tag meanwhile.
package com.novoda.imageloader.core.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.novoda.imageloader.core.cache.LruBitmapCache;
import com.novoda.imageloader.core.model.ImageTag;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Loader {
    private final LruBitmapCache cache;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
    private final ThreadPoolExecutor workers = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, queue, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public Loader(LruBitmapCache cache) {
        this.cache = cache;
        workers.prestartAllCoreThreads();
    }

    /** With reverseOrder the newest request is fetched before the older ones still waiting. */
    public void load(final ImageView view, boolean reverseOrder) {
        final ImageTag tag = (ImageTag) view.getTag();
        Bitmap cached = tag.reload ? null : cache.get(tag.url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(tag.loadingResId);
        Runnable fetch = () -> {
            final Bitmap bitmap = fetch(tag.url);
            if (bitmap != null) {
                cache.put(tag.url, bitmap);
            }
            mainThread.post(() -> {
                if (view.getTag() != tag) {
                    return;
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageResource(tag.errorResId);
                }
            });
        };
        if (reverseOrder) {
            queue.offerFirst(fetch);
        } else {
            queue.offerLast(fetch);
        }
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
