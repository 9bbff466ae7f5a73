/*
 * Plain holder for one size preset; ImageInfo keys these by width and reads the resolution bit,
 * the width and the prefix to resolve buckets.
 */
package com.vallaria.images;

class ImagePreset {

   public int resolution;
   public int scaleUp;
   public int width;
   public int height;
   public String prefix;
   public int quality;
   public boolean publicPreset;
   public int size;

   ImagePreset(int resolution, int scaleUp, int width, int height, String prefix, int quality, boolean publicPreset, int size) {
      this.resolution = resolution;
      this.scaleUp = scaleUp;
      this.width = width;
      this.height = height;
      this.prefix = prefix;
      this.quality = quality;
      this.publicPreset = publicPreset;
      this.size = size;
   }
}
