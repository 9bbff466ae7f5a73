/*
 * Holds an image description that Gson fills from a JSON object with the keys Uri, Size,
 * ItemTypeId and Resolutions. The getters return the raw values, which are null for any key that
 * was absent, because every field is a boxed type or a String.
 */
package com.vallaria.api.pojo.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageDef
{
    @SerializedName("Uri")
    @Expose
    private String    uri;
    @SerializedName("Size")
    @Expose
    private Integer   size;
    @SerializedName("ItemTypeId")
    @Expose
    private Integer   itemTypeId;
    @SerializedName("Resolutions")
    @Expose
    private Integer   resolutions;

    /**
     *
     * @return
     *     The uri
     */
    public String getUri()
    {
        return uri;
    }

    /**
     *
     * @return
     *     The size
     */
    public Integer getSize()
    {
        return size;
    }

    /**
     *
     * @return
     *     The itemTypeId
     */
    public Integer getItemTypeId()
    {
        return itemTypeId;
    }

    /**
     *
     * @return
     *     The resolutions
     */
    public Integer getResolutions()
    {
        return resolutions;
    }
}
