/*
 * Reuses RecyclerJsonAdapter's binding unchanged for grid cells. Both the loading and the error
 * image come from getPlaceholderImageResourceId(false), so a failed image looks the same as one
 * still loading.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

public class GridItemJsonAdapter extends RecyclerJsonAdapter {

    public GridItemJsonAdapter(Context context, int layout, String[] from, int[] to,
                               JsonNode json, Long itemTypeId, int templateId) {
        super(context, layout, from, to, json, itemTypeId, templateId);
    }

    @Override
    protected int getLoadingImageResourceId() {
        return getPlaceholderImageResourceId(false);
    }

    @Override
    protected int getErrorImageResourceId() {
        return getPlaceholderImageResourceId(false);
    }

}
