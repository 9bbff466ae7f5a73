/*
 * Shows exactly one row, which holds an inner RecyclerView fed with the adapter's whole JSON. On
 * the first bind, the holder asks AdapterFactory for a child adapter and passes it this adapter's
 * listener. Later binds only hand the new JSON to that child through setJson. Calling setJson here
 * stores the tree and refreshes, which re-binds the row and so pushes the data down.
 */
package com.vallaria.activity.adapters.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.factory.AdapterFactory;

import org.codehaus.jackson.JsonNode;

public abstract class NestedRecyclerJsonAdapter extends RecyclerAdapter {

    protected JsonNode items;
    /**
     * Kept apart from the inherited listener field of the same name; only this one is passed to
     * the child adapter.
     */
    private RecyclerAdapterOnClickListener listener;
    private final int templateId;

    public NestedRecyclerJsonAdapter(Context context, int layout, Long itemTypeId, int templateId) {
        super(context, layout, itemTypeId, templateId);
        this.templateId = templateId;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new NestedJsonViewHolder(view);
    }

    private static final class NestedJsonViewHolder extends ViewHolder {

        private RecyclerView nestedRecyclerView;
        private JsonNode nestedItems;
        RecyclerJsonAdapter nestedAdapter;

        private NestedJsonViewHolder(View itemView) {
            super(itemView);
            if (nestedRecyclerView == null) {
                // The row layout must contain a RecyclerView with the id android.R.id.list, since
                // the lookup result is used straight away.
                this.nestedRecyclerView = itemView.findViewById(android.R.id.list);
                nestedRecyclerView.setHasFixedSize(true);
                // The cast assumes any layout manager set in XML is a LinearLayoutManager; if none
                // is set, prefetch tuning is skipped.
                LinearLayoutManager llm = (LinearLayoutManager) this.nestedRecyclerView.getLayoutManager();
                if(llm != null) {
                    llm.setItemPrefetchEnabled(true);
                    llm.setInitialPrefetchItemCount(4);
                }
            }
        }

        /**
         * The child adapter is built once per holder, so the listener and equalizeHeight values
         * apply only at creation. If the factory returns null, nothing is attached and the next
         * bind tries again.
         */
        private void onBindView(long itemTypeId, int templateId, RecyclerAdapterOnClickListener listener, boolean equalizeHeight){
            if(nestedAdapter == null) {
                nestedAdapter = (RecyclerJsonAdapter) AdapterFactory.getNestedChildRecyclerAdapter((Activity) itemView.getContext(), nestedItems, itemTypeId, templateId);
                if (nestedAdapter != null) {
                    nestedAdapter.forceMatchParent(equalizeHeight);
                    nestedAdapter.setOnClickListener(listener);
                    this.nestedRecyclerView.setAdapter(this.nestedAdapter);
                }
            } else {
                this.nestedAdapter.setJson(nestedItems);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
            NestedJsonViewHolder nestedHolder = (NestedJsonViewHolder) holder;
            // The whole tree is passed rather than items.get(position), because the single row
            // shows every item through the child list.
            nestedHolder.nestedItems = items;
            nestedHolder.onBindView(itemTypeId, templateId, listener, false);
    }

    public JsonNode getItem(int position) {
        // With Jackson's JsonNode, get returns null when the index is out of range or the node is
        // not an array, so getValue would then fail on findValue.
        return items.get(position);
    }

    public String getValue(int position, String param){
        return this.getItem(position).findValue(param).asText();
    }

    /**
     * Replaces the adapter's json and refreshes the list
     * @param items json to update
     */
    public void setJson(JsonNode items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void setOnClickListener(RecyclerAdapterOnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void setOnClickListener(RecyclerAdapterOnClickListener listener, int... id){
        this.listener = listener;
        this.idsForListener = id;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemCount() {
        // Always one row whatever count holds; setCount only stores the value.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
