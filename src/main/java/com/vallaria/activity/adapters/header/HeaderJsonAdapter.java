/*
 * Presents a JSON node as a one-row list adapter for a header. Whatever the position asked for,
 * the row is the node's first element and its id is 0. A boolean resource, read once at
 * construction, decides whether header images are always composited or only when needed.
 * Subclasses supply the rest of the view binding.
 */
package com.vallaria.activity.adapters.header;

import android.content.Context;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.SimpleJsonAdapter;
import com.vallaria.images.ImageCompositer;

import org.codehaus.jackson.JsonNode;

public abstract class HeaderJsonAdapter extends SimpleJsonAdapter {

    private boolean forceCompositedHeaderImages;

    public HeaderJsonAdapter(Context context, int rowLayoutId, String[] uiFields, int[] uiIds, JsonNode node, long itemTypeId) {
        super(context, rowLayoutId, uiFields, uiIds, node, itemTypeId);
        // Read only here, so a later change to the resource value does not reach this adapter.
        forceCompositedHeaderImages = context.getResources().getBoolean(R.bool.force_composite_header_images);
    }

    @Override
    public JsonNode getItem(int position) {
        // Jackson's get(0) returns null when node is empty or is not an array.
        return node.get(0);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String getId(String idName) {
        // findValue searches the first item and all its descendants for a field named idName. When
        // no such field exists it returns null, and asText then throws NullPointerException.
        return getItem(0).findValue(idName).asText();
    }

    @Override
    protected int allowCompositeImages() {
        return forceCompositedHeaderImages ? ImageCompositer.ALWAYS : ImageCompositer.IF_NEEDED;
    }

}
