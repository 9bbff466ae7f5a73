/*
 * Holds the Url and Id keys that Gson reads from a news item's Data object; both getters return
 * null for a missing key.
 */
package com.vallaria.api.pojo.item.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsData
{
    @SerializedName("Url")
    @Expose
    private String url;

    @SerializedName("Id")
    @Expose
    private Integer id;

    public String getUrl() {
        return url;
    }
    public Integer getId() {
        return id;
    }
}
