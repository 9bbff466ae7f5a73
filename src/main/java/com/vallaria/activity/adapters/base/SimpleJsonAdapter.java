/*
 * Binds a JSON array to ListView rows, where each entry of from names a JSON field shown in the
 * view whose id sits at the same index in to. getView inflates a row only when no recycled view is
 * given and keeps its views in a ViewHolder stored as the row's tag. It then reattaches click
 * handlers and fills the views through setView, populateWidget and setViewImage. The row count
 * comes from the array at construction or from setCount, and hideFirstElement shifts every
 * position by one to skip the first entry. Image sizing uses the song-list template's bucket in
 * every instance.
 */
package com.vallaria.activity.adapters.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.loader.Loader;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.activity.adapters.AdapterViewOnClickListener;
import com.vallaria.application.VallaRia;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;

import org.codehaus.jackson.JsonNode;

public abstract class SimpleJsonAdapter extends BaseAdapter {

    protected JsonNode node;
    protected final String[] from;
    protected final int[] to;
    private boolean hideFirstElement;
    private int layout;
    protected static final String TEXT = "Text";
    private static final String NEW_LINE = "\n";
    private AdapterViewOnClickListener listener;
    private LayoutInflater inflater;
    protected Loader imageLoader;
    /**
     * Kept apart from node. setJson does not change it, so setCount is what matches the count to a
     * new array's size.
     */
    private int count;
    private final Long itemTypeId;
    private final String bucketSizeConfiguration;
    /**
     * Child view ids that receive clicks instead of the whole row. Null or empty means the row
     * itself is clicked.
     */
    private int[] idsForListener;

    protected ImageTagFactory imageTagFactory;

    private static final String DEFAULT_MALE_IMAGE_URL = "male.png";
    private static final String DEFAULT_FEMALE_IMAGE_URL = "female.png";
    private static final String DEFAULT_UNISEX_IMAGE_URL = "unisex.png";
    private static final String DEFAULT_FB_IMAGE_URL = "facebook.png";
    private static final String DEFAULT_TWIT_IMAGE_URL = "twitter.png";
    private static final String FACEBOOK = "facebook";


    public SimpleJsonAdapter(final Context context, int layout, final String[] from, final int[] to,
                             final JsonNode node, final Long itemTypeId) {
        inflater = LayoutInflater.from(context);
        this.to = to;
        this.from = from;
        this.layout = layout;
        this.itemTypeId = itemTypeId;
        this.node = node;
        this.count = node.size();

        this.imageLoader = VallaRia.getImageLoader();
        // Always the song-list template's bucket, whatever layout is used.
        this.bucketSizeConfiguration = AdapterFactory.getImageBucketForTemplate(context, AdapterFactory.TEMPLATE_SONGLIST);
        this.imageTagFactory = new ImageTagFactoryBuilder().build(bucketSizeConfiguration, getLoadingImageResourceId(), getErrorImageResourceId());

    }

    @Override
    public int getCount() {
        // For example, 5 entries with hideFirstElement give 4 rows, and row 0 shows entry 1.
        return hideFirstElement ? count - 1 : count;
    }

    @Override
    public JsonNode getItem(int position) {
        return hideFirstElement ? node.get(position + 1) : node.get(position);
    }

    @Override
    public long getItemId(int position) {
        return hideFirstElement ? position + 1 : position;
    }

    public long getItemTypeId(int position) {
        return itemTypeId;
    }

    public String getValue(int position, String child) {
        return getItem(position).findValue(child).asText();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. The holder is stored as the tag so recycled views skip
            // the id lookups.
            convertView = inflater.inflate(layout, null);
            ViewHolder holder = new ViewHolder(convertView, to);
            convertView.setTag(holder);
        }
        // Runs on every call, recycled views included, because the handlers capture this position.
        initListeners(position, convertView);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        setView(position, holder.views, convertView);
        return convertView;
    }

    private void initListeners(int position, View convertView) {
        if (listener != null && convertView != null) {
            if(idsForListener != null && idsForListener.length != 0){

                for(int i = 0; i < idsForListener.length; i++){
                    View view = convertView.findViewById(idsForListener[i]);
                    setListeners(position, view,convertView);
                }
            } else  {
                // With no ids, the row view itself takes the click and rootView is null.
                setListeners(position, convertView,null);
            }
        }
    }

    private void setListeners(final int position, View convertView,final View rootView) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(SimpleJsonAdapter.this, v, rootView, getItemTypeId(position), position);
            }
        };
        if (convertView != null) {
            convertView.setOnClickListener(onClickListener);
        }
    }

    protected void setView(final int position, final View[] views, View convertView) {
        preSetView(convertView, position);
        for (int i = 0; i < to.length; i++) {
            View view = views[i];
            if (view != null) {
                // The field name is used as given, with no dash-suffix stripping, and entries
                // without Text get no placeholder handling.
                String fieldName = from[i];
                JsonNode currentItem = getItem(position);
                if (currentItem != null) {
                    JsonNode value = currentItem.findValue(fieldName);
                    // The view index i serves as generateFormattedText's position.
                    populateWidget(position, view, value != null ? generateFormattedText(i, from[i], value) : "");
                }
            }
        }
    }

    protected void populateWidget(final int position, final View view, String value) {
        // Turns null into an empty string so setViewImage can call contains and equals on it.
        if (TextUtils.isEmpty(value)) {
            value ="";
        }

        if (view instanceof TextView) {
            if(TextUtils.isEmpty(value)){
                view.setVisibility(View.GONE);
            }else {
                view.setVisibility(View.VISIBLE);

                setViewText((TextView) view, value);
            }

        } else if (view instanceof ImageView) {

            setViewImage((ImageView) view, value, position);
        }else {
            handleUnkownWidgetType(view);
        }

    }

    /**
     * Only a template exactly equal to Text is split, and the view index picks the line, with ""
     * past the last one. For example, "Song\nArtist" gives "Artist" for 1 and "" for 2, and a
     * one-line value gives "" for every view but the first. Other templates get the full text.
     */
    protected String generateFormattedText(int position, String template, JsonNode itemToFormat) {
        return template.equals(TEXT)
                ? position < itemToFormat.asText().split(NEW_LINE).length ? itemToFormat.asText().split(NEW_LINE)[position] : ""
                : itemToFormat.asText();
    }

    /**
     * Hook for subclasses, called before any view in the row is filled.
     */
    protected void preSetView(View convertView, int position) {
    }

    protected void handleUnkownWidgetType(View view) {
        throw new IllegalStateException(view.getClass().getName() +
                " is not a  view that can be bounds by this " + this.getClass().getSimpleName());
    }

    /**
     * Nothing is notified here, so the offset applies on the next getCount or getView.
     */
    public void hideFirstElement(boolean hideFirstElement) {
        this.hideFirstElement = hideFirstElement;
    }

    protected void setViewImage(ImageView imageView, String value, int position) {
        if (value.contains(FACEBOOK) && !value.equals(DEFAULT_FB_IMAGE_URL)) {
            imageView.setImageResource(R.drawable.venue_facebook_default);
        } else if (value.equals(DEFAULT_TWIT_IMAGE_URL)) {
            imageView.setImageResource(R.drawable.venue_twitter_default);
        } else if (value.equals(DEFAULT_FB_IMAGE_URL)) {
            imageView.setImageResource(R.drawable.venue_facebook_default);
        } else if (value.equals(DEFAULT_MALE_IMAGE_URL)) {
            imageView.setImageResource(R.drawable.avatar_male);
        } else if (value.equals(DEFAULT_FEMALE_IMAGE_URL)) {
            imageView.setImageResource(R.drawable.avatar_female);
        } else if (value.equals(DEFAULT_UNISEX_IMAGE_URL)) {
            imageView.setImageResource(R.drawable.avatar_unisex);
        } else {
            JsonNode jsonNode = getItem(position);
            if (jsonNode != null) {
                // Built from the whole item, not from value, so the mapped field only decides
                // which branch runs.
                ImageInfo imageInfo = new ImageInfo(jsonNode);
                if (imageInfo.isValid()) {
                    ImageTag imageTag = imageTagFactory.build(imageInfo, bucketSizeConfiguration, allowCompositeImages());
                    loadImage(imageView, imageTag);
                } else {
                    // A reused row shows none of its last item's image, nor one still loading.
                    imageView.setTag(null);
                    imageView.setImageDrawable(null);
                }
            }
        }
    }

    protected abstract int getLoadingImageResourceId();

    protected abstract int getErrorImageResourceId();

    protected int allowCompositeImages() {
        return ImageCompositer.NEVER;
    }

    private void loadImage(ImageView imageView, ImageTag imageTag) {
        imageView.setTag(imageTag);
        // The tag carries the image data to the loader, which this adapter always asks to load in
        // reverse order.
        imageLoader.load(imageView, true);
    }

    private String getImageSize(JsonNode jsonNode) {
        // Reads Size, or else ImageSize, from anywhere in the node, and falls back to "1".
        if (jsonNode.findValue("Size") != null) {
            return jsonNode.findValue("Size").asText();
        } else if (jsonNode.findValue("ImageSize") != null) {
            return jsonNode.findValue("ImageSize").asText();
        }
        return "1";
    }

    protected void setViewText(TextView textView, String value) {
        textView.setText(value);
    }


    /**
     * Only the node is replaced, and count keeps its earlier value until setCount is called.
     */
    public void setJson(JsonNode node) {
        this.node = node;
        notifyDataSetChanged();
    }


    public void setOnClickListener(AdapterViewOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each listed child id becomes clickable, and the row view is passed to the listener as
     * rootView.
     */
    public void setOnClickListener(AdapterViewOnClickListener listener,int... idsForListener) {
        this.listener = listener;
        this.idsForListener = idsForListener;
    }


    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Caches views parallel to to, with null wherever the layout lacks that id.
     */
    private static final class ViewHolder {
        public View[] views;

        public ViewHolder(View convertView, int[] to) {
            views = new View[to.length];
            for (int i = 0; i < to.length; i++) {
                views[i] = convertView.findViewById(to[i]);
            }
        }

    }
}
