package com.vallaria.images;

import com.novoda.imageloader.core.model.ImageTagFactory;

/**
 * Builds the image loader's tag factory for one bucket size, with the drawables shown while an
 * image loads and when it fails. The bucket itself is chosen again for each tag, from what the
 * image offers.
 */
public class ImageTagFactoryBuilder {

   public ImageTagFactory build(String bucket, int loadingResId, int errorResId) {
      return new ImageTagFactory(loadingResId, errorResId);
   }
}
