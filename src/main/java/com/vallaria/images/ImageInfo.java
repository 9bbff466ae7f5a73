/*
 * Describes one server image read from a JSON node and turns it into download URLs for named size
 * buckets. setInfo fills the uri, the item type, the cache size and a resolutions bitmask in which
 * each preset in imagePresets owns one bit. buildImageUrl picks a directory from the item type and
 * puts the requested bucket name into it. closestBucketSupported and
 * updateResolutionFromDimensions walk the presets from widest to narrowest and compare each
 * preset's bit or width with the stored state. The object moves between Android components as a
 * Parcelable, and its presets are rebuilt on arrival rather than written to the parcel.
 */
package com.vallaria.images;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.vallaria.constants.ItemTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;

public class ImageInfo implements Parcelable {

   /**
    * Keys for imagePresets; each key equals its preset's width. The TreeMap sorts them in
    * ascending order, so key 0 (the original image) comes first and the widest preset comes last.
    */
   private static int IMG_PRESET_ORIGINAL = 0;
   private static int IMG_PRESET_SMALL = 80;
   private static int IMG_PRESET_120 = 120;
   private static int IMG_PRESET_LARGE = 130;
   private static int IMG_PRESET_160 = 160;
   private static int IMG_PRESET_195 = 195;
   private static int IMG_PRESET_250 = 250;
   private static int IMG_PRESET_260 = 260;
   private static int IMG_PRESET_400 = 400;
   private static int IMG_PRESET_480 = 480;
   private static int IMG_PRESET_640 = 640;

   /**
    * Bucket names; each one is both a URL path segment and the prefix that the bucket lookups
    * match.
    */
   public static String IMG_PREFIX_ORIGINAL = "hires";
   public static String IMG_PREFIX_SMALL = "small";
   public static String IMG_PREFIX_120 = "120x120";
   public static String IMG_PREFIX_LARGE = "large";
   public static String IMG_PREFIX_160 = "160x160";
   public static String IMG_PREFIX_195 = "195x195";
   public static String IMG_PREFIX_250 = "250x250";
   public static String IMG_PREFIX_260 = "260x260";
   public static String IMG_PREFIX_400 = "400x400";
   public static String IMG_PREFIX_480 = "480x480";
   public static String IMG_PREFIX_640 = "640x640";


   /**
    * Base imagedir names for the different item types
    */
   private static String IMGBASE_SONGIMAGE_DIR = "songcovers";
   private static String IMGBASE_ALBUMIMAGE_DIR = "albumcovers";
   private static String IMGBASE_VENUEIMAGE_DIR = "venues";
   private static String IMGBASE_USERAVATAR_DIR = "useravatars";
   private static String IMGBASE_VENUEPROMOTION_DIR = "promotions";
   private static String IMGBASE_JUKEBOX_DIR = "jukeboxes";
   private static String IMGBASE_NEWSIMAGE_DIR = "newsimages";
   private static String IMGBASE_GENREIMAGE_DIR = "genres";
   private static String IMGBASE_PRODUCTIMAGE_DIR = "products";
   private static String IMGBASE_ACTIONIMAGE_DIR = "actions";
   private static String IMGBASE_PROMOTIONIMAGE_DIR = "promotions";
   private static String IMGBASE_RESOURCEIMAGE_DIR = "resources";

   /**
    * Placeholder found in every base pattern; buildImageUrl swaps it for the bucket name, so the
    * song pattern becomes songcovers/250x250/, for example.
    */
   private static String IMG_SIZEPREFIX = "%sizeprefix%";

   private static String IMGBASE_USERAVATAR_BASE = IMGBASE_USERAVATAR_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_VENUEIMAGE_BASE = IMGBASE_VENUEIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_ALBUMIMAGE_BASE = IMGBASE_ALBUMIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_SONGIMAGE_BASE = IMGBASE_SONGIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_NEWSIMAGE_BASE = IMGBASE_NEWSIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_VENUEPROMOTION_BASE = IMGBASE_VENUEPROMOTION_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_JUKEBOX_BASE = IMGBASE_JUKEBOX_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_GENREIMAGE_BASE = IMGBASE_GENREIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_PRODUCTIMAGE_BASE = IMGBASE_PRODUCTIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_ACTIONIMAGE_BASE = IMGBASE_ACTIONIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_PROMOTIONIMAGE_BASE = IMGBASE_PROMOTIONIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";
   private static String IMGBASE_RESOURCEIMAGE_BASE = IMGBASE_RESOURCEIMAGE_DIR + "/" + IMG_SIZEPREFIX + "/";


   private static final String HOST = "media.example";
   private static final String SCHEME = "https";
   /**
    * A system property can override the media root; otherwise SCHEME and HOST are joined with ://.
    * The root has no trailing slash because buildImageUrl adds one.
    */
   private static final String MEDIA_URL = System.getProperty("vallaria.media.url", SCHEME + "://" + HOST);
   private static final String IMAGE_CACHE = "imagecache";

   private long itemTypeId = 0;
   /**
    * Bitmask of the buckets this image exists in, with one ImagePreset.resolution bit per bucket.
    */
   private int resolutions = 0;
   /**
    * Sent as the imagecache query value, so a different size produces a different URL.
    */
   private int size = 0;
   private String uri;
   private boolean isValid = false;
   /**
    * Built for each instance by initPresets and never written to a parcel.
    */
   Map<Integer, ImagePreset> imagePresets = new TreeMap<Integer, ImagePreset>();

   public ImageInfo() {
      initPresets();
   }

   public ImageInfo(JsonNode imgInfoNode) {
      initPresets();
      this.setInfo(imgInfoNode);
   }

   /**
    * The resolution bits are distinct powers of two (1 to 64, 128 for the original, then 256, 1024
    * and 4096), so they OR together without overlap. Calling this again overwrites the same keys
    * instead of adding entries.
    */
   public void initPresets() {
      imagePresets.put(IMG_PRESET_ORIGINAL, new ImagePreset(128, 0, 0, 0, IMG_PREFIX_ORIGINAL, 100, true, 0));
      imagePresets.put(IMG_PRESET_SMALL, new ImagePreset(1, -1, 80, 80, IMG_PREFIX_SMALL, 70, true, 0));
      imagePresets.put(IMG_PRESET_120, new ImagePreset(2, -1, 120, 120, IMG_PREFIX_120, 70, true, 0));
      imagePresets.put(IMG_PRESET_LARGE, new ImagePreset(4, -1, 130, 130, IMG_PREFIX_LARGE, 70, true, 0));
      imagePresets.put(IMG_PRESET_160, new ImagePreset(8, -1, 160, 160, IMG_PREFIX_160, 70, true, 0));
      imagePresets.put(IMG_PRESET_195, new ImagePreset(16, -1, 195, 195, IMG_PREFIX_195, 70, true, 0));
      imagePresets.put(IMG_PRESET_250, new ImagePreset(32, -1, 250, 250, IMG_PREFIX_250, 70, true, 0));
      imagePresets.put(IMG_PRESET_260, new ImagePreset(64, -1, 260, 260, IMG_PREFIX_260, 70, true, 0));
      imagePresets.put(IMG_PRESET_400, new ImagePreset(256, 90, 400, 400, IMG_PREFIX_400, 60, true, 0));
      imagePresets.put(IMG_PRESET_480, new ImagePreset(1024, 90, 480, 480, IMG_PREFIX_480, 60, true, 0));
      imagePresets.put(IMG_PRESET_640, new ImagePreset(4096, 90, 640, 640, IMG_PREFIX_640, 60, true, 0));
   }

   public void setInfo(JsonNode imgInfoNode) {
      // Every field is reset first, so a null node or a missing key leaves the object invalid with
      // an empty uri instead of stale values.
      isValid = false;
      uri = "";
      itemTypeId = 0;
      resolutions = 0;
      size = 0;
      if (imgInfoNode != null) {
         // Jackson's findPath returns a missing node instead of null, so an absent Image element
         // still reaches the has checks and is logged as invalid.
         JsonNode imageNode = imgInfoNode.findPath("Image");
         if (imageNode != null) {
            // All four fields must be present; if any one is missing, the image is marked invalid.
            if (imageNode.has("Uri") && imageNode.has("ItemTypeId") && imageNode.has("Size") && imageNode.has("Resolutions")) {
               uri = imageNode.findValue("Uri").asText();
               itemTypeId = imageNode.findValue("ItemTypeId").asLong();
               size = imageNode.findValue("Size").asInt();
               resolutions = imageNode.findValue("Resolutions").asInt();
               isValid = true;
            } else {
               Log.d("ImageInfo", "Invalid image structure: " + imageNode.toString());
            }
         }
      }
   }

   public long getItemTypeId() {
      return itemTypeId;
   }

   public void setUri(String uri) {
      this.uri = uri;
   }

   public void setResolutions(int resolutions) {
      this.resolutions = resolutions;
   }

   public boolean isValid() {
      return isValid;
   }

   /**
    * Builds MEDIA_URL/base/uri?imagecache=size. Example: a song with uri a.jpg, size 3 and imgSize
    * 250x250 gives MEDIA_URL/songcovers/250x250/a.jpg?imagecache=3. An invalid object returns an
    * empty string.
    */
   public String buildImageUrl(String imgSize) {
      String url = "";

      if (isValid) {
         String baseStr = "";
         // An unmatched type leaves baseStr empty, so the uri follows the host directly.
         if (itemTypeId == ItemTypes.SONG_ITEM)            baseStr = IMGBASE_SONGIMAGE_BASE;
         else if (itemTypeId == ItemTypes.ALBUM_ITEM)      baseStr = IMGBASE_ALBUMIMAGE_BASE;
         else if (itemTypeId == ItemTypes.VENUE_ITEM)      baseStr = IMGBASE_VENUEIMAGE_BASE;
         else if (itemTypeId == ItemTypes.PERSON_ITEM)     baseStr = IMGBASE_USERAVATAR_BASE;
         else if (itemTypeId == ItemTypes.EVENT_ITEM)      baseStr = IMGBASE_VENUEPROMOTION_BASE;
         else if (itemTypeId == ItemTypes.JUKEBOX_ITEM)    baseStr = IMGBASE_JUKEBOX_BASE;
         else if (itemTypeId == ItemTypes.NEWS_ITEM)       baseStr = IMGBASE_NEWSIMAGE_BASE;
         else if (itemTypeId == ItemTypes.GENRE_ITEM)      baseStr = IMGBASE_GENREIMAGE_BASE;
         else if (itemTypeId == ItemTypes.PRODUCT_ITEM)    baseStr = IMGBASE_PRODUCTIMAGE_BASE;
         else if (itemTypeId == ItemTypes.ACTION_ITEM)     baseStr = IMGBASE_ACTIONIMAGE_BASE;
         else if (itemTypeId == ItemTypes.PROMOTION_ITEM)  baseStr = IMGBASE_PROMOTIONIMAGE_BASE;
         else if (itemTypeId == ItemTypes.RESOURCE_ITEM)   baseStr = IMGBASE_RESOURCEIMAGE_BASE;

         // Replace the prefix in our base string pattern with desired size
         baseStr = baseStr.replace(IMG_SIZEPREFIX, imgSize);


         // Add scheme and host
         url = MEDIA_URL + "/" + baseStr;

         // Append the uri
         url += uri;

         // Append the imagecache parameter with our current size value
         url += "?" + IMAGE_CACHE + "=" + size;
      }
      return (url);
   }

   /**
    * Returns the dimension of the image from the resolution bucket
    *
    * @param prefix: Text name of resolution bucket.
    * @return dimension of bucket
    */
   public int getDimensionFromBucket(String prefix) {
      // Scans presets in ascending key order and matches the name case-sensitively, unlike the
      // lookups below. The hires bucket returns its width of 0, the same value an unknown name
      // gets.
      for (Map.Entry<Integer, ImagePreset> entry : imagePresets.entrySet()) {
         ImagePreset preset = entry.getValue();
         if (preset.prefix.equals(prefix))
            return preset.width;
      }
      return 0;
   }

   /**
    * Walks presets from widest to narrowest and, once the requested name has matched, returns the
    * first bucket whose bit is set in resolutions. Example: resolutions 41 (small, 160x160,
    * 250x250) with a request for 400x400 skips 400x400 and 260x260 as unset and returns 250x250.
    * Unknown names give an empty string.
    */
   public String closestBucketSupported(String prefix) {
      List<Integer> keys = new ArrayList(imagePresets.keySet());
      int index = keys.size() - 1;

      boolean prefixFound = false;

      while (index >= 0) {
         ImagePreset preset = imagePresets.get(keys.get(index));
         if (!prefixFound && preset.prefix.equalsIgnoreCase(prefix))
            prefixFound = true;

         // hires is never returned; as key 0 it is visited last, so a request for hires, or a
         // request that finds no set bit below it, ends with an empty string.
         if (prefixFound && !preset.prefix.equalsIgnoreCase("hires")) {
            // Tests only this preset's single bit, so other bits in the mask don't affect the
            // match.
            if ((resolutions & preset.resolution) == preset.resolution)
               return (preset.prefix);
         }
         index--;
      }

      return ("");
   }

   /**
    * True only when the requested bucket's own bit is set, because that bucket is the first one
    * tested after its name matches. The comparison ignores case.
    */
   public boolean imageBucketAvailable(String bucket) {
      return (closestBucketSupported(bucket).equalsIgnoreCase(bucket));
   }

   /**
    * Update the resolutions for the current image object to match the given width.
    *
    * @param width - width in pixels of image
    */
   public void updateResolutionFromDimensions(int width) {
      // Sets the bit of every non-hires preset no wider than width and replaces the old mask.
      // Example: width 200 covers 80 through 195, giving 1|2|4|8|16 = 31; any width under 80 gives
      // 0.
      int localResolution = 0;

      List<Integer> keys = new ArrayList(imagePresets.keySet());
      int index = keys.size() - 1;

      while (index >= 0) {
         ImagePreset preset = imagePresets.get(keys.get(index));
         if (!preset.prefix.equalsIgnoreCase("hires")) {
            if (width >= preset.width) {
               localResolution |= preset.resolution;
            }
         }
         index--;
      }
      resolutions = localResolution;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The write order must match the reads in the private constructor: uri, item type,
      // resolutions, size, then validity as 0 or 1.
      dest.writeString(uri);
      dest.writeLong(itemTypeId);
      dest.writeInt(resolutions);
      dest.writeInt(size);
      dest.writeInt(isValid ? 1 : 0);
   }

   /**
    * Required by the Parcelable contract; createFromParcel hands the parcel to the private
    * constructor.
    */
   public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
      @Override
      public ImageInfo createFromParcel(Parcel source) {
         return new ImageInfo(source);
      }

      @Override
      public ImageInfo[] newArray(int size) {
         return new ImageInfo[size];
      }
   };


   // private c'tor for CREATOR
   private ImageInfo(Parcel p) {
      // Presets are not in the parcel, so they are rebuilt before the fields are read back.
      initPresets();
      uri = p.readString();
      itemTypeId = p.readLong();
      resolutions = p.readInt();
      size = p.readInt();
      isValid = (p.readInt() == 1);
   }
}
