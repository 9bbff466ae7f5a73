/*
 * Reuses RecyclerJsonAdapter's binding unchanged and only chooses the drawables for item images:
 * the track loading avatar while an image loads, and the track avatar when loading fails.
 * Constructor arguments pass straight through.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

public class JukeboxJsonAdapter extends RecyclerJsonAdapter {

    public JukeboxJsonAdapter(Context context, int layout, String[] from, int[] to, JsonNode json, long itemTypeId,
                              int templateId) {
        super(context, layout, from, to, json, itemTypeId, templateId);
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_track_loading;
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.avatar_track;
    }

}
