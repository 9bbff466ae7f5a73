/*
 * Shows the one-row profile header in a recycler list. A profile helper fills the row view from
 * the section node, while the items node feeds field binding in the base adapter.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;
import android.view.View;

import com.vallaria.R;
import com.vallaria.helpers.ProfileHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class ProfileHeaderJsonAdapter extends HeaderRecyclerJsonAdapter {

    private JsonNode section;
    private ProfileHeaderHelper profileHeaderHelper;

    public ProfileHeaderJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds,
                                 JsonNode section, JsonNode items, ProfileHeaderHelper profileHeaderHelper, long itemTypeId, int templateId) {
        super(context, rowLayoutId, uiFields, uiIds, items, itemTypeId, templateId);
        this.section = section;
        this.profileHeaderHelper = profileHeaderHelper;
    }

    @Override
    protected void preSetView(View v, int position) {
        // Position is ignored. The helper reads the section node with false as its flag.
        profileHeaderHelper.setChildren(section, v, false);
    }

    @Override
    protected int getErrorImageResourceId() {
        // Error and loading both return the same unisex loading avatar, so an image that failed
        // looks the same as one still loading.
        return R.drawable.avatar_unisex_loading_large;
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_unisex_loading_large;
    }

}
