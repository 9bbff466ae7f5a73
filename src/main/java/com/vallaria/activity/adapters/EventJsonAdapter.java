/*
 * Reuses RecyclerJsonAdapter's binding unchanged and only chooses the drawables for item images:
 * the event loading avatar while an image loads, and the default venue web image when loading
 * fails. Constructor arguments pass straight through.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

public class EventJsonAdapter extends RecyclerJsonAdapter {

    public EventJsonAdapter(Context context, int layout, String[] from, int[] to, JsonNode json, Long itemTypeId,
                            int templateId) {
        super(context, layout, from, to, json, itemTypeId, templateId);
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_event_loading;
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.venue_web_default;
    }

}
