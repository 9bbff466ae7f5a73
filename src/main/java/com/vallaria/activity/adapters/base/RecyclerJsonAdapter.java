/*
 * Binds the entries of a JSON array to RecyclerView rows. Each entry of from names a JSON field,
 * shown in the view whose id sits at the same index in to. The constructor stores the array
 * through setJson, which also sets count, and prepares the image loader and tag factory for the
 * template. onCreateViewHolder inflates rows and caches their views, and onBindViewHolder fills
 * them through generateFormattedText, populateWidget and setViewImage. Entries without a Text
 * field are treated as placeholders and get only placeholder images. hideFirstElement shifts every
 * position by one so the array's first entry is skipped.
 */
package com.vallaria.activity.adapters.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.novoda.imageloader.core.loader.Loader;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.actions.ActionHandler;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.images.ImageCompositer;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageTagFactoryBuilder;

import org.codehaus.jackson.JsonNode;

public abstract class RecyclerJsonAdapter extends RecyclerAdapter {

    /**
     * JSON field names matched by index to the view ids in to. A suffix after a dash, such as
     * Text-2, selects a line and is stripped before lookup.
     */
    protected final String[] from;
    protected final int[] to;
    protected JsonNode items;
    private boolean hideFirstElement;
    private static final String TEXT = "Text";
    private static final String LINE1 = "Text-1";
    private static final String LINE2 = "Text-2";
    private static final String NEW_LINE = "\n";
    private Loader imageLoader;
    private final String bucketSizeConfiguration;
    /**
     * Passed to the image loader on every load and set from the template in the constructor.
     */
    boolean loadInReverseOrder;
    private ImageTagFactory imageTagFactory;

    private static final String DEFAULT_MALE_IMAGE_URL = "male.png";
    private static final String DEFAULT_FEMALE_IMAGE_URL = "female.png";
    private static final String DEFAULT_UNISEX_IMAGE_URL = "unisex.png";
    private static final String DEFAULT_FB_IMAGE_URL = "facebook.png";
    private static final String DEFAULT_TWIT_IMAGE_URL = "twitter.png";
    private static final String FACEBOOK = "facebook";

    /**
     * When true, each inflated row gets MATCH_PARENT width and WRAP_CONTENT height, because
     * inflating with a null parent leaves the view without RecyclerView layout params.
     */
    private boolean forceMatchParent = true;

    public RecyclerJsonAdapter(final Context context, final int layout, final String[] from, final int[] to,
                               final JsonNode items, final Long itemTypeId, final int templateId) {
        super(context, layout, itemTypeId, templateId);

        this.to = to;
        this.from = from;
        // Must run before anything reads count or items, since it sets both, with count taken from
        // the array size.
        setJson(items);

        this.loadInReverseOrder = AdapterFactory.getLoadImagesInReverseOrder(templateId);

        this.imageLoader = VallaRia.getImageLoader();
        this.bucketSizeConfiguration = AdapterFactory.getImageBucketForTemplate(context, templateId);
        // The loading and error image ids come from the subclass's abstract methods, which are
        // called here during construction.
        this.imageTagFactory = new ImageTagFactoryBuilder().build(bucketSizeConfiguration, getLoadingImageResourceId(), getErrorImageResourceId());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, null, false);
        if (forceMatchParent) {
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        JsonViewHolder vh = new JsonViewHolder(v);
        // Looks up each id in to once per row, so binding can index views[i] instead of searching
        // the view tree.
        vh.cacheViews(to);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem applies the hideFirstElement offset, so row 0 may be array index 1.
        JsonNode currentItem = getItem(position);
        JsonViewHolder vh = (JsonViewHolder) holder;
        // Must be set before showMoreIcon, which reads it to decide on the overlay.
        vh.currentItem = currentItem;
        preSetView(holder.itemView, position);

        if (currentItem != null) {
            // items without a Text field are placeholders still waiting for data
            boolean placeHolder = !currentItem.has(TEXT);

            if(!placeHolder){
                vh.showMoreIcon(itemTypeId,position, getItemCount());
            }
            for (int i = 0; i < to.length; i++) {
                View viewLayout = vh.views[i];
                if (viewLayout != null) {
                    if(!placeHolder){
                            String fieldName = from[i];
                            // A name like Text-2 is looked up as Text. The full name is still
                            // passed to generateFormattedText so it can pick the line.
                            if (fieldName.contains("-")) {
                                String[] temp = fieldName.split("-");
                                fieldName = temp[0];
                            }
                            // findValue searches the item's whole subtree for the first matching
                            // field. A null result becomes an empty string, which hides a
                            // TextView.
                            JsonNode value = currentItem.findValue(fieldName);
                            populateWidget(position, viewLayout, value != null ? generateFormattedText(i, from[i], value) : "");
                    }else{
                        // Placeholder rows only touch image views, and text views are left as they
                        // are.
                        if(viewLayout instanceof ImageView){
                            //show tmp
                            setPlaceHolderImage((ImageView)viewLayout);
                        }
                    }
                }
            }

            // Runs on every bind because the click handlers capture this position.
            initListeners(position, vh);
        }
    }

    @Override
    public int getItemCount() {
        // For example, an array of 5 entries with hideFirstElement shows 4 rows.
        return hideFirstElement ? count - 1 : count;
    }

    @Override
    public long getItemId(int position) {
        return hideFirstElement ? position + 1 : position;
    }

    public JsonNode getItem(int position) {
        // Maps row 0 to array index 1 when hideFirstElement is set; otherwise rows match array
        // indexes.
        return items.get((hideFirstElement ? position + 1 : position));
    }

    private long getItemTypeId(int position) {
        return itemTypeId;
    }

    public String getValue(int position, String child) {
        // Precondition: child must be present somewhere in the item's subtree.
        return getItem(position).findValue(child).asText();
    }

    protected void initListeners(final int position, JsonViewHolder vh) {
        if (listener != null && vh != null) {
            // When ids are given, each matching child view gets its own handler and the row itself
            // gets none. Otherwise the whole row is clickable through JsonViewHolder, which
            // ignores placeholder rows.
            if(idsForListener != null && idsForListener.length != 0){

                for(int i = 0; i < idsForListener.length; i++){
                    View view = vh.itemView.findViewById(idsForListener[i]);
                    setListeners(position, view,vh.itemView);
                }
            } else  {
                vh.setOnClickListener(listener,this,getItemTypeId(position),position);
            }
        }
    }

    private void setListeners(final int position, View convertView,final View rootView) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(RecyclerJsonAdapter.this, v, rootView, getItemTypeId(position), position);
            }
        };
        // An id absent from this layout yields null and is skipped.
        if (convertView != null) {
            convertView.setOnClickListener(onClickListener);
        }
    }

    protected void populateWidget(final int position, final View view, String value) {
        // Turns null into an empty string so setViewImage can call contains and equals on it.
        if (TextUtils.isEmpty(value)) {
            value ="";
        }
        // Empty values hide a TextView entirely. ImageViews still go through setViewImage, and any
        // other view type throws.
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
     * For Text, a single line is returned whole for every view, and with several lines position
     * picks one. For example, "Song\nArtist" gives "Song" for 0, "Artist" for 1 and "" for 2.
     * Text-1 and Text-2 take the first and second line, case-insensitively, and other templates
     * get the full text.
     */
    protected String generateFormattedText(int position, String template, JsonNode itemToFormat) {

        if (template.equalsIgnoreCase(TEXT)) {
            String allText = itemToFormat.asText();
            // String.split drops trailing empty strings, so "A\n" yields one piece and is returned
            // whole, newline included.
            String[] splitText = allText.split(NEW_LINE);
            int splitTextLength = splitText.length;
            if (splitTextLength == 1) {
                return allText;
            }
            return splitTextLength > position ? splitText[position] : "";
        }

        if (template.equalsIgnoreCase(LINE1)) {
            String[] splitString = itemToFormat.asText().split(NEW_LINE);
            return splitString.length > 0 ? splitString[0] : "";
        } else if (template.equalsIgnoreCase(LINE2)) {
            String[] splitString = itemToFormat.asText().split(NEW_LINE);
            return splitString.length > 1 ? splitString[1] : "";
        }
        return itemToFormat.asText();
    }

    /**
     * Hook for subclasses, called before any view in the row is filled.
     */
    protected void preSetView(View view, int position) {
    }

    private void handleUnkownWidgetType(View view) {
        throw new IllegalStateException(view.getClass().getName() +
            " is not a  view that can be bounds by this " + this.getClass().getSimpleName());
    }

    /**
     * Nothing is notified here, so the offset applies on the next count query or bind.
     */
    public void hideFirstElement(boolean hideFirstElement) {
        this.hideFirstElement = hideFirstElement;
    }

    /**
     * Known file names map to bundled drawables, and a value containing facebook that is not
     * exactly facebook.png also gets the Facebook default. Any other value is treated as a style
     * colour or loaded from the whole item's image data.
     */
    private void setViewImage(ImageView imageView, String value, int position) {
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
                // style items carry a colour value instead of an image
                if(itemTypeId == ItemTypes.STYLE_ITEM){
                        // Style values must be colour strings that Color.parseColor accepts, such
                        // as #FF0000. An empty value leaves the view unchanged.
                        if(value.length() > 0){
                            int color =  Color.parseColor(value);
                            // Clears the drawable so the background colour shows through.
                            imageView.setImageResource(android.R.color.transparent);
                            imageView.setBackgroundColor(color);
                        }
                } else {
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
    }

    private void loadImage(ImageView imageView, ImageTag imageTag) {
        // The tag is set first because load receives only the view and the reverse-order flag, so
        // the ImageTag is how the image data reaches it.
        imageView.setTag(imageTag);
        imageLoader.load(imageView, loadInReverseOrder);
    }

    private void setPlaceHolderImage(final ImageView imageView){

        // Item types not listed here keep whatever image the view already had.
        if (itemTypeId == ItemTypes.PERSON_ITEM) {
            imageView.setImageResource(R.drawable.avatar_unisex);
        }
        else if (itemTypeId == ItemTypes.VENUE_ITEM) {
            imageView.setImageResource(R.drawable.avatar_venue_loading);
        }
        else if (itemTypeId == ItemTypes.SONG_ITEM) {
            imageView.setImageResource(R.drawable.avatar_track_loading);
        }
        else if (itemTypeId == ItemTypes.STYLE_ITEM) {
            imageView.setImageResource(R.drawable.avatar_style_loading_large);
        } else if (itemTypeId == ItemTypes.MUSICSELECTION_ITEM){
            imageView.setImageResource(R.drawable.avatar_jukebox_loading_large);
        }
    }
    protected abstract int getLoadingImageResourceId();

    protected abstract int getErrorImageResourceId();

    protected int allowCompositeImages() {
        return ImageCompositer.NEVER;
    }

    private void setViewText(TextView textView, String value) {
        textView.setText(value);
    }


    public void setJson(JsonNode items) {
        this.items = items;
        this.count = items.size();
        notifyDataSetChanged();
    }

    protected int getPlaceholderImageResourceId(boolean backOfAlbum) {

        // Track images are the default. For style items, backOfAlbum is ignored.
        int resourceId = backOfAlbum ? R.drawable.avatar_track_loading_large : R.drawable.avatar_track_loading;

        if (itemTypeId == ItemTypes.PERSON_ITEM) {
            resourceId = backOfAlbum ? R.drawable.avatar_unisex_loading_large : R.drawable.avatar_unisex_loading;
        } else if (itemTypeId == ItemTypes.VENUE_ITEM) {
            resourceId = backOfAlbum ? R.drawable.avatar_venue_loading_large : R.drawable.avatar_venue_loading;
        } else if (itemTypeId == ItemTypes.MUSICSELECTION_ITEM || itemTypeId == ItemTypes.JUKEBOX_ITEM) {
            // MUSICSELECTION_ITEM and JUKEBOX_ITEM share the jukebox drawables.
            resourceId = backOfAlbum ? R.drawable.avatar_jukebox_loading_large : R.drawable.avatar_jukebox_loading;
        } else if (itemTypeId == ItemTypes.STYLE_ITEM) {
            resourceId = R.drawable.avatar_style_loading_large;
        }
        return resourceId;
    }

    /**
     * Affects only rows inflated after the call.
     */
    public void forceMatchParent(boolean forceMatchParent) {
        this.forceMatchParent = forceMatchParent;
    }

    /**
     * Holds the views a row's bindings use. views runs parallel to the adapter's to array and is
     * null wherever the layout lacks that id.
     */
    public static final class JsonViewHolder extends ViewHolder {
        public View[] views;
        public String hash;
        public View showMoreView;
        public JsonNode currentItem;

        public JsonViewHolder(View convertView) {
            super(convertView);
        }

        public void cacheViews(int[] to) {
            views = new View[to.length];
            for (int i = 0; i < to.length; i++) {
                views[i] = itemView.findViewById(to[i]);
            }

            showMoreView = itemView.findViewById(R.id.overlay_more);
        }

        public void setOnClickListener(RecyclerAdapterOnClickListener listener, RecyclerJsonAdapter adapter, Long itemTypeId, int positionToUse) {

            // The placeholder test runs at click time against the item then at positionToUse, not
            // the item seen at bind time.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JsonNode jsonNode = adapter.getItem(positionToUse);
                    boolean isPlaceHolder = !jsonNode.has(TEXT);

                    // Artist rows pass clicks through even while they are placeholders.
                    if(itemTypeId.longValue() != ItemTypes.ARTIST_ITEM && isPlaceHolder){
                        //IGNORE click
                    }else{
                        listener.onClick(adapter, v, itemView, itemTypeId, positionToUse);
                    }
                }
            };

            itemView.setOnClickListener(onClickListener);
        }

        private void showMoreIcon(long itemTypeId,int position, int numberOfItems){

            // The overlay is optional, and rows without overlay_more skip it.
            // ActionHandler.showMore decides from the item type, the item, its position and the
            // row count.
            if(showMoreView != null) {
                boolean hasMore = ActionHandler.showMore(itemTypeId,currentItem, position, numberOfItems);
                showMoreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            }
        }
    }


}
