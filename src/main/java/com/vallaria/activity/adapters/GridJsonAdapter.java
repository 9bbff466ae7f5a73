/*
 * Pads the JSON array with null entries so that the item count becomes a whole number of rows of
 * tiles, then hands it to setJson. Example: 7 items with 3 tiles per row gives ceil(7/3) = 3 rows,
 * 9 slots, and 2 nulls added. A count that is already a multiple is left unchanged. The cast
 * requires an ArrayNode, and the caller's array is padded in place.
 */
package com.vallaria.activity.adapters;

import android.content.Context;

import com.vallaria.activity.adapters.base.NestedRecyclerJsonAdapter;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;

public class GridJsonAdapter extends NestedRecyclerJsonAdapter {

    public GridJsonAdapter(Context context, int layout, JsonNode json, Long itemTypeId, int templateId) {
        super(context, layout, itemTypeId, templateId);
        final int screenWidth = AdapterFactory.getScreenWidthInGridTiles(context, templateId);
        if (json.size() % screenWidth > 0) {
            double requiredRows = Math.ceil((double) json.size() / screenWidth);                     // number of lines required to display current number of items
            int requiredSlots = (int) requiredRows * screenWidth;                            // filling last line
            int cyclesRequired = requiredSlots - json.size();
            ArrayNode arrayNode = (ArrayNode) json;
            for (int cycle = 0; cycle < cyclesRequired; cycle++) {
                arrayNode.add((JsonNode) null);
            }
            json = arrayNode;
        }
        // Called only after padding, so the adapter sees the padded count from the start.
        setJson(json);
    }

}
