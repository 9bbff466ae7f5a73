/*
 * A feed item whose Data key Gson parses into a SongData with the song's details; getData returns
 * null when no Data key was present.
 */
package com.vallaria.api.pojo.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vallaria.api.pojo.item.data.SongData;

public class Song extends Item
{

    @SerializedName("Data")
    @Expose
    private SongData data = null;


    /**
     *
     * @return
     *     The data
     */
    public SongData getData() {
        return data;
    }

}
