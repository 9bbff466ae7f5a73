// Small replacement for the novoda image loader's ImageTagFactory: the served imageloader-core (1.6.1) lacks the members this app calls.
package com.novoda.imageloader.core.model;

import android.content.Context;

import com.vallaria.images.ImageInfo;

public class ImageTagFactory {
    private final int loadingResId;
    private int errorResId;

    public ImageTagFactory(int loadingResId, int errorResId) {
        this.loadingResId = loadingResId;
        this.errorResId = errorResId;
    }

    /** The error image is the loading image until setErrorImageId is called. */
    public static ImageTagFactory getInstance(Context context, int loadingResId) {
        return new ImageTagFactory(loadingResId, loadingResId);
    }

    public void setErrorImageId(int errorResId) {
        this.errorResId = errorResId;
    }

    /**
     * The URL uses the largest bucket the image has at or below the given one (the given one when
     * it has none). compositeReason is ImageCompositer's NEVER (0), IF_NEEDED (1) or ALWAYS (2):
     * any but NEVER asks for a composite, and the compositer decides whether one is needed.
     */
    public ImageTag build(ImageInfo info, String bucket, int compositeReason) {
        String supported = info.closestBucketSupported(bucket);
        String url = info.buildImageUrl(supported.isEmpty() ? bucket : supported);
        return new ImageTag(url, loadingResId, errorResId, compositeReason != 0);
    }
}
