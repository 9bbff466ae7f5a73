/*
 * Shows the one-row play-history header in a recycler list. A play-history helper fills the row
 * view from the section node, and the items node goes to the base adapter. The same track avatar
 * style is used both while an image loads and when it fails.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;
import android.view.View;

import com.vallaria.R;
import com.vallaria.helpers.PlayHistoryHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class PlayHistoryHeaderJsonAdapter extends HeaderRecyclerJsonAdapter {

    private JsonNode section;
    private PlayHistoryHeaderHelper playHistoryHeaderHelper;

    public PlayHistoryHeaderJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds,
                                        JsonNode section, JsonNode items, PlayHistoryHeaderHelper playHistoryHeaderHelper, long itemTypeId, int templateId) {
        super(context, rowLayoutId, uiFields, uiIds, items, itemTypeId, templateId);
        this.section = section;
        this.playHistoryHeaderHelper = playHistoryHeaderHelper;
    }

    @Override
    protected void preSetView(View v, int position) {
        // The helper gets false as its third argument, where the jukebox header passes true.
        // Position is unused.
        playHistoryHeaderHelper.setChildren(section, v, false);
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
