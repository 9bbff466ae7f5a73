// Small replacement for the novoda image loader's ImageTag: the served imageloader-core (1.6.1) lacks the members this app calls.
// The Loader reads the public fields.
package com.novoda.imageloader.core.model;

public class ImageTag {
    public final String url;
    public final int loadingResId;
    public final int errorResId;
    /** Set by forceReload(): the Loader fetches again instead of using its cache. */
    public boolean reload;
    private final boolean compositeImageRequired;

    public ImageTag(String url, int loadingResId, int errorResId, boolean compositeImageRequired) {
        this.url = url;
        this.loadingResId = loadingResId;
        this.errorResId = errorResId;
        this.compositeImageRequired = compositeImageRequired;
    }

    public boolean getCompositeImageRequired() {
        return compositeImageRequired;
    }

    public void forceReload() {
        reload = true;
    }
}
