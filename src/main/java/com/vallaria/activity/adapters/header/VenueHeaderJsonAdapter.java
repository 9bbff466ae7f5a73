/*
 * Shows the one-row venue header in a recycler list. The section node and the row view go to a
 * venue helper, and the items node goes to the base adapter. Venue avatars are shown while an
 * image loads and when it fails.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;
import android.view.View;

import com.vallaria.R;
import com.vallaria.helpers.VenueHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class VenueHeaderJsonAdapter extends HeaderRecyclerJsonAdapter {

    private JsonNode section;
    private VenueHeaderHelper venueHeaderHelper;

    public VenueHeaderJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds,
                                 JsonNode section, JsonNode items, VenueHeaderHelper venueHeaderHelper, long itemTypeId, int templateId) {
        super(context, rowLayoutId, uiFields, uiIds, items, itemTypeId, templateId);
        this.section = section;
        this.venueHeaderHelper = venueHeaderHelper;
    }

    @Override
    protected void preSetView(View v, int position) {
        // This helper takes four arguments, with false and null after the view. Position is
        // unused.
        venueHeaderHelper.setChildren(section, v, false, null);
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
