/*
 * Holds the per-song details that Gson reads from a song item's Data object: ids, title, artist,
 * the Share string, a list of ItemAction entries and a LikeInfo. The getters return the stored
 * references themselves, so callers see and share the same actions list and LikeInfo object.
 */
package com.vallaria.api.pojo.item.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vallaria.api.pojo.item.ItemAction;
import com.vallaria.api.pojo.item.LikeInfo;

import java.util.List;

public class SongData
{

    @SerializedName("Artist")
    @Expose
    private String artist;
    @SerializedName("Share")
    @Expose
    private String share;
    /**
     * Stays null, not empty, when the JSON has no Actions key, so callers must check it before
     * iterating.
     */
    @SerializedName("Actions")
    @Expose
    private List<ItemAction> actions = null;
    @SerializedName("SongId")
    @Expose
    private String songId;
    /**
     * Also null when LikeInfo is absent, so check it before reading likedByYou.
     */
    @SerializedName("LikeInfo")
    @Expose
    private LikeInfo likeInfo = null;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("SpotifyId")
    @Expose
    private String spotifyId;

    public String getSongId() {
        return songId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }


    /**
     *
     * @return
     *     The share
     */
    public String getShare() {
        return share;
    }



    /**
     *
     * @return
     *     The spotifyId
     */
    public String getSpotifyId() {
        return spotifyId;
    }


    public List<ItemAction> getActions() {
        return actions;
    }

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

}
