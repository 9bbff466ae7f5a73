/*
 * Shows a one-row header in a recycler list for the change-mood screen. A change-mood helper fills
 * the row view from the section node, and the items node goes to the base adapter for field
 * binding. Venue drawables are shown while an image loads and when it fails.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;
import android.view.View;

import com.vallaria.R;
import com.vallaria.helpers.ChangeMoodHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class ChangeMoodHeaderJsonAdapter extends HeaderRecyclerJsonAdapter {

    private JsonNode section;
    private ChangeMoodHeaderHelper changeMoodHeaderHelper;

    public ChangeMoodHeaderJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds,
                                     JsonNode section, JsonNode items, ChangeMoodHeaderHelper changeMoodHeaderHelper, long itemTypeId, int templateId) {
        super(context, rowLayoutId, uiFields, uiIds, items, itemTypeId, templateId);
        this.section = section;
        this.changeMoodHeaderHelper = changeMoodHeaderHelper;
    }

    @Override
    protected void preSetView(View v, int position) {
        // Position is ignored because there is only one row. The helper reads the shared section
        // node, not the row item, and gets null as its third argument.
        changeMoodHeaderHelper.setChildren(section, v, null);
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.avatar_venue_large;
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_venue_loading_large;
    }
}
