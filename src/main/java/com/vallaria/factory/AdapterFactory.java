/*
 * Maps numeric template codes read from JSON to configured RecyclerView adapters, and to
 * per-template display settings. Callers may pass a JSON array of candidate codes to
 * getRecyclerAdapter, which tries each code in order and hands it to the single-code switch. That
 * switch picks a private builder, and each builder pairs a layout resource with index-aligned
 * arrays of JSON keys and view ids. Matrix and horizontal templates get an outer nested adapter
 * there, while getNestedChildRecyclerAdapter builds the adapter for each tile inside them,
 * choosing tile bindings by item type. Header adapters come from separate public methods that take
 * a helper and root data, and the remaining methods report tile counts, image buckets and image
 * load order for a template.
 */
package com.vallaria.factory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.vallaria.R;
import com.vallaria.activity.adapters.ArtistsJsonAdapter;
import com.vallaria.activity.adapters.AwardJsonAdapter;
import com.vallaria.activity.adapters.EventJsonAdapter;
import com.vallaria.activity.adapters.GridJsonAdapter;
import com.vallaria.activity.adapters.HorizontalListItemJsonAdapter;
import com.vallaria.activity.adapters.HorizontalListJsonAdapter;
import com.vallaria.activity.adapters.JukeboxJsonAdapter;
import com.vallaria.activity.adapters.NewsJsonAdapter;
import com.vallaria.activity.adapters.PlayHistoryJsonAdapter;
import com.vallaria.activity.adapters.RabbitJsonAdapter;
import com.vallaria.activity.adapters.RecyclerSectionSeparator;
import com.vallaria.activity.adapters.VenueJsonAdapter;
import com.vallaria.activity.adapters.VenueSocialJsonAdapter;
import com.vallaria.activity.adapters.VipJsonAdapter;
import com.vallaria.activity.adapters.base.NestedRecyclerJsonAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.activity.adapters.header.ChangeMoodHeaderJsonAdapter;
import com.vallaria.activity.adapters.header.JukeboxHeaderJsonAdapter;
import com.vallaria.activity.adapters.header.PlayHistoryHeaderJsonAdapter;
import com.vallaria.activity.adapters.header.ProfileHeaderJsonAdapter;
import com.vallaria.activity.adapters.header.VenueHeaderJsonAdapter;
import com.vallaria.constants.ItemTypes;
import com.vallaria.helpers.ChangeMoodHeaderHelper;
import com.vallaria.helpers.JukeboxHeaderHelper;
import com.vallaria.helpers.PlayHistoryHeaderHelper;
import com.vallaria.helpers.ProfileHeaderHelper;
import com.vallaria.helpers.VenueHeaderHelper;

import org.codehaus.jackson.JsonNode;

/**
 * Factory that generates generic adapters and gets attributes of the adapter based on template.
 */
public class AdapterFactory {

    /**
     * Template codes, compared against integers read from JSON; two labels with the same value in
     * any switch below would stop the class from compiling.
     */
    public static final int TEMPLATE_STYLE_INFO = 1001;
    public static final int TEMPLATE_STYLE_MATRIX_LARGE = 1000;
    public static final int TEMPLATE_JUKEBOX_MATRIX_LARGE = 601;
    /**
     * Passed by most of the header builders and mapped by getImageBucketForTemplate to the
     * full-width image bucket.
     */
    public static final int TEMPLATE_LARGE_HEADER = 2;
    /**
     * Returned by canRenderTemplate when no candidate in the array is recognised; as a case label
     * it appears in no switch, so getRecyclerAdapter returns null for it.
     */
    public static final int TEMPLATE_UNSUPPORTED = 0;
    public static final int TEMPLATE_TEXT_ONLY = 1;
    public static final int TEMPLATE_SONGLIST = 200;
    public static final int TEMPLATE_SONGLIST_MATRIX_SMALL = 201;
    public static final int TEMPLATE_SONGLIST_MATRIX_MEDIUM = 202;
    public static final int TEMPLATE_SONGLIST_HORIZONTAL = 203;
    public static final int TEMPLATE_SONGLIST_MATRIX_LARGE = 204;
    public static final int TEMPLATE_PROFILE = 302;
    /**
     * The private codes are only referenced inside this class, in the switches and in
     * canRenderTemplate.
     */
    private static final int TEMPLATE_VENUEPROMOTION = 400;
    public static final int TEMPLATE_VENUESOCIAL = 402;
    public static final int TEMPLATE_VENUEHEADER = 101;
    private static final int TEMPLATE_VENUECHECKIN = 103;
    private static final int TEMPLATE_VENUEAWARDS = 102;
    private static final int TEMPLATE_VENUEAWARDS_HORIZONTAL = 104;
    private static final int TEMPLATE_VENUEAWARDS_MATRIX_SMALL = 105;
    private static final int TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM = 106;
    private static final int TEMPLATE_PEOPLELIST = 304;
    private static final int TEMPLATE_VIPS = 303;
    private static final int TEMPLATE_VIPS_HORIZONTAL = 305;
    private static final int TEMPLATE_PEOPLE_HORIZONTAL = 306;
    private static final int TEMPLATE_PEOPLE_MATRIX_SMALL = 307;
    private static final int TEMPLATE_PEOPLE_MATRIX_MEDIUM = 308;
    private static final int TEMPLATE_PLACESNEARBY = 100;
    private static final int TEMPLATE_RABBITFEED = 300;
    private static final int TEMPLATE_NEWS = 500;
    /**
     * Each VIEW_IDS array is paired position by position with the JSON_PATHS array after it, and
     * both go to the adapter constructor together; here the title, description and distance views
     * each take a Text key and the image takes Uri, so adding a view means adding its key at the
     * same index.
     */
    private static final int[] VIEW_IDS_PLACESNEARBY = new int[]{R.id.nearby_title,
            R.id.nearby_description, R.id.nearby_distance, R.id.nearby_img};
    private static final String[] JSON_PATHS_PLACESNEARBY = new String[]{"Text", "Text",
            "Text", "Uri"};
    /**
     * The venue header binds only its image view, from the Uri key.
     */
    private static final int[] VIEW_IDS_VENUEHEADER = new int[]{R.id.venue_img};
    private static final String[] JSON_PATHS_VENUEHEADER = new String[]{"Uri"};
    private static final int[] VIEW_IDS_VENUEAWARDS = new int[]{R.id.award_title,
            R.id.award_description, R.id.award_address, R.id.award_time, R.id.award_img};
    private static final String[] JSON_PATHS_VENUEAWARDS = new String[]{"Text",
            "Text", "Text", "Text", "Uri"};
    /**
     * Shared by the song list adapter and the play history adapter, so a change here affects both.
     */
    private static final int[] VIEW_IDS_SONGLIST = new int[]{R.id.song_title,
            R.id.song_description, R.id.song_rating, R.id.song_img};
    private static final String[] JSON_PATHS_SONGLIST = new String[]{"Text", "Text",
            "Text", "Uri"};
    private static final int[] VIEW_IDS_RABBITFEED = new int[]{R.id.rabbit_title,
            R.id.rabbit_description, R.id.rabbit_details, R.id.rabbit_time, R.id.rabbit_img};
    private static final String[] JSON_PATHS_RABBITFEED = new String[]{"Text", "Text",
            "Text", "Text", "Uri"};
    private static final int[] VIEW_IDS_PROFILE = new int[]{R.id.profile_name, R.id.profile_img};
    private static final String[] JSON_PATHS_PROFILE = new String[]{"Text", "Uri"};
    private static final int[] VIEW_IDS_VIPS = new int[]{R.id.vip_title,
            R.id.vip_description, R.id.vip_time, R.id.vip_time, R.id.vip_img};
    private static final String[] JSON_PATHS_VIPS = new String[]{"Text", "Text",
            "Text", "Text", "Uri"};
    /**
     * Tile arrays list the image first, unlike the list-row arrays, which put the image last; only
     * the pairing by index matters.
     */
    private static final int[] VIEW_IDS_PERSON_TILE = new int[]{R.id.item_img, R.id.item_primary_text};
    private static final String[] JSON_PATHS_PERSON_TILE = new String[]{"Uri",
            "ScreenName"};
    /**
     * Primary text is bound from Text-2 and secondary text from Text-1, so the key order does not
     * follow the view order.
     */
    private static final int[] VIEW_IDS_VENUE_TILE = new int[]{R.id.item_img, R.id.item_primary_text, R.id.item_secondary_text};
    private static final String[] JSON_PATHS_VENUE_TILE = new String[]{"Uri", "Text-2", "Text-1"};
    private static final int[] VIEW_IDS_SONG_TILE = new int[]{R.id.item_img};
    private static final String[] JSON_PATHS_SONG_TILE = new String[]{"Uri"};
    private static final int[] VIEW_IDS_MUSICSELECTION_TILE = new int[]{R.id.item_img, R.id.item_primary_text};
    private static final String[] JSON_PATHS_MUSICSELECTION_TILE = new String[]{"Uri", "Text"};
    private static final int[] VIEW_IDS_STYLE_TILE = new int[]{R.id.item_img, R.id.item_primary_text};
    /**
     * The style tile binds its image view from the BgCol key rather than Uri.
     */
    private static final String[] JSON_PATHS_STYLE_TILE = new String[]{"BgCol", "Text"};
    /**
     * Unlike the other pairs, the keys are declared before the view ids; they still pair by index,
     * one Uri key for one image view.
     */
    private static final String[] JSON_PATHS_PLAY_HISTORY_HEADER = new String[]{"Uri"};
    private static final int[] VIEW_IDS_PLAY_HISTORY_HEADER = new int[]{R.id.nearby_now_playing_audio_img};
    private static final int[] VIEW_IDS_VENUEPROMOTION = new int[]{R.id.event_title,
            R.id.event_description, R.id.event_extra, R.id.event_img};
    private static final String[] JSON_PATHS_VENUEPROMOTION = new String[]{"Text",
            "Text", "Text", "Uri"};
    private static final int[] VIEW_IDS_NEWS = new int[]{R.id.news_title,
            R.id.news_tags, R.id.news_time, R.id.news_img};
    private static final String[] JSON_PATHS_NEWS = new String[]{"Text",
            "Text", "Text", "Uri"};
    /**
     * Used only by getArtistListAdapter, binding the Artist key to the artist name view.
     */
    private static final String[] JSON_PATHS_ARTISTLIST = new String[]{"Artist"};
    private static final int[] VIEW_IDS_ARTISTLIST = new int[]{R.id.artist_name};

    /**
     * The adapter is always tagged TEMPLATE_TEXT_ONLY here, whatever template the caller's screen
     * uses.
     */
    public static ArtistsJsonAdapter getArtistListAdapter(Activity activity, JsonNode node, long itemTypeId) {
        return new ArtistsJsonAdapter(activity, R.layout.list_item_artistsearch,
                JSON_PATHS_ARTISTLIST, VIEW_IDS_ARTISTLIST, node, itemTypeId, TEMPLATE_TEXT_ONLY);
    }

    /**
     * Try as many templates as we can for matching views.
     *
     * @param activity activity
     * @param root the root JsonNode
     * @param itemTypeId the item type of the items
     * @param templates the candidate templates, tried in order
     * @return the first adapter found, or null if no template is supported
     */
    public static RecyclerAdapter getRecyclerAdapter(Activity activity, JsonNode root,
                                                     long itemTypeId, JsonNode templates) {
        // Stays null when the array is empty or no code is supported, and that null is what the
        // caller receives.
        RecyclerAdapter adapter = null;
        for (int i = 0; i < templates.size(); i++) {
            // Jackson's asInt gives 0 for a node it cannot convert, and 0 falls to the default
            // case, so such an entry is skipped rather than throwing.
            int template = templates.get(i).asInt();
            adapter = AdapterFactory.getRecyclerAdapter(activity, root, itemTypeId, template);
            // The first non-null result wins: for [999, 200, 100], 999 yields null, 200 yields the
            // song list adapter, and 100 is never tried.
            if (adapter != null) {
                break;
            }
        }
        return adapter;
    }

    /**
     * Return the adapter based on the template sent. Returns null if the adapter is for the
     * template was not available.
     *
     * @param root the root JsonNode
     * @param itemTypeId the item type this Adapter is for
     * @param activity activity
     * @param template the current template
     * @return Returns null if the adapter is for the template was not available.
     */
    public static RecyclerAdapter getRecyclerAdapter(Activity activity, JsonNode root,
                                                     long itemTypeId, int template) {
        // Several codes share a builder: 103 and 400 both build the event adapter, 302, 303 and
        // 304 all build the VIP adapter, and 104, 203 and 306 build the horizontal list. Codes
        // without a case here, such as 101, 305, 1, 2 and 1001, return null.
        switch (template) {
            case TEMPLATE_PLACESNEARBY:
                return getPlacesNearbyAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_SONGLIST:
                return getSongListAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_VENUECHECKIN:
                return getVenuePromotionAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_VENUEAWARDS:
                return getVenueAwardsAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_VENUEAWARDS_HORIZONTAL:
                return getHorizontalListAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_SONGLIST_HORIZONTAL:
                return getHorizontalListAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_RABBITFEED:
                return getRabbitFeedAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_PROFILE:
                return getVipsAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_VIPS:
                return getVipsAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_PEOPLELIST:
                return getVipsAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_PEOPLE_HORIZONTAL:
                return getHorizontalListAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_SONGLIST_MATRIX_SMALL:
            case TEMPLATE_SONGLIST_MATRIX_MEDIUM:
            case TEMPLATE_SONGLIST_MATRIX_LARGE:
            case TEMPLATE_PEOPLE_MATRIX_MEDIUM:
            case TEMPLATE_PEOPLE_MATRIX_SMALL:
            case TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM:
            case TEMPLATE_VENUEAWARDS_MATRIX_SMALL:
            case TEMPLATE_JUKEBOX_MATRIX_LARGE:
            case TEMPLATE_STYLE_MATRIX_LARGE:
                // All nine matrix codes share one outer grid adapter; getGridAdapter picks its
                // layout by size, and each tile inside comes from getNestedChildRecyclerAdapter
                // with the same code.
                return getGridAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_VENUEPROMOTION:
                return getVenuePromotionAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_VENUESOCIAL:
                return getVenueSocialAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_NEWS:
                return getNewsAdapter(activity, root, itemTypeId, template);
            default:
                return null;
        }
    }

    /**
     * Adapter for a single tile in a matrix or horizontal list
     * @param root the root object for the tile
     * @param itemTypeId the item type of the items
     * @param template the template
     * @return the tile adapter, or null if the template has no nested tiles
     */
    public static RecyclerAdapter getNestedChildRecyclerAdapter(Activity activity, JsonNode root,
                                                                long itemTypeId, int template) {
        // These codes match exactly the horizontal and matrix codes that getRecyclerAdapter sends
        // to the nested builders, so a new nested template must be added to both switches.
        switch (template) {
            case TEMPLATE_SONGLIST_HORIZONTAL:
            case TEMPLATE_PEOPLE_HORIZONTAL:
            case TEMPLATE_VENUEAWARDS_HORIZONTAL:
                return getHorizontalItemAdapter(activity, root, itemTypeId, template);
            case TEMPLATE_PEOPLE_MATRIX_MEDIUM:
            case TEMPLATE_PEOPLE_MATRIX_SMALL:
            case TEMPLATE_SONGLIST_MATRIX_MEDIUM:
            case TEMPLATE_SONGLIST_MATRIX_SMALL:
            case TEMPLATE_SONGLIST_MATRIX_LARGE:
            case TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM:
            case TEMPLATE_VENUEAWARDS_MATRIX_SMALL:
            case TEMPLATE_JUKEBOX_MATRIX_LARGE:
            case TEMPLATE_STYLE_MATRIX_LARGE:
                return getGridItemAdapter(activity, root, itemTypeId, template);
        }
        // Reached for plain list templates, which have no child tiles.
        return null;
    }

    /**
     * Tagged TEMPLATE_LARGE_HEADER rather than the caller's template; getImageBucketForTemplate
     * maps that code to the full-width bucket.
     */
    public static VenueHeaderJsonAdapter getVenueHeaderAdapter(Activity activity, JsonNode root,
                                                               JsonNode rootData, VenueHeaderHelper helper, long itemTypeId) {
        return new VenueHeaderJsonAdapter(activity, R.layout.list_header_venue,
                JSON_PATHS_VENUEHEADER, VIEW_IDS_VENUEHEADER, root, rootData, helper, itemTypeId, TEMPLATE_LARGE_HEADER);
    }

    /**
     * Passes empty key and view arrays, so no fields are bound through the shared arrays; the
     * template tag is TEMPLATE_STYLE_INFO, not the large header code the other headers use.
     */
    public static ChangeMoodHeaderJsonAdapter getChangeMoodHeaderAdapter(Activity activity, JsonNode root,
                                                               JsonNode rootData, ChangeMoodHeaderHelper helper, long itemTypeId) {
        return new ChangeMoodHeaderJsonAdapter(activity, R.layout.list_header_change_mood,
                new String[]{}, new int[]{}, root, rootData, helper, itemTypeId, TEMPLATE_STYLE_INFO);
    }

    /**
     * Binds Text to the profile name and Uri to the profile image, using the large header template
     * tag.
     */
    public static ProfileHeaderJsonAdapter getProfileAdapter(Activity activity, JsonNode root,
                                                             JsonNode rootData,
                                                             ProfileHeaderHelper helper, long itemTypeId) {
        return new ProfileHeaderJsonAdapter(activity, R.layout.list_header_profile,
                JSON_PATHS_PROFILE, VIEW_IDS_PROFILE, root, rootData, helper, itemTypeId, TEMPLATE_LARGE_HEADER);
    }

    /**
     * Adapter for tiles in jukebox or like screens.
     * @param activity activity
     * @param root the root object for the tile
     * @param itemTypeId the item type of the tile
     * @param template the tiles
     *
     * @return the tile adapter
     */
    private static RecyclerJsonAdapter getGridItemAdapter(Activity activity, JsonNode root,
                                                           long itemTypeId, int template) {
        // Worked example: a person tile under template 308 reaches the final else, getMatrixSize
        // returns MEDIUM, and the standard text layout is used.
        int layoutId;
        // The layout and the bindings below are chosen by separate checks on itemTypeId, so they
        // must stay in step. For example, a song gets the image-only layout together with the song
        // tile bindings, which fill only item_img.
        if (itemTypeId == ItemTypes.SONG_ITEM) {
            layoutId = R.layout.recyclerview_grid_item_image_only;
        } else if (itemTypeId == ItemTypes.STYLE_ITEM) {
            // Style tiles get their own layout whatever the matrix size.
            layoutId = R.layout.recyclerview_grid_item_style;
        } else {
            // For any other item type, only LARGE matrices get the large-text layout, and small and
            // medium share the standard text layout.
            layoutId = getMatrixSize(template) == MatrixSize.LARGE ?
                    R.layout.recyclerview_grid_item_with_large_text :
                    R.layout.recyclerview_grid_item_with_text;
        }

        // The item type decides which tile bindings are used.
        String[] jsonPathStrings = new String[0];
        // If itemTypeId matches none of the checks below, both arrays stay empty and the tile
        // binds no fields from the JSON.
        int[] viewIds = new int[0];
        // itemTypeId is compared for exact equality, so an id that differs from these types in
        // any way falls through to the empty bindings.
        if (itemTypeId == ItemTypes.PERSON_ITEM) {
            // A person tile binds Uri to the image and ScreenName to the primary text.
            jsonPathStrings = JSON_PATHS_PERSON_TILE;
            viewIds = VIEW_IDS_PERSON_TILE;
        } else if (itemTypeId == ItemTypes.VENUE_ITEM) {
            jsonPathStrings = JSON_PATHS_VENUE_TILE;
            viewIds = VIEW_IDS_VENUE_TILE;
        }  else if (itemTypeId == ItemTypes.SONG_ITEM) {
            jsonPathStrings = JSON_PATHS_SONG_TILE;
            viewIds = VIEW_IDS_SONG_TILE;
        }  else if (itemTypeId == ItemTypes.MUSICSELECTION_ITEM) {
            jsonPathStrings = JSON_PATHS_MUSICSELECTION_TILE;
            viewIds = VIEW_IDS_MUSICSELECTION_TILE;
        } else if (itemTypeId == ItemTypes.STYLE_ITEM) {
            jsonPathStrings = JSON_PATHS_STYLE_TILE;
            viewIds = VIEW_IDS_STYLE_TILE;
        }

        // Grid tiles use the same adapter class as horizontal list tiles; only the layout and the
        // bindings differ.
        return new HorizontalListItemJsonAdapter(activity, layoutId, jsonPathStrings,
                viewIds, root, itemTypeId, template);
    }

    /**
     * Empty key and view arrays are passed, so nothing is bound through the shared arrays for this
     * section.
     */
    private static VenueSocialJsonAdapter getVenueSocialAdapter(Activity activity, JsonNode root,
                                                                long itemTypeId, int template) {
        return new VenueSocialJsonAdapter(activity, R.layout.list_social_section,
                new String[]{}, new int[]{}, root, itemTypeId, template);
    }

    /**
     * Shared by the check-in (103) and promotion (400) templates; the incoming code is passed
     * through unchanged.
     */
    private static RecyclerJsonAdapter getVenuePromotionAdapter(Activity activity, JsonNode root,
                                                                long itemTypeId, int template) {
        return new EventJsonAdapter(activity, R.layout.list_item_event, JSON_PATHS_VENUEPROMOTION,
                VIEW_IDS_VENUEPROMOTION, root, itemTypeId, template);
    }

    /**
     * Title, tags and time each take a Text key, and the image takes Uri.
     */
    private static RecyclerJsonAdapter getNewsAdapter(Activity activity, JsonNode root,
                                                                long itemTypeId, int template) {
        return new NewsJsonAdapter(activity, R.layout.list_item_news, JSON_PATHS_NEWS,
                VIEW_IDS_NEWS, root, itemTypeId, template);
    }

    private static NestedRecyclerJsonAdapter getGridAdapter(Activity activity, JsonNode root,
                                                            long itemTypeId, int template) {
        int layoutId;
        // Anything not MEDIUM or LARGE uses the small grid: 601 gives the large grid, 202 the
        // medium, and 105 falls to the small default.
        switch (getMatrixSize(template)) {
            case LARGE:
                layoutId = R.layout.recyclerview_grid_large;
                break;
            case MEDIUM:
                layoutId = R.layout.recyclerview_grid_medium;
                break;
            default:
                layoutId = R.layout.recyclerview_grid_small;
                break;
        }

        // The grid itself gets no key or view arrays; its tiles are bound by the child adapters.
        return new GridJsonAdapter(activity, layoutId, root, itemTypeId, template);
    }

    /**
     * Song rows use the jukebox adapter with the song list bindings.
     */
    private static RecyclerJsonAdapter getSongListAdapter(Activity activity, JsonNode root,
                                                          long itemTypeId, int template) {
        return new JukeboxJsonAdapter(activity, R.layout.list_item_song, JSON_PATHS_SONGLIST,
                VIEW_IDS_SONGLIST, root, itemTypeId, template);
    }

    /**
     * Nearby places use the venue adapter and the nearby row layout.
     */
    private static RecyclerJsonAdapter getPlacesNearbyAdapter(Activity activity, JsonNode root,
                                                              long itemTypeId, int template) {
        return new VenueJsonAdapter(activity, R.layout.list_item_venue_nearby,
                JSON_PATHS_PLACESNEARBY, VIEW_IDS_PLACESNEARBY, root, itemTypeId, template);
    }

    /**
     * Venue awards in list form use the award row layout and its five bindings.
     */
    private static RecyclerJsonAdapter getVenueAwardsAdapter(Activity activity, JsonNode root,
                                                             long itemTypeId, int template) {
        return new AwardJsonAdapter(activity, R.layout.list_item_venue_award,
                JSON_PATHS_VENUEAWARDS, VIEW_IDS_VENUEAWARDS, root, itemTypeId, template);
    }

    /**
     * Five views, with the image bound from Uri, paired with JSON_PATHS_RABBITFEED.
     */
    private static RecyclerJsonAdapter getRabbitFeedAdapter(Activity activity, JsonNode root,
                                                            long itemTypeId, int template) {
        return new RabbitJsonAdapter(activity, R.layout.list_item_rabbit, JSON_PATHS_RABBITFEED,
                VIEW_IDS_RABBITFEED, root, itemTypeId, template);
    }

    /**
     * Used for the profile, VIP and people list codes alike, all with the same row layout and
     * bindings.
     */
    private static RecyclerJsonAdapter getVipsAdapter(Activity activity,
                                                      JsonNode root, long itemTypeId, int template) {
        return new VipJsonAdapter(activity, R.layout.list_item_vip, JSON_PATHS_VIPS,
                VIEW_IDS_VIPS, root, itemTypeId, template);
    }

    /**
     * The horizontal container gets no key or view arrays; the items inside come from
     * getHorizontalItemAdapter through getNestedChildRecyclerAdapter.
     */
    private static NestedRecyclerJsonAdapter getHorizontalListAdapter(Activity activity,
                                                                      JsonNode root, long itemTypeId, int template) {
        return new HorizontalListJsonAdapter(activity, R.layout.recyclerview_horizontal, root,
                itemTypeId, template);
    }

    /**
     * Same item type checks as getGridItemAdapter, but without the style case, so that
     * type gets empty bindings here.
     */
    private static RecyclerJsonAdapter getHorizontalItemAdapter(Activity activity,
                                                                JsonNode root, long itemTypeId, int template) {
        // The item type decides which tile bindings are used.
        String[] jsonPathStrings = new String[0];
        // Both arrays start empty, so an item type matching no check binds no fields.
        int[] viewIds = new int[0];
        if (itemTypeId == ItemTypes.PERSON_ITEM) {
            jsonPathStrings = JSON_PATHS_PERSON_TILE;
            viewIds = VIEW_IDS_PERSON_TILE;
        } else if (itemTypeId == ItemTypes.VENUE_ITEM) {
            jsonPathStrings = JSON_PATHS_VENUE_TILE;
            viewIds = VIEW_IDS_VENUE_TILE;
        }  else if (itemTypeId == ItemTypes.SONG_ITEM) {
            jsonPathStrings = JSON_PATHS_SONG_TILE;
            viewIds = VIEW_IDS_SONG_TILE;
        }  else if (itemTypeId == ItemTypes.MUSICSELECTION_ITEM) {
            jsonPathStrings = JSON_PATHS_MUSICSELECTION_TILE;
            viewIds = VIEW_IDS_MUSICSELECTION_TILE;
        }

        // Every item type gets the same horizontal item layout here, unlike grid tiles, whose
        // layout varies by item type and size.
        return new HorizontalListItemJsonAdapter(activity, R.layout.recyclerview_horizontal_item,
                jsonPathStrings, viewIds, root, itemTypeId, template);
    }

    /**
     * Same layout and bindings as the song list, but built on the play history adapter class.
     */
    public static RecyclerJsonAdapter getLastPlayedAdapter(Activity activity, JsonNode root,
                                                           long itemTypeId, int template) {
        PlayHistoryJsonAdapter adapter = new PlayHistoryJsonAdapter(activity, R.layout.list_item_song, JSON_PATHS_SONGLIST,
                VIEW_IDS_SONGLIST, root, itemTypeId, template);
        // Set before returning, so callers always receive the adapter with this flag already
        // applied.
        adapter.hideFirstElement(true);
        return adapter;
    }

    /**
     * The only header bound through the shared arrays with a now-playing image view, from the Uri
     * key.
     */
    public static PlayHistoryHeaderJsonAdapter getPlayHistoryHeaderAdapter(Activity activity, JsonNode root,
                                                                           JsonNode rootData, PlayHistoryHeaderHelper helper, long itemTypeId) {
        return new PlayHistoryHeaderJsonAdapter(activity, R.layout.list_header_play_history,
                JSON_PATHS_PLAY_HISTORY_HEADER, VIEW_IDS_PLAY_HISTORY_HEADER, root, rootData, helper, itemTypeId, TEMPLATE_LARGE_HEADER);
    }

    /**
     * Passes empty arrays, so this header binds nothing through the shared key and view arrays.
     */
    public static JukeboxHeaderJsonAdapter getJukeboxHeaderAdapter(Activity activity, JsonNode root,
                                                                   JsonNode rootData, JukeboxHeaderHelper helper, long itemTypeId) {
        return new JukeboxHeaderJsonAdapter(activity, R.layout.list_header_jukebox,
                new String[]{}, new int[]{}, root, rootData, helper, itemTypeId, TEMPLATE_LARGE_HEADER);
    }

    /**
     * Builds a separator row holding only the given title; no JSON is involved.
     */
    public static RecyclerSectionSeparator getRecyclerSectionSeperator(Activity activity, String headerTitle) {
        return new RecyclerSectionSeparator(activity, headerTitle);
    }

    /**
     * Returns the first recognised code in the array, or TEMPLATE_UNSUPPORTED when none matches or
     * the node is empty. For [1, 305, 500, 100], codes 1 and 305 are not listed, so 500 is
     * returned.
     */
    public static int canRenderTemplate(JsonNode root) {
        // Jackson gives size 0 for a non-array node, so the loop does not run and this initial
        // value is returned.
        int sub_template = TEMPLATE_UNSUPPORTED;
        for (int i = 0; i < root.size(); i++) {
            int candidate = root.get(i).asInt();
            if (candidate == TEMPLATE_PLACESNEARBY ||
                    candidate == TEMPLATE_VENUEHEADER ||
                    candidate == TEMPLATE_VENUEAWARDS ||
                    candidate == TEMPLATE_VENUEAWARDS_HORIZONTAL ||
                    candidate == TEMPLATE_VENUEAWARDS_MATRIX_SMALL ||
                    candidate == TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM ||
                    candidate == TEMPLATE_VENUECHECKIN ||
                    candidate == TEMPLATE_SONGLIST ||
                    candidate == TEMPLATE_SONGLIST_HORIZONTAL ||
                    candidate == TEMPLATE_SONGLIST_MATRIX_SMALL ||
                    candidate == TEMPLATE_SONGLIST_MATRIX_MEDIUM ||
                    candidate == TEMPLATE_SONGLIST_MATRIX_LARGE ||
                    candidate == TEMPLATE_RABBITFEED ||
                    candidate == TEMPLATE_PROFILE ||
                    candidate == TEMPLATE_PEOPLE_HORIZONTAL ||
                    candidate == TEMPLATE_PEOPLE_MATRIX_SMALL ||
                    candidate == TEMPLATE_PEOPLE_MATRIX_MEDIUM ||
                    candidate == TEMPLATE_VIPS ||
                    candidate == TEMPLATE_PEOPLELIST ||
                    candidate == TEMPLATE_VENUEPROMOTION ||
                    candidate == TEMPLATE_VENUESOCIAL ||
                    candidate == TEMPLATE_JUKEBOX_MATRIX_LARGE ||
                    candidate == TEMPLATE_STYLE_MATRIX_LARGE ||
                    candidate == TEMPLATE_STYLE_INFO ||
                    candidate == TEMPLATE_NEWS) {
                // The break makes array order the priority: an earlier recognised code wins over
                // any later one.
                sub_template = candidate;
                break;
            }
        }
        return sub_template;
    }


    /**
     * Returns the screen width in tiles for the given template.
     *
     * @param context context used to read the resources
     * @param template the template
     * @return the number of tiles across the screen
     */
    public static int getScreenWidthInGridTiles(Context context, int template) {
        Resources resources = context.getResources();
        // Only the large, small and medium matrix codes are listed; every other code, such as 306
        // or 100, gets the small-tile count.
        switch (template) {
            case TEMPLATE_STYLE_MATRIX_LARGE:
            case TEMPLATE_JUKEBOX_MATRIX_LARGE:
            case TEMPLATE_SONGLIST_MATRIX_LARGE:
                return resources.getInteger(R.integer.screen_width_in_large_tiles);
            case TEMPLATE_SONGLIST_MATRIX_SMALL:
            case TEMPLATE_PEOPLE_MATRIX_SMALL:
            case TEMPLATE_VENUEAWARDS_MATRIX_SMALL:
                return resources.getInteger(R.integer.screen_width_in_small_tiles);
            case TEMPLATE_SONGLIST_MATRIX_MEDIUM:
            case TEMPLATE_PEOPLE_MATRIX_MEDIUM:
            case TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM:
                return resources.getInteger(R.integer.screen_width_in_medium_tiles);
            default:
                return resources.getInteger(R.integer.screen_width_in_small_tiles);
        }
    }

    /**
     * Returns the bucket size to be used for the given template.
     *
     * @param context context used to read the resources
     * @param template the template
     * @return the image bucket name
     */
    public static String getImageBucketForTemplate(Context context, int template) {
        Resources resources = context.getResources();
        // Read before the switch as the fallback; it is the same resource as the first case group,
        // so those codes and unlisted codes return the same string.
        String bucketString = resources.getString(R.string.bucket_size_list_image);
        switch (template) {
            case TEMPLATE_PLACESNEARBY:
            case TEMPLATE_VENUECHECKIN:
            case TEMPLATE_VENUEPROMOTION:
            case TEMPLATE_VENUESOCIAL:
            case TEMPLATE_RABBITFEED:
            case TEMPLATE_VENUEAWARDS:
            case TEMPLATE_SONGLIST:
            case TEMPLATE_TEXT_ONLY:
            case TEMPLATE_PROFILE:
            case TEMPLATE_VENUEAWARDS_HORIZONTAL:
            case TEMPLATE_SONGLIST_HORIZONTAL:
            case TEMPLATE_PEOPLE_HORIZONTAL:
            case TEMPLATE_VIPS:
            case TEMPLATE_PEOPLELIST:
            case TEMPLATE_STYLE_INFO:
            case TEMPLATE_VIPS_HORIZONTAL:
            case TEMPLATE_NEWS:
                return resources.getString(R.string.bucket_size_list_image);
            case TEMPLATE_SONGLIST_MATRIX_MEDIUM:
            case TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM:
            case TEMPLATE_PEOPLE_MATRIX_MEDIUM:
                // Medium matrices of all three kinds share one bucket.
                return resources.getString(R.string.bucket_medium_tiles);
            case TEMPLATE_PEOPLE_MATRIX_SMALL:
            case TEMPLATE_VENUEAWARDS_MATRIX_SMALL:
                return resources.getString(R.string.bucket_small_tiles);
            case TEMPLATE_SONGLIST_MATRIX_SMALL:
                // Small song matrices get the same small-tile bucket as the other small matrices.
                return resources.getString(R.string.bucket_small_tiles);
            case TEMPLATE_SONGLIST_MATRIX_LARGE:
            case TEMPLATE_STYLE_MATRIX_LARGE:
            case TEMPLATE_JUKEBOX_MATRIX_LARGE:
                // All three large matrix codes share the large-tile bucket.
                return resources.getString(R.string.bucket_large_tiles);
            case TEMPLATE_VENUEHEADER:
                // The venue header and the large header code both use the full-width image bucket.
                return resources.getString(R.string.bucket_full_width_image);
            case TEMPLATE_LARGE_HEADER:
                return resources.getString(R.string.bucket_full_width_image);
            default:
                return bucketString;
        }
    }

    /**
     * Anything not listed as medium or large counts as SMALL, including list codes; both callers
     * reach this only with matrix codes.
     */
    private static MatrixSize getMatrixSize(int template) {
        switch (template) {
            case TEMPLATE_PEOPLE_MATRIX_MEDIUM:
            case TEMPLATE_SONGLIST_MATRIX_MEDIUM:
            case TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM:
                return MatrixSize.MEDIUM;
            case TEMPLATE_SONGLIST_MATRIX_LARGE:
            case TEMPLATE_JUKEBOX_MATRIX_LARGE:
            case TEMPLATE_STYLE_MATRIX_LARGE:
                return MatrixSize.LARGE;
            default:
                return MatrixSize.SMALL;
        }
    }

    /**
     * Returns false only for the listed horizontal and small or medium matrix codes. Every other
     * code returns true, including the large matrices 204, 601 and 1000 and all list templates.
     */
    public static boolean getLoadImagesInReverseOrder(int template) {
        switch (template) {
            case TEMPLATE_VENUEAWARDS_HORIZONTAL:
            case TEMPLATE_VENUEAWARDS_MATRIX_SMALL:
            case TEMPLATE_VENUEAWARDS_MATRIX_MEDIUM:
            case TEMPLATE_SONGLIST_HORIZONTAL:
            case TEMPLATE_SONGLIST_MATRIX_SMALL:
            case TEMPLATE_SONGLIST_MATRIX_MEDIUM:
            case TEMPLATE_PEOPLE_HORIZONTAL:
            case TEMPLATE_PEOPLE_MATRIX_SMALL:
            case TEMPLATE_PEOPLE_MATRIX_MEDIUM:
            case TEMPLATE_VIPS_HORIZONTAL:
                return false;
        }
        return true;
    }

    /**
     * Used only to choose layouts in getGridAdapter and getGridItemAdapter.
     */
    private enum MatrixSize {
        SMALL, MEDIUM, LARGE
    }
}
