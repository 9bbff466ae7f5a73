// Small replacement for the novoda image loader's ImageManager, used because no registry here serves it.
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
