/*
 * The recycler counterpart of the list header adapter. It reports exactly one item, which is
 * always the first element of items, with id 0 for any position. The composite-image policy comes
 * from a boolean resource read in the constructor. The concrete header adapters extend this class
 * to add their own helpers and placeholder drawables.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.images.ImageCompositer;

import org.codehaus.jackson.JsonNode;

public abstract class HeaderRecyclerJsonAdapter extends RecyclerJsonAdapter {

    private boolean forceCompositedHeaderImages;

    public HeaderRecyclerJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds, JsonNode node, long itemTypeId, int templateId) {
        super(context, rowLayoutId, uiFields, uiIds, node, itemTypeId, templateId);
        forceCompositedHeaderImages = context.getResources().getBoolean(R.bool.force_composite_header_images);
    }

    @Override
    public JsonNode getItem(int position) {
        // Position is ignored. Jackson returns null here when items is empty or not an array.
        return items.get(0);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String getId(String idName) {
        // findValue looks anywhere inside the first item. If nested objects repeat the field name,
        // the first match in its traversal wins.
        return getItem(0).findValue(idName).asText();
    }

    @Override
    protected int allowCompositeImages() {
        // The flag is fixed when the adapter is built.
        return forceCompositedHeaderImages ? ImageCompositer.ALWAYS : ImageCompositer.IF_NEEDED;
    }

}
