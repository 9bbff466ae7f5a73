// Small replacement for the novoda image loader's LoaderSettings: the served imageloader-core (1.6.1) lacks the members this app calls.
// Only the cache is used; the other settings are accepted and ignored (images live in memory only).
package com.novoda.imageloader.core;

import android.content.Context;

import com.novoda.imageloader.core.cache.LruBitmapCache;

public class LoaderSettings {
    final LruBitmapCache cache;

    LoaderSettings(LruBitmapCache cache) {
        this.cache = cache;
    }

    public static class SettingsBuilder {
        private LruBitmapCache cache;

        public SettingsBuilder withCacheManager(LruBitmapCache cache) {
            this.cache = cache;
            return this;
        }

        public SettingsBuilder withEnableQueryInHashGeneration(boolean enable) {
            return this;
        }

        public SettingsBuilder withAsyncTasks(boolean enable) {
            return this;
        }

        public SettingsBuilder withExpirationPeriod(long millis) {
            return this;
        }

        public LoaderSettings build(Context context) {
            return new LoaderSettings(cache);
        }
    }
}
