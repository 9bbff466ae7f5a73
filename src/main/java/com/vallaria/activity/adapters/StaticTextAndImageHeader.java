/*
 * A one-row BaseAdapter for list views that shows a header with text and a fixed image. getView
 * inflates list_header_textimg once, caches the text and image views in a holder kept as the
 * view's tag, and reuses that holder on later calls. Each bind appends "..." to the name, so
 * "Artists" becomes "Artists...", sets the image resource given to the constructor, and removes
 * any click listener. A null name leaves the text unchanged.
 */
package com.vallaria.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.R;

public class StaticTextAndImageHeader extends BaseAdapter {

    private LayoutInflater inflater;
    private String sectionName;
    private int imageResId;

    public StaticTextAndImageHeader(Context context, String name, int imageResId) {
        inflater = LayoutInflater.from(context);
        sectionName = name;
        this.imageResId = imageResId;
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
            convertView = inflater.inflate(R.layout.list_header_textimg, null);
            holder = new ViewHolder();
            holder.section = convertView.findViewById(R.id.header_text);
            holder.image = convertView.findViewById(R.id.header_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setViewText(holder.section, getItem(location));
        // Unlike the text, the image is set without a null check, so the layout must contain
        // header_image.
        holder.image.setImageResource(imageResId);

        // Cleared on every bind, so the header ignores clicks even when reused.
        convertView.setOnClickListener(null);

        return convertView;
    }

    private void setViewText(TextView view, String text) {
        if (view != null && text != null) {
            String newVal = text + "...";
            view.setText(newVal);
        }
    }

    class ViewHolder {

        TextView section;
        ImageView image;

    }

}
