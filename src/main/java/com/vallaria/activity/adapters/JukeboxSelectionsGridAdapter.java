/*
 * Shows a JSON array of jukebox selections in an AdapterView, one cell per element. A cell is
 * inflated once and its image and text views are cached in a weak map keyed by the cell. On every
 * bind, getView loads the image through the application's image loader, using a tag factory chosen
 * by the item's type id. It then sets the text, allowing one or two lines depending on whether the
 * text contains a newline, and attaches an ItemTag carrying the item's Data Id, ItemTypeId and
 * ImageInfo. setJson swaps the data and notifies observers.
 */
package com.vallaria.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;

import java.util.WeakHashMap;

import org.codehaus.jackson.JsonNode;

public class JukeboxSelectionsGridAdapter extends BaseAdapter {

    private static final String NEW_LINE = "\n";
    private static final float TWO_LINES_TEXT_SIZE = 12f;
    private static final int TWO_LINES = 2;
    private static final int SINGLE_LINE = 1;
    /**
     * Shared builder; getImageTagFactory calls it again for each cell bound.
     */
    final ImageTagFactoryBuilder tagFactoryBuilder;
    /**
     * Maps each cell view to its cached child views. Weak keys let an entry go away once the cell
     * itself is no longer referenced.
     */
    private final WeakHashMap<View, View[]> holders = new WeakHashMap<>();
    private final String largeImageBucketSize;
    private LayoutInflater inflater;
    private JsonNode node;

    public JukeboxSelectionsGridAdapter(Context context, JsonNode json) {
        inflater = LayoutInflater.from(context);
        // One bucket size, that of the large jukebox matrix template, is used for every image tag
        // this adapter builds.
        largeImageBucketSize = AdapterFactory.getImageBucketForTemplate(context, AdapterFactory.TEMPLATE_JUKEBOX_MATRIX_LARGE);
        node = json;
        tagFactoryBuilder = new ImageTagFactoryBuilder();
    }

    /**
     * Set a new JsonNode value into the Adapter.
     *
     * @param json The new JsonNode
     */
    public void setJson(JsonNode json) {
        node = json;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return node.size();
    }

    @Override
    public JsonNode getItem(int location) {
        return node.get(location);
    }

    @Override
    public long getItemId(int location) {
        // The id is just the position, so ids change whenever setJson reorders the data.
        return location;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup group) {
        // Only a new cell is inflated and registered in holders. A recycled cell finds its views
        // in the map.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_item_jukebox_selection, null);
            generateViewHolder(convertView);
        }
        View[] views = holders.get(convertView);
        JsonNode item = node.get(location);
        if (node != null) {
            populateImageView(views, item);
            populateTextView(views, item);
            // A fresh tag is built on every bind, so a recycled cell always carries the item now
            // shown.
            ItemTag tag = new ItemTag();
            tag.init(item);
            convertView.setTag(tag);
        }
        return convertView;
    }

    private void populateTextView(View[] views, JsonNode item) {
        // findValue searches the item and its descendants for the first Text field.
        String text = item.findValue("Text").asText();
        setMaxLines(views, text.split(NEW_LINE));
        setText(views, text);
    }

    /**
     * Example: "Title\nArtist" splits into 2 parts, so the text view is forced to a single line;
     * "Title" alone splits into 1 part and may wrap to two lines.
     */
    private void setMaxLines(View[] views, String[] split) {
        TextView secondLine = (TextView) views[1];
        if (isTextMoreThanOneLine(split)) {
            secondLine.setMaxLines(SINGLE_LINE);
            secondLine.setSingleLine(true);
        } else {
            secondLine.setMaxLines(TWO_LINES);
            secondLine.setSingleLine(false);
        }
    }

    private void setText(View[] views, String text) {
        TextView secondLine = (TextView) views[1];
        // The full text, newline included, is set after the line limit is chosen.
        secondLine.setText(text);
    }

    private boolean isTextMoreThanOneLine(String[] split) {
        return split.length > 1;
    }

    private void populateImageView(View[] views, JsonNode item) {
        ImageView imageView = (ImageView) views[0];
        ImageInfo imageInfo = new ImageInfo(item);
        // The tag is set before load because the loader works from the tag on the view.
        // ImageCompositer.NEVER is passed for every cell.
        imageView.setTag(getImageTagFactory(imageInfo.getItemTypeId()).build(imageInfo, largeImageBucketSize, ImageCompositer.NEVER));
        VallaRia.getImageLoader().load(imageView, false);
    }

    /**
     * Picks the loading and error drawables for six item types: album, song, genre, jukebox, music
     * selection and person. Any other type id throws a RuntimeException, which fails the getView
     * call for that cell.
     */
    public ImageTagFactory getImageTagFactory(long currentItemTypeId) {
        if (currentItemTypeId == ItemTypes.ALBUM_ITEM) {
            return tagFactoryBuilder.build(largeImageBucketSize, R.drawable.avatar_album_loading,
                    R.drawable.avatar_album_loading);
        } else if (currentItemTypeId == ItemTypes.SONG_ITEM) {
            return tagFactoryBuilder.build(largeImageBucketSize, R.drawable.avatar_track_loading_large,
                    R.drawable.avatar_track_large);
        } else if (currentItemTypeId == ItemTypes.GENRE_ITEM) {
            return tagFactoryBuilder.build(largeImageBucketSize, R.drawable.avatar_genre_loading,
                    R.drawable.avatar_genre_missing);
        } else if (currentItemTypeId == ItemTypes.JUKEBOX_ITEM) {
            return tagFactoryBuilder.build(largeImageBucketSize, R.drawable.avatar_jukebox_loading,
                    R.drawable.avatar_jukebox_missing);
        } else if (currentItemTypeId == ItemTypes.MUSICSELECTION_ITEM) {
            return tagFactoryBuilder.build(largeImageBucketSize, R.drawable.avatar_playlist_loading,
                    R.drawable.avatar_playlist_missing);
        } else if (currentItemTypeId == ItemTypes.PERSON_ITEM) {
            return tagFactoryBuilder.build(largeImageBucketSize, R.drawable.avatar_unisex_loading_large,
                    R.drawable.avatar_unisex_large);
        } else {
            throw new RuntimeException("not supported type Id" + currentItemTypeId);
        }
    }

    private View generateViewHolder(View view) {
        View[] views = new View[3];
        // Slot 0 holds the image and slot 1 the text view; the populate methods cast by these
        // indexes.
        views[0] = view.findViewById(R.id.jukebox_sections_image);
        views[1] = view.findViewById(R.id.jukebox_sections_text_first_line);
        holders.put(view, views);
        return view;
    }

    /**
     * Holds the identifiers of the bound item so they can be read back from a cell's tag. init
     * expects a Data object with Id and ItemTypeId; findValue returns null when one is absent.
     */
    public class ItemTag {

        private ImageInfo imageInfo;
        private String id;
        private String typeId;

        public void init(JsonNode node) {
            JsonNode data = node.findValue("Data");
            id = data.findValue("Id").asText();
            typeId = data.findValue("ItemTypeId").asText();
            // Built from the whole item rather than from Data, matching the ImageInfo used for the
            // cell image.
            imageInfo = new ImageInfo(node);
        }

        public String getId() {
            return id;
        }

        public String getTypeId() {
            return typeId;
        }

        public ImageInfo getImageInfo() {
            return imageInfo;
        }


    }
}
