/*
 * Shows a venue header with like, check-in, music-digest and play-history actions. On attach to an
 * Activity it creates a like controller and a check-in controller once each. Both share the
 * fragment's disposables and use the venue id the helper holds after init, and check-in responses
 * go to a DefaultCheckinResponseHandler built on the same helper and pop-up controller. onSuccess
 * records whether top-up is allowed and binds the venue-header section, making the initially
 * invisible root visible. Clicks are routed by view id for liking and by the helper's action id
 * for everything else. A check-in may first run a Facebook auth activity, and the check-in starts
 * when that activity returns.
 */
package com.vallaria.activity.fragment.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.activity.fragment.VallaRiaFragment;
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
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.VenueHeaderHelper;
import com.vallaria.iab.helper.TopUpActionDisabler;
import com.zendetra.loader.CompletedTask;

import org.codehaus.jackson.JsonNode;

public class VenueHeaderFragment extends VallaRiaFragment implements View.OnClickListener,
        LikeableView, CheckinableView {

    /**
     * Shared by startActivityForResult and onActivityResult, so a check-in resumes only after the
     * Facebook auth activity returns.
     */
    private static final int REQUEST_CODE_FACEBOOK_AUTH = 200;

    private LikeCallController likeCallController;
    private CheckinCallController checkinCallController;

    private final VenueHeaderHelper venueHeaderHelper = new VenueHeaderHelper();
    private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
    /**
     * Remains false until onSuccess runs, so digest or play-history clicks made before the data
     * arrives pass false.
     */
    private boolean isVenueAllowedTopUp = false;

    private CheckBox likeButton;

    private TextView likesValue;

    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must come before venueId() is read for both controllers below.
        venueHeaderHelper.init(context);

        // initialize like and checkin calls on attach, only once
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Each controller is built only once, even if the same instance is attached again.
            if(likeCallController == null) {
                VenueLikeResponseHandler likeResponseHandler =
                        new VenueLikeResponseHandler(VallaRia.getContext(), this, venueHeaderHelper, popUpController);
                likeCallController = new LikeCallController(activity, this, disposable, likeResponseHandler, venueHeaderHelper.venueId(), ItemTypes.VENUE_ITEM);
            }
            if(checkinCallController == null) {
                DefaultCheckinResponseHandler checkinResponseHandler =
                        new DefaultCheckinResponseHandler(VallaRia.getContext(), this, venueHeaderHelper, popUpController);
                // The fragment itself is passed as the Refreshable, so the check-in drives this
                // header's refresh animation.
                checkinCallController = new CheckinCallController(this, disposable, checkinResponseHandler, venueHeaderHelper.venueId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_header_venue, container, false);
        // hide until it is udpated from onSuccess
        mRootView.setVisibility(View.INVISIBLE);

        CheckBox like = (CheckBox) mRootView.findViewById(
                R.id.venue_like);
        if (like != null) {
            like.setOnClickListener(this);
        }

        return mRootView;
    }

    protected void onSuccess(CompletedTask task) {
        onSuccess(task.node);
    }

    public void onSuccess(JsonNode root) {
        // Worked out from the whole root before the section search, so it is set even when no
        // venue section matches.
        TopUpActionDisabler topUpActionDisabler = new TopUpActionDisabler(root);
        isVenueAllowedTopUp = topUpActionDisabler.isAllowed();

        if (root.has("Sections")) {
            final JsonNode jsonNode = root.get("Sections");
            for (int i = 0; i < jsonNode.size(); i++) {

                long itemId = jsonNode.get(i).path("ItemTypeId").asLong();
                int templateId = AdapterFactory.canRenderTemplate(jsonNode.get(i).findValue("Templates"));

                // venue header section
                if (itemId == ItemTypes.VENUE_ITEM && templateId == AdapterFactory.TEMPLATE_VENUEHEADER) {
                    JsonNode section = jsonNode.get(i);
                    // The section is bound before the root is shown.
                    venueHeaderHelper.setChildren(section, mRootView, true, this);
                    mRootView.setVisibility(View.VISIBLE);
                    // Only the first matching section is bound.
                    return;
                }
            }
        }
    }

    private void doCheckin() {
        // Whether these details are actually posted is decided by CheckinCallController after a
        // successful check-in.
        FacebookCheckinDetails facebookDetails = venueHeaderHelper.buildFacebookCheckinDetails(null/* there is no extra data for venue checkin call */);
        checkinCallController.startCheckinCall(facebookDetails);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; the result code and data are not read before the
        // check-in starts.
        if (requestCode == REQUEST_CODE_FACEBOOK_AUTH) {
            doCheckin();
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.venue_like) {
            // Like clicks that arrive before the view is inflated are ignored.
            if(mRootView != null) {

                // initialize cached views
                likesValue = mRootView.findViewById(R.id.venue_likes);
                likeButton = (CheckBox) v;

                // Uses the controller made in onAttach.
                likeCallController.startLikeCall(likeButton, null /* there is no extra data for venue like call */);
            }
        } else {
            // Any other view is mapped to an action id by the helper; ids other than the three
            // cases below do nothing.
            int action = venueHeaderHelper.getActionId(v);
            switch (action) {
                // music digest
                case 1:
                    Intent digestIntent = venueHeaderHelper.buildMusicDigestIntent(isVenueAllowedTopUp);
                    startActivity(digestIntent);
                    break;
                // play history
                case 2:
                    Intent playHistoryIntent = venueHeaderHelper.buildPlayHistoryIntent(isVenueAllowedTopUp);
                    startActivity(playHistoryIntent);
                    break;
                // check in
                case 3:
                    // If already checked in, the click does nothing. If Facebook auth is needed,
                    // the check-in starts when the auth activity returns. Otherwise it starts at
                    // once.
                    if(!venueHeaderHelper.amCheckedIn()) {
                        // A null result means no auth step is needed, so the check-in starts
                        // directly.
                        Intent callbackIntent = venueHeaderHelper.buildFacebookAuthIntentIfRequired(true);
                        if(callbackIntent != null) {
                            startActivityForResult(callbackIntent, REQUEST_CODE_FACEBOOK_AUTH);
                        } else {
                            doCheckin();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public CheckBox getLikeButton() {
        return likeButton;
    }

    @Override
    public TextView getLikesLabel() {
        // Both the label and value getters return the same cached likes view.
        return likesValue;
    }

    @Override
    public TextView getLikesValue() {
        return likesValue;
    }

    @Override
    public Button getCheckinButton() {
        // The check-in button is owned by the helper, which is the component that binds the
        // header.
        return venueHeaderHelper.getCheckinButton();
    }

    public JsonNode getVenueDetails() {
            // Returns the venue details the helper holds from binding.
            return venueHeaderHelper.getVenueDetails();
    }

    public String getVenueNameAndAddress() {
        return venueHeaderHelper.getVenueNameAndAddress();
    }
}
