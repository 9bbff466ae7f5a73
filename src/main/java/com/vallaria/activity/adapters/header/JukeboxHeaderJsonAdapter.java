/*
 * Shows the one-row jukebox header in a recycler list. A jukebox helper fills the row view from
 * the section node, passing true as its flag. The items node feeds the base adapter's field
 * binding. Track avatars are shown while an image loads and when it fails.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;
import android.view.View;

import com.vallaria.R;
import com.vallaria.helpers.JukeboxHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class JukeboxHeaderJsonAdapter extends HeaderRecyclerJsonAdapter {
    private JsonNode section;
    private JukeboxHeaderHelper jukeboxHeaderHelper;

    public JukeboxHeaderJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds,
                                    JsonNode section, JsonNode items, JukeboxHeaderHelper jukeboxHeaderHelper, long itemTypeId, int templateId) {
        super(context, rowLayoutId, uiFields, uiIds, items, itemTypeId, templateId);
        this.section = section;
        this.jukeboxHeaderHelper = jukeboxHeaderHelper;
    }

    @Override
    protected void preSetView(View v, int position) {
        // Position is unused because the header has a single row. The helper is given the whole
        // section node, not the row item.
        jukeboxHeaderHelper.setChildren(section, v, true);
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.avatar_track_large;
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_track_loading_large;
    }

}
