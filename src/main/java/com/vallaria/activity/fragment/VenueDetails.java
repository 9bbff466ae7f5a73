/*
 * Shows a venue's details as a list built from a JSON response. Each renderable entry of
 * "Sections" becomes an adapter in one merged adapter: the venue header section gets its own
 * header adapter, and the social section is reduced to three links first. onAttach reads the venue
 * id from the host activity's intent and builds the like and check-in controllers with it, so
 * attaching must come before any like or check-in. onClick routes taps to the stored links, to
 * item screens, or to like and check-in. Like and check-in may first pass through a Facebook
 * sign-in screen, and onActivityResult resumes them afterwards.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.activity.adapters.header.VenueHeaderJsonAdapter;
import com.vallaria.activity.fragment.checkin.CheckinCallController;
import com.vallaria.activity.fragment.checkin.CheckinableView;
import com.vallaria.activity.fragment.checkin.DefaultCheckinResponseHandler;
import com.vallaria.activity.fragment.liking.LikeCallController;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.activity.fragment.liking.VenueLikeResponseHandler;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.facebook.FacebookCheckinDetails;
import com.vallaria.facebook.FacebookVenueLikeDetails;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.factory.IntentFactory;
import com.vallaria.helpers.VenueHeaderHelper;
import com.vallaria.iab.helper.TopUpActionDisabler;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class VenueDetails extends VallaRiaRecyclerViewFragment
        implements RecyclerAdapterOnClickListener, LikeableView, CheckinableView {

    /**
     * Key under the event section's "Places" object that holds the Google Maps link.
     */
    private static final String GOOGLE = "Google";

    /**
     * Field names read inside each social item, whose Data object carries an Id and a Url.
     */
    private static final String DATA = "Data";
    private static final String ID = "Id";

    private static final String URL = "Url";

    /**
     * Request codes that tell onActivityResult whether a finished sign-in should resume a like or
     * a check-in.
     */
    private static final int REQUEST_CODE_FACEBOOK_AUTH = 200;
    private static final int REQUEST_CODE_FACEBOOK_AUTH_CHECKIN = 201;
    /**
     * Data.Id values that choose which link a social item sets; any other id is ignored.
     */
    private static final int VPR_FACEBOOK_ID = -1;
    private static final int VPR_TWITTER_ID = -2;
    private static final int VPR_WEBSITE_ID = -3;

    /**
     * Read in onAttach and handed to both controllers.
     */
    private String venueId;
    /**
     * Set by flattenSocialNode; onClick only opens a link when its string is non-empty.
     */
    private String facebookUrl;
    private String twitterUrl;
    private String webUrl;

    /**
     * Captured in onClick so the controllers can reach them through the view getters.
     */
    private CheckBox likeButton;
    private Button checkinButton;
    /**
     * Computed in onSuccess and passed into the music digest and play history intents.
     */
    private boolean isVenueAllowedTopUp;

    private TextView likesValue;

    /**
     * "Custom" value of the last event section seen in onSuccess; it feeds check-in details and
     * getVenueGoogleMapsUrl.
     */
    private JsonNode whatHappeningCustomNode;

    private final PopUpController popUpController
            = new PopUpController(this, this, VallaRia.getIntentFactory());

    private final VenueHeaderHelper venueHeaderHelper = new VenueHeaderHelper();

    private LikeCallController likeCallController;
    /**
     * Read only by onSuccess, so hideHeader must be called before the response arrives to take
     * effect.
     */
    private boolean hideHeader;
    private CheckinCallController checkinCallController;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The helper is initialised first because the response handlers built below are given it.
        venueHeaderHelper.init(context);

        // Only an Activity context supplies the intent; otherwise venueId keeps its previous
        // value.
        if (context instanceof Activity) {
            setupVenueId(((Activity) context));
        }

        // Both controllers are built on the first attach only, capturing the venueId set just
        // above, and are reused on later attaches.
        if (likeCallController == null) {
            VenueLikeResponseHandler responseHandler =
                    new VenueLikeResponseHandler(VallaRia.getContext(),
                            this,
                            venueHeaderHelper,
                            popUpController);
            likeCallController = new LikeCallController(context,
                    this,
                    disposable,
                    responseHandler,
                    venueId,
                    ItemTypes.VENUE_ITEM);
        }

        if (checkinCallController == null) {
            DefaultCheckinResponseHandler defaultCheckinResponseHandler
                    = new DefaultCheckinResponseHandler(VallaRia.getContext(),
                                        this,
                                        venueHeaderHelper,
                                        popUpController);
            checkinCallController = new CheckinCallController(this,
                                    disposable,
                                    defaultCheckinResponseHandler,
                                    venueId);
        }

    }

    private void setupVenueId(final Activity activity) {
        final Intent intent = activity.getIntent();
        final Uri data = intent.getData();
        // For example, a data URI ending in ?venue=42 gives "42".
        venueId = data.getQueryParameter("venue");
        // isEmpty covers both a missing parameter (null) and an empty value.
        if (TextUtils.isEmpty(venueId)) {
            throw new RuntimeException("Venue Id must be set in the intent's data uri");
        }
    }

    /**
     * Walks the social items and stores each known link in its field, then returns one object with
     * Facebook, Twitter and Web keys. The social adapter therefore gets a single item. A later
     * item with the same id overwrites an earlier one. For example, one item with Data {Id: -2,
     * Url: " t.co/x "} gives twitterUrl "t.co/x" and leaves the other two as "".
     */
    private JsonNode flattenSocialNode(JsonNode socialNodes) {
        // a link that the section leaves out is empty, so its button is off
        facebookUrl = twitterUrl = webUrl = "";

        for (int i = 0; i < socialNodes.size(); i++) {
            JsonNode socialNode = socialNodes.get(i);
            // Null entries and entries without Data are skipped rather than failing the whole
            // section.
            if (socialNode == null) {
                continue;
            }

            JsonNode dataNode = socialNode.get(DATA);
            if (dataNode == null) {
                continue;
            }

            final int id = dataNode.get(ID).asInt();
            // Trimming turns a whitespace-only Url into "", which keeps that button inactive.
            final String url = dataNode.get(URL).asText().trim();

            switch (id) {
                case VPR_FACEBOOK_ID:
                    facebookUrl = url;
                    break;
                case VPR_TWITTER_ID:
                    twitterUrl = url;
                    break;
                case VPR_WEBSITE_ID:
                    webUrl = url;
                    break;
                default:
                    break;
            }
        }

        ObjectNode objectNode = vallaRia.getObjectMapper().createObjectNode();
        objectNode.put("Facebook", facebookUrl);
        objectNode.put("Twitter", twitterUrl);
        objectNode.put("Web", webUrl);

        return objectNode;
    }

    @Override
    public void onSuccess(final JsonNode responseAsNode) {
        // Top-up permission is decided once from the whole response.
        final TopUpActionDisabler actionDisabler = new TopUpActionDisabler(responseAsNode);
        isVenueAllowedTopUp = actionDisabler.isAllowed();

        // Adapters, and their separators, are appended in the order of the Sections array.
        final MergeRecyclerAdapter mergeAdapter = new MergeRecyclerAdapter();

        // Skip the first section when the header is hidden
        int i = 0;
        if (hideHeader) {
            i = 1;
        }

        // Without Sections, an empty merged adapter is still set at the end.
        if (responseAsNode.has("Sections")) {
            final JsonNode sectionsNode = responseAsNode.get("Sections");

            for (; i < sectionsNode.size(); i++) {
                final String headerTitle = sectionsNode.get(i).path("Title").asText();
                final JsonNode sectionNode = sectionsNode.get(i);
                final JsonNode templateArrayNode = sectionNode.get("Templates");
                final int templateId = AdapterFactory.canRenderTemplate(templateArrayNode);
                // A template id of 0 means no template in the section can be rendered, so the
                // section is dropped.
                if (templateId == 0) {
                    continue;
                }

                final long itemTypeId = sectionNode.path("ItemTypeId").asLong();

                JsonNode itemsNode = sectionNode.get("Items");
                // The venue header section is wired to the header's click targets, and the helper
                // keeps its JSON. continue skips the separator and the generic adapter for it.
                if (itemTypeId == ItemTypes.VENUE_ITEM &&
                                templateId == AdapterFactory.TEMPLATE_VENUEHEADER) {
                    final VenueHeaderJsonAdapter venueVprHeaderAdapter =
                            AdapterFactory.getVenueHeaderAdapter(getActivity(),
                                     sectionNode,
                                     itemsNode,
                                     venueHeaderHelper,
                                     itemTypeId);
                    venueVprHeaderAdapter.setOnClickListener(this,
                            R.id.venue_primary,
                            R.id.venue_secondary,
                            R.id.venue_secondary_left,
                            R.id.venue_secondary_right,
                            R.id.venue_img,
                            R.id.venue_like);
                    mergeAdapter.addAdapter(venueVprHeaderAdapter);
                    venueHeaderHelper.setJson(sectionNode);
                    continue;
                }

                // Social networks section
                if (templateId == AdapterFactory.TEMPLATE_VENUESOCIAL) {
                    // Replaces the items array with the single flattened object built from it.
                    itemsNode = flattenSocialNode(itemsNode);
                }

                final RecyclerAdapter adapter = AdapterFactory.getRecyclerAdapter(getActivity(),
                        itemsNode,
                        itemTypeId,
                        templateArrayNode);
                // Sections the factory cannot build are skipped.
                if (adapter == null) {
                    continue;
                }

                // The social adapter reports taps only on its three buttons; other adapters report
                // taps on their items.
                if (templateId == AdapterFactory.TEMPLATE_VENUESOCIAL) {
                    adapter.setOnClickListener(this, R.id.venue_social_facebook,
                                        R.id.venue_social_twitter,
                                        R.id.venue_social_web);
                } else {
                    adapter.setOnClickListener(this);
                }

                // path("Title").asText() yields "" for a missing title, so untitled sections get
                // no separator.
                if (!TextUtils.isEmpty(headerTitle)) {
                    addRecyclerSectionSeparator(mergeAdapter,
                                                AdapterFactory.getRecyclerSectionSeperator(getActivity(), headerTitle),
                                                adapter);
                }
                mergeAdapter.addAdapter(adapter);

                // Each event section overwrites the node, so the last one wins.
                if (itemTypeId == ItemTypes.EVENT_ITEM) {
                    whatHappeningCustomNode = sectionsNode.get(i).findValue("Custom");
                }
            }
        }

        setAdapter(mergeAdapter);
    }

    @Override
    public void onClick(final RecyclerJsonAdapter adapter,
                            final View view,
                            final View itemView,
                            final Long itemId,
                            final int position) {
        // Dispatches on the tapped view's id; the default branch handles header actions and
        // ordinary items.
        switch (view.getId()) {
            case R.id.venue_social_facebook:
                // An empty link means the section had none, so the tap does nothing.
                if (facebookUrl.length() > 0) {
                    final Intent intent = getIntentFactory().getViewInFacebookIntent(facebookUrl);
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.venue_social_twitter:
                if (twitterUrl.length() > 0) {
                    final Intent intent = getIntentFactory().getViewInTwitterIntent(twitterUrl);
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.venue_social_web:
                if (webUrl.length() > 0) {
                    final Intent intent = getIntentFactory().getViewIntent(webUrl);
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.venue_like:
                // The views are stored before any sign-in, so they are still set when doLike runs
                // from onActivityResult.
                likesValue = (TextView) itemView.findViewById(R.id.venue_likes);
                likeButton = (CheckBox) view;
                // A non-null intent means sign-in is needed first; the like then continues in
                // onActivityResult.
                Intent likeIntent = venueHeaderHelper.buildFacebookAuthIntentIfRequired(likeButton.isChecked());
                if (likeIntent != null) {
                    startActivityForResult(likeIntent, REQUEST_CODE_FACEBOOK_AUTH);
                } else {
                    doLike();
                }
                break;
            default:
                // Action 1 opens the music digest, 2 opens the play history and 3 checks in. Each
                // returns, so item navigation below is never reached for them.
                final int actionId = venueHeaderHelper.getActionId(view);
                if (actionId == 1) {
                    startActivity(venueHeaderHelper.buildMusicDigestIntent(isVenueAllowedTopUp));
                    return;
                } else if (actionId == 2) {
                    startActivity(venueHeaderHelper.buildPlayHistoryIntent(isVenueAllowedTopUp));
                    return;
                } else if (actionId == 3) {
                    // Once already checked in, the check-in action does nothing.
                    if (!venueHeaderHelper.amCheckedIn()) {
                        checkinButton = (Button) view;
                        Intent intent = venueHeaderHelper.buildFacebookAuthIntentIfRequired(true);
                        if (intent != null) {
                            startActivityForResult(intent, REQUEST_CODE_FACEBOOK_AUTH_CHECKIN);
                        } else {
                            doCheckin();
                        }
                    }
                    return;
                }

                // An item id equal to the venue item type opens nothing.
                if (itemId.longValue() == ItemTypes.VENUE_ITEM) {
                    return;
                }

                final Intent intent = getIntentFactory()
                        .getItemIdIntent(itemId, adapter, position, new ActionMask(), "");
                if (intent != null) {
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled sign-in goes on without Facebook, as the check-in screen does.
        if (requestCode == REQUEST_CODE_FACEBOOK_AUTH) {
            // The result code is not checked, so the like or check-in runs whatever the sign-in
            // outcome.
            doLike();
        } else if (requestCode == REQUEST_CODE_FACEBOOK_AUTH_CHECKIN) {
            doCheckin();
        }
    }

    private void doLike() {
        FacebookVenueLikeDetails facebookVenueLikeDetails = venueHeaderHelper.buildFacebookLikeDetails();
        // Uses the like button captured at click time.
        likeCallController.startLikeCall(likeButton, facebookVenueLikeDetails);
    }

    private void doCheckin() {
        // whatHappeningCustomNode is null here when no event section was loaded.
        FacebookCheckinDetails facebookCheckinDetails= venueHeaderHelper.buildFacebookCheckinDetails(whatHappeningCustomNode);
        checkinCallController.startCheckinCall(facebookCheckinDetails);
    }

    private IntentFactory getIntentFactory() {
        return VallaRia.getIntentFactory();
    }

    public void hideHeader(final boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    @Override
    public CheckBox getLikeButton() {
        return likeButton;
    }

    @Override
    public TextView getLikesLabel() {
        return likesValue;
    }

    @Override
    public TextView getLikesValue() {
        return likesValue;
    }

    @Override
    public Button getCheckinButton() {
        return checkinButton;
    }

    public JsonNode getWhatsHappeningNode() {
        return whatHappeningCustomNode;
    }

    public JsonNode getVenueDetails() {
        return venueHeaderHelper.getVenueDetails();
    }

    public String getVenueNameAndAddress() {
        return venueHeaderHelper.getVenueNameAndAddress();
    }

    public String getVenueGoogleMapsUrl() {
        // Each level is checked first, so a missing Places or Google entry returns "".
        // path(URL).asText() also gives "" when Url is absent.
        if (whatHappeningCustomNode != null && whatHappeningCustomNode.has("Places") && whatHappeningCustomNode.get("Places").has(GOOGLE)) {
            return whatHappeningCustomNode.get("Places").get(GOOGLE).path(URL).asText();
        } else {
            return "";
        }
    }
}
