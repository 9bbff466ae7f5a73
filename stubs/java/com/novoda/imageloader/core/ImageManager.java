// Small replacement for the novoda image loader's ImageManager: the served imageloader-core (1.6.1) lacks the members this app calls.
package com.novoda.imageloader.core;

import android.content.Context;

import com.novoda.imageloader.core.loader.Loader;

public class ImageManager {
    private final Loader loader;

    public ImageManager(Context context, LoaderSettings settings) {
        loader = new Loader(settings.cache);
    }

    public Loader getLoader() {
        return loader;
    }
}
