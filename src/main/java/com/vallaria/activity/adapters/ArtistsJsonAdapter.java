/*
 * Binds each JSON item of a RecyclerJsonAdapter to its cell field by field, and adds a trailing "
 * ..." to the Artist field when the item reports more than one song. onBindViewHolder, used for
 * recycler binding, and setView, used for a plain views array, run the same loop. Each index pairs
 * a key in from with a view; the value found under that key is formatted by generateFormattedText
 * and written by populateWidget. Both image resource ids are 0.
 */
package com.vallaria.activity.adapters;

import android.content.Context;
import android.view.View;

import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

/**
 * Appends an ellipsis to the artist text when the item has more than one song.
 */
public class ArtistsJsonAdapter extends RecyclerJsonAdapter {

    /**
     * Item type id and template id are passed unchanged to RecyclerJsonAdapter.
     */
    public ArtistsJsonAdapter(final Context context, final int layout, final String[] from, final int[] to, final JsonNode json,
                              final long itemTypeId, int templateId) {
        super(context, layout, from, to, json, itemTypeId, templateId);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
        JsonNode item = getItem(position);
        JsonViewHolder jsonViewHolder = ((JsonViewHolder) holder);
        // Stored on the holder before any view is filled. A null item is stored too, and then no
        // view or listener below is touched.
        jsonViewHolder.currentItem = item;
        preSetView(holder.itemView, position);
        if (item != null) {
            for (int index = 0; index < to.length; index++) {
                final View view = jsonViewHolder.views[index];
                if (view != null) {
                    final String type = from[index];
                    final JsonNode node = getItem(position);
                    if (node != null) {
                        boolean isMultipleArtist = false;
                        if (type.equals("Artist")) {
                            // Example: NumSongs 3 gives "Name ..."; NumSongs 1 or 0 leaves the
                            // formatted text as it is. The count is read only for the Artist key.
                            isMultipleArtist = node.get("NumSongs").asInt() > 1;
                        }
                        // findValue searches this node and its descendants and returns the first
                        // match. A missing key yields an empty string, so a recycled view is
                        // cleared instead of keeping the previous row's value.
                        final JsonNode inner = node.findValue(type);
                        String valueToSet;
                        if (inner == null) {
                            valueToSet = "";
                        } else {
                            valueToSet = generateFormattedText(index, type, inner);
                            if (isMultipleArtist) {
                                valueToSet = valueToSet + " ...";
                            }
                        }
                        populateWidget(position, view, valueToSet);
                    }
                }
            }
            // Listeners are set up only after every view has been filled, and only for a non-null
            // item.
            initListeners(position, jsonViewHolder);
        }

    }

    /**
     * Same per-field logic as onBindViewHolder, for callers holding a views array and root view
     * rather than a holder. No listeners are set up here.
     */
    protected void setView(int position, View[] views, View rootView) {
        preSetView(rootView, position);
        for (int index = 0; index < to.length; index++) {
            final View v = views[index];
            if (v != null) {
                final String type = from[index];
                final JsonNode node = getItem(position);
                if (node != null) {
                    boolean isMultipleArtist = false;
                    if (type.equals("Artist")) {
                        isMultipleArtist = node.get("NumSongs").asInt() > 1;
                    }
                    final JsonNode inner = node.findValue(type);
                    String valueToSet;
                    if (inner == null) {
                        valueToSet = "";
                    } else {
                        valueToSet = generateFormattedText(index, type, inner);
                        if (isMultipleArtist) {
                            valueToSet = valueToSet + " ...";
                        }
                    }
                    populateWidget(position, v, valueToSet);
                }
            }
        }
    }

    @Override
    protected int getLoadingImageResourceId() {
        return 0;
    }

    @Override
    protected int getErrorImageResourceId() {
        return 0;
    }
}
