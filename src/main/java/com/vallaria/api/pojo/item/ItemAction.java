/*
 * Maps one entry of a song's Actions array, with Gson binding the Id, ItemId, ItemTypeId, Value
 * and Url keys to fields through the names given in @SerializedName. Each getter returns null when
 * its key was missing from the JSON.
 */
package com.vallaria.api.pojo.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemAction
{
    @SerializedName("Id")
    @Expose
    private Integer id;
    /**
     * Unlike id, this is held as a string, so callers compare it as text.
     */
    @SerializedName("ItemId")
    @Expose
    private String itemId;
    @SerializedName("ItemTypeId")
    @Expose
    private Integer itemTypeId;
    @SerializedName("Value")
    @Expose
    private String value;
    @SerializedName("Url")
    @Expose
    private String url;


    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }


    /**
     *
     * @return
     * The itemId
     */
    public String getItemId() {
        return itemId;
    }


    /**
     *
     * @return
     * The itemTypeId
     */
    public Integer getItemTypeId() {
        return itemTypeId;
    }


    /**
     *
     * @return
     * The value
     */
    public String getValue() {
        return value;
    }


    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }


}
