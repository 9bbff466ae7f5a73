/*
 * Base adapter that stores the layout, inflater, item type and template ids, and the click
 * listener with its target ids for subclasses. It creates holders by inflating the layout at full
 * width and wrapped height. By default it binds nothing and reports zero items, so subclasses must
 * override both to show data.
 */
package com.vallaria.activity.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    protected LayoutInflater inflater;
    protected RecyclerAdapterOnClickListener listener;
    protected int count;
    protected int layout;
    protected int[] idsForListener;
    protected long itemTypeId;
    protected int templateId;

    public RecyclerAdapter(Context context, int layout, long itemTypeId, int templateId) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.itemTypeId = itemTypeId;
        this.templateId = templateId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the layout's own root width and height, so explicit
        // params are set next: MATCH_PARENT width and WRAP_CONTENT height.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) { }

    @Override
    public int getItemCount() {
        // The count field is not consulted here, so setCount alone does not make rows appear
        // unless a subclass overrides this method.
        return 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOnClickListener(RecyclerAdapterOnClickListener listener){
        this.listener = listener;
    }

    public void setOnClickListener(RecyclerAdapterOnClickListener listener, int... id){
        this.listener = listener;
        // The varargs ids are stored only for subclasses to read; a call with no ids stores an
        // empty array.
        this.idsForListener = id;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
