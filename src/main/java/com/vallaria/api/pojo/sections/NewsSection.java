/*
 * A section whose Items array Gson parses into News objects; the section-level keys come from the
 * Section base.
 */
package com.vallaria.api.pojo.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vallaria.api.pojo.item.News;

import java.util.List;

public class NewsSection extends Section
{

    @SerializedName("Items")
    @Expose
    List<News> items;

    public List<News> getItems() {
        return items;
    }
}
