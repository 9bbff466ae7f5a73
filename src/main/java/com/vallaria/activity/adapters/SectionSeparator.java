/*
 * A one-row BaseAdapter for list views that shows a section title. getView inflates
 * list_item_section_text the first time and caches its title view in a holder stored as the view's
 * tag, then reuses that holder on later calls. Every bind writes the name and removes any click
 * listener, so the row does nothing when tapped. A null name leaves the text view unchanged.
 */
package com.vallaria.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallaria.R;

public class SectionSeparator extends BaseAdapter {

    private LayoutInflater inflater;
    private String sectionName;

    public SectionSeparator(Context context, String name) {
        inflater = LayoutInflater.from(context);
        sectionName = name;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int location) {
        return 0;
    }

    @Override
    public String getItem(int location) {
        return sectionName;
    }

    @Override
    public final View getView(int location, View convertView, ViewGroup group) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_section_text, null);
            holder = new ViewHolder();
            holder.section = convertView.findViewById(R.id.list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setViewText(holder.section, getItem(location));

        // Cleared on every bind, so the separator row ignores clicks even when reused.
        convertView.setOnClickListener(null);

        return convertView;
    }

    private void setViewText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    class ViewHolder {

        TextView section;
    }

}
