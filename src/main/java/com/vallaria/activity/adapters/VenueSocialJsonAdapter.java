/*
 * Shows one row of social buttons for a venue. Each bind takes JSON item 0 and runs preSetView,
 * which enables the Facebook, Twitter and Web buttons from their JSON text, then attaches
 * listeners for that item. The row count is fixed at one, and getId reads any field from that same
 * item.
 */
package com.vallaria.activity.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;

import org.codehaus.jackson.JsonNode;

public class VenueSocialJsonAdapter extends RecyclerJsonAdapter {

    /**
     * These keys are looked up directly on the adapter's json in preSetView, so they must match
     * the venue JSON field names exactly, including case.
     */
    public final static String FACEBOOK = "Facebook";
    public final static String TWITTER = "Twitter";
    public final static String WEB = "Web";
    private int properties;
    private Resources res;

    public VenueSocialJsonAdapter(Context context, int layout, String[] params, int[] views, JsonNode json, long itemTypeId, int templateId) {
        super(context, layout, params, views, json, itemTypeId, templateId);
        this.res = context.getResources();
        this.setCount(1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
            // Position is ignored: every bind uses item 0 and listener index 0 because the adapter
            // only ever shows one row.
            JsonViewHolder jsonViewHolder = (JsonViewHolder) holder;
            JsonNode node = this.getItem(0);
            jsonViewHolder.currentItem = node;
            this.preSetView(holder.itemView, position);
            this.initListeners(0, jsonViewHolder);
    }

    @Override
    protected void preSetView(View v, int position) {
        ImageButton facebook = v.findViewById(R.id.venue_social_facebook);
        ImageButton twitter = v.findViewById(R.id.venue_social_twitter);
        ImageButton web = v.findViewById(R.id.venue_social_web);
        // A button is enabled only when its text is non-empty after trimming, so a value of "  "
        // leaves it disabled.
        facebook.setEnabled(this.items.get(FACEBOOK).asText().trim().length() > 0);
        twitter.setEnabled(this.items.get(TWITTER).asText().trim().length() > 0);
        web.setEnabled(this.items.get(WEB).asText().trim().length() > 0);
    }

    public void initButtonStates(int properties) {
        this.properties = properties;
    }

    @Override
    public JsonNode getItem(int position) {
        return this.items.get(0);
    }

    public String getId(final String param) {
        // findValue searches the whole tree under item 0 for the first field named param, not just
        // its top level.
        return getItem(0).findValue(param).asText();
    }

    @Override
    protected int getErrorImageResourceId() {
        return R.drawable.avatar_venue_large;
    }

    @Override
    protected int getLoadingImageResourceId() {
        return R.drawable.avatar_venue_loading_large;
    }

    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
