/*
 * A RecyclerAdapter that always holds exactly one row: a section title taken from the constructor.
 * The super call fixes the layout to list_item_section_text with item type 0 and template 0.
 * onCreateViewHolder inflates that layout without a parent, so it sets full-width, wrap-content
 * layout params itself. Binding writes the stored name into the title view, getItem returns that
 * name for any index, and the item id is always 0.
 */
package com.vallaria.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallaria.R;
import com.vallaria.activity.adapters.base.RecyclerAdapter;

public class RecyclerSectionSeparator extends RecyclerAdapter {

    private String sectionName;

    public RecyclerSectionSeparator(Context context, String name) {
        super(context, R.layout.list_item_section_text, 0L, 0);
        sectionName = name;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(layout, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new SectionSeperatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ((SectionSeperatorViewHolder) viewHolder).setText(sectionName);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public String getItem(int i) {
        return sectionName;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Caches the title view once per holder. setText does nothing when the layout has no
     * list_item_title view.
     */
    class SectionSeperatorViewHolder extends ViewHolder {

        public TextView section;

        public SectionSeperatorViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.list_item_title);
        }

        public void setText(String text) {
            if (section != null) {
                section.setText(text);
            }
        }
    }
}
