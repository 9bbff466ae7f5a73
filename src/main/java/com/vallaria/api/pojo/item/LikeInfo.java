/*
 * Carries the like state that Gson parses from a LikeInfo object; likedByYou reads false when the
 * key is missing.
 */
package com.vallaria.api.pojo.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeInfo
{

    @SerializedName("LikedByYou")
    @Expose
    private boolean likedByYou = false;
    @SerializedName("Info")
    @Expose
    private String info;


    public String getInfo() {
        return info;
    }


    public boolean getLikedByYou() {
        return likedByYou;
    }

}
