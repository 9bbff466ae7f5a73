/*
 * Base for feed entries, holding the Image, Text and Index keys that Gson reads into every
 * subclass. It is abstract and package-private, so only concrete subclasses such as News and Song
 * are instantiated.
 */
package com.vallaria.api.pojo.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

abstract class Item
{

    @SerializedName("Image")
    @Expose
    private ImageDef imageDef;
    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("Index")
    @Expose
    private Integer index;

    /**
     *
     * @return
     *     The imageDef
     */
    public ImageDef getImageDef() {
        return imageDef;
    }



    /**
     *
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }


    /**
     *
     * @return
     *     The index
     */
    public Integer getIndex() {
        return index;
    }


}
