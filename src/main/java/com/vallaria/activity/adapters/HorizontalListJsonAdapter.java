/*
 * Pads the JSON array with null entries when it holds fewer items than one screen width of tiles,
 * then hands it to setJson. Example: 2 items on a screen 4 tiles wide gives 2 nulls. Arrays at or
 * above the width are left as they are. The array is cast to ArrayNode and padded in place.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.activity.adapters.base.NestedRecyclerJsonAdapter;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;

public class HorizontalListJsonAdapter extends NestedRecyclerJsonAdapter {

    public HorizontalListJsonAdapter(Context context, int layout, JsonNode json, Long itemTypeId,
                                     int templateId) {
        super(context, layout, itemTypeId, templateId);
        // if the ArrayNode doesn't fill the screen add some null items - alternative to cell span
        final int screenWidth = AdapterFactory.getScreenWidthInGridTiles(context, templateId);
        if (json.size() < screenWidth) {
            int cyclesRequired = screenWidth - json.size();
            ArrayNode arrayNode = (ArrayNode) json;
            for (int cycle = 0; cycle < cyclesRequired; cycle++) {
                arrayNode.add((JsonNode) null);
            }
            json = arrayNode;
        }
        setJson(json);
    }

}
