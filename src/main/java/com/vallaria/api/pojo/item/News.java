/*
 * A feed item whose Data key Gson parses into a NewsData; getData returns null when that key is
 * absent.
 */
package com.vallaria.api.pojo.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vallaria.api.pojo.item.data.NewsData;

public class News extends Item
{

    @SerializedName("Data")
    @Expose
    private NewsData data = null;

    /**
     *
     * @return
     *     The data
     */
    public NewsData getData() {
        return data;
    }

}
