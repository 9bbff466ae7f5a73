/*
 * Reuses RecyclerJsonAdapter's binding unchanged and only chooses the drawables for item images:
 * the venue loading avatar while an image loads, and the venue avatar when loading fails.
 * Constructor arguments pass straight through.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

public class AwardJsonAdapter extends RecyclerJsonAdapter {

    public AwardJsonAdapter(Context context, int layout, String[] from, int[] to, JsonNode json, Long itemTypeId,
                            int templateId) {
        super(context, layout, from, to, json, itemTypeId, templateId);
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_venue_loading;
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.avatar_venue;
    }

}
