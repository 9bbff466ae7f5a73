/*
 * Specialises the base JSON list adapter only by choosing which drawables to show while an avatar
 * loads and when loading fails: the unisex avatar and its loading variant.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

public class VipJsonAdapter extends RecyclerJsonAdapter {

    public VipJsonAdapter(Context context, int layout, String[] params, int[] views, JsonNode json, Long itemTypeId, int templateId) {
        super(context, layout, params, views, json, itemTypeId, templateId);
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.avatar_unisex;
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_unisex_loading;
    }
}
