/*
 * A section whose Items array Gson parses into Song objects; the shared section keys come from
 * Section.
 */
package com.vallaria.api.pojo.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vallaria.api.pojo.item.Song;

import java.util.List;

public class SongSection extends Section
{

    @SerializedName("Items")
    @Expose
    List<Song> items;

    public List<Song> getItems() {
        return items;
    }
}
