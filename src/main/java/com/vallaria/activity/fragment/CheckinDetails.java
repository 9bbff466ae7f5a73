/*
 * Shows a venue check-in screen built from two JSON strings passed as intent extras, and sends the
 * check-in to the VallaRia API with a chosen sharing scope. onCreateView wires the views, reads
 * the venue's title, address, likes, id and coordinates, and picks out a Facebook place id.
 * Tapping check-in disables the button and may first route through Facebook login, whose result
 * returns in onActivityResult; it then calls the API. The listener callbacks stop the refresh
 * animation, and either re-enable the button or, on success, store the venue, show the result
 * popup and post to Facebook. Whether that post happens depends on the sharing radio group, the
 * Facebook toggle, the saved post-to-Facebook preference and a per-screen opt-out flag.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.activity.fragment.popup.PopUpDetailsParser;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.Preferences;
import com.vallaria.facebook.FacebookCheckinDetails;
import com.vallaria.facebook.FacebookController;
import com.vallaria.factory.IntentFactory;
import com.vallaria.social.SocialPreferences;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class CheckinDetails extends VallaRiaFragment implements VallaRiaApiListener {
    public static final String VENUE_DETAILS = "venue_details";
    public static final String CUSTOM_NODE = "custom_node";
    private static final String PLACES = "Places";
    private static final String FACEBOOK = "Facebook";
    private static final String PLACE = "Place";
    private static final String TEXT = "Text";
    private static final String NEW_LINE = "\n";
    private static final int REQUEST_CODE_FACEBOOK_AUTH = 101;

    private RadioGroup checkinVisiblityControls;
    private TextView venueName;
    private TextView venueAddress;
    private TextView venueLikes;
    private Button checkin;
    private EditText checkinMessage;
    private ToggleButton facebookCheckinToggle;

    private String venueId;
    private String placesId;
    private long latitude;
    private long longitude;
    /**
     * Per-screen opt-out: while true, no Facebook post is made even though the saved preference
     * stays on. It is cleared only by checking the toggle again.
     */
    private boolean facebookPostIsTemporarilyDisabled = false;

    /**
     * Checking the toggle writes the preference on, but unchecking only sets the temporary flag.
     * This leaves the saved preference untouched, so later screens still start with the toggle
     * checked.
     */
    private final CompoundButton.OnCheckedChangeListener facebookSocialToggleAction = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            if (state) {
                socialPreferences.enablePostToFacebook();
                facebookPostIsTemporarilyDisabled = false;
            } else {
                facebookPostIsTemporarilyDisabled = true;
            }
        }
    };

    private final View.OnClickListener checkinButtonListener = view ->
            startCheckinProcess();

    private final RadioGroup.OnCheckedChangeListener checkinVisibilityListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Only "no one" turns the Facebook toggle off; either other choice turns it back on.
            // The change fires facebookSocialToggleAction, which sets or clears the opt-out flag.
            // An unknown id keeps the previous scope but still checks the toggle.
            boolean state = true;
            switch (checkedId) {
                case R.id.checkin_everyone:
                    checkinSharedWith = CheckinScope.PUBLIC;
                    break;
                case R.id.checkin_friends:
                    checkinSharedWith = CheckinScope.FRIENDS;
                    break;
                case R.id.checkin_no_one:
                    checkinSharedWith = CheckinScope.PRIVATE;
                    state = false;
                    break;
            }
            facebookCheckinToggle.setChecked(state);
        }
    };

    private final FacebookController facebook = VallaRia.getFacebook();
    private final SocialPreferences socialPreferences = new SocialPreferences(VallaRia.getContext());

    private final PopUpController popUpController = new PopUpController(this,
                                                                 this,
                                                                 VallaRia.getIntentFactory());
    /**
     * Defaults to PUBLIC until the radio group reports a change, so an untouched screen checks in
     * publicly.
     */
    private CheckinScope checkinSharedWith = CheckinScope.PUBLIC;

    /**
     * vallaRiaValue is the code sent to the API, and it does not follow declaration order: FRIENDS
     * is "0" and PUBLIC is "1". Never send ordinal() in its place.
     */
    public enum CheckinScope {
        FRIENDS("0"),
        PUBLIC("1"),
        PRIVATE("2");

        public final String vallaRiaValue;

        CheckinScope(String vallaRiaValue) {
            this.vallaRiaValue = vallaRiaValue;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_checkin, container, false);
        findViews(v);
        setupSocialDetails();
        setupVenueDetails();
        setupFacebookPlacesDetails();
        return v;
    }

    /**
     * Parse failures are rethrown unchecked, so a malformed extra fails view creation instead of
     * leaving fields unset. The mapper is shared from the Application object.
     */
    private JsonNode buildJsonNode(String jsonNodeString) {
        ObjectMapper mapper = ((VallaRia) getActivity().getApplication()).getObjectMapper();
        JsonNode json;
        try {
            json = mapper.readValue(jsonNodeString, JsonNode.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    private void findViews(View v) {
        checkinVisiblityControls = v.findViewById(R.id.checkin_share_with);
        venueName = v.findViewById(R.id.venue_title);
        venueAddress = v.findViewById(R.id.venue_address);
        venueLikes = v.findViewById(R.id.venue_likes);
        checkin = v.findViewById(R.id.checkin_button);
        checkinMessage = v.findViewById(R.id.checkin_message);
        facebookCheckinToggle = v.findViewById(R.id.checkin_facebook);
    }

    private void setupSocialDetails() {
        checkin.setOnClickListener(checkinButtonListener);
        checkinVisiblityControls.setOnCheckedChangeListener(checkinVisibilityListener);

        // The saved state is restored before the listener is attached, so this initial setChecked
        // does not run facebookSocialToggleAction.
        if (socialPreferences.isPostToFacebookOn()) {
            facebookCheckinToggle.setChecked(true);
        }
        facebookCheckinToggle.setOnCheckedChangeListener(facebookSocialToggleAction);
    }

    private void setupVenueDetails() {
        JsonNode venueDetailsJson = buildJsonNode(getVenueDetailsJson());

        // TEXT holds three newline-separated lines. For example, "Cafe\n1 Main St\n12 likes" gives
        // title "Cafe", address "1 Main St" and likes "12 likes". Fewer than three lines throws
        // ArrayIndexOutOfBoundsException.
        String[] venueText = venueDetailsJson.findValue(TEXT).asText().split(NEW_LINE);
        String venueTitle = venueText[0];
        String venueAddress = venueDetailsJson.findValue(TEXT).asText().split(NEW_LINE)[1];
        String venueLikes = venueDetailsJson.findValue(TEXT).asText().split(NEW_LINE)[2];

        venueName.setText(venueTitle);
        this.venueAddress.setText(venueAddress);
        this.venueLikes.setText(venueLikes);

        // findValue searches the whole tree and returns the first matching field. venueId is the
        // value later sent to the API and saved as the last visited venue.
        venueId = venueDetailsJson.findValue("Venue").asText();
        latitude = venueDetailsJson.findValue("Lat").asLong();
        longitude = venueDetailsJson.findValue("Lng").asLong();
    }

    private String getVenueDetailsJson() {
        String stringExtra = getActivity().getIntent().getStringExtra(VENUE_DETAILS);
        // A missing or empty extra is treated as a programming error and throws, so the screen
        // cannot open without venue data.
        if (TextUtils.isEmpty(stringExtra)) {
            throw new RuntimeException("The venue json object for the checkin needs to be set as a string extra with key value \"" + VENUE_DETAILS + "\"");
        }

        if (VallaRia.isInDebugMode()) {
            Log.v("VallaRia", stringExtra);
        }
        return stringExtra;
    }

    private void setupFacebookPlacesDetails() {
        JsonNode customNodeJson = buildJsonNode(getCustomJson());
        // placesId stays null unless both Places and Places.Facebook exist. path() avoids a null
        // when Place itself is absent.
        if (customNodeJson != null
                && customNodeJson.has(PLACES)
                && customNodeJson.get(PLACES).has(FACEBOOK)) {
            placesId = customNodeJson.get(PLACES).get(FACEBOOK).path(PLACE).asText();
        }
    }

    private String getCustomJson() {
        String stringExtra = getActivity().getIntent().getStringExtra(CUSTOM_NODE);
        // Like the venue extra, the custom node is mandatory: an empty or missing value throws.
        if (TextUtils.isEmpty(stringExtra)) {
            throw new RuntimeException("The venue json object for the checkin needs to be set as a string extra with key value \"" + CUSTOM_NODE + "\"");
        }

        if (VallaRia.isInDebugMode()) {
            Log.v("VallaRia", stringExtra);
        }
        return stringExtra;
    }

    private void startCheckinProcess() {
        // The button stays disabled until a failure or error callback re-enables it, which blocks
        // duplicate check-ins from repeated taps.
        checkin.setEnabled(false);
        startRefreshAnimation();
        // Login is asked for only when a Facebook post is wanted. Otherwise the API check-in
        // starts at once.
        if (shouldDoFacebookCheckIn() && facebook.isUserNotLoggedIn()) {
            IntentFactory intentFactory = new IntentFactory(getVallaRia());
            Intent facebookAuth = intentFactory.getFacebookAuth();
            startActivityForResult(facebookAuth, REQUEST_CODE_FACEBOOK_AUTH);
        } else {
            checkin();
        }
    }

    private boolean shouldDoFacebookCheckIn() {
        return socialPreferences.isPostToFacebookOn() && !facebookPostIsTemporarilyDisabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FACEBOOK_AUTH) {
            // The check-in proceeds whatever the login result is. A cancelled login unchecks the
            // toggle and sets the opt-out flag, so onCheckinSuccessful skips the Facebook post.
            if (resultCode == Activity.RESULT_CANCELED) {
                facebookCheckinToggle.setChecked(false);
                facebookPostIsTemporarilyDisabled = true;
            }
            checkin();
        }
    }

    private void checkin() {
        VallaRiaApiService apiService = VallaRiaApiService.getInstanceOf();
        // Passing this as listener routes the outcome to onVallaRiaApiSuccess,
        // onVallaRiaApiFailure or onVallaRiaApiError. The subscription is kept in disposable.
        disposable.add(apiService.checkin(venueId, checkinSharedWith.vallaRiaValue, FacebookSdk.getApplicationContext(), this));
    }

    private void onCheckinSuccessful(JsonNode checkinJson) {
        // The venue that later likes are sent with (LikeCallController).
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(Preferences.LAST_VISITED_VENUE, venueId).apply();
        PopUpDetailsParser detailsParser = new PopUpDetailsParser(checkinJson);
        // When the popup details carry a valid promo URL, the hosting activity is finished before
        // the popup is shown.
        if (detailsParser.isPromoUrlValid()) {
            Activity activity = getActivity();
            activity.finish();
        }
        popUpController.popUp(checkinJson);
        // The Facebook post is made only after the API check-in has succeeded. The message is
        // trimmed, and the post carries the place id and coordinates read in onCreateView.
        if(shouldDoFacebookCheckIn() && facebook.isUserLoggedIn()){
            if (VallaRia.isInDebugMode()) {
                Log.v("VallaRia", "checking into facebook for placeId " + placesId);
            }
            FacebookCheckinDetails checkinDetails = new FacebookCheckinDetails(facebook,
                                                                             checkinMessage.getText().toString().trim(),
                                                                             placesId,
                                                                             latitude,
                                                                             longitude);
            facebook.performFacebookCall(checkinDetails);
        }
    }

    @Override
    public void showVallaRiaToast(String message) {
        // Shows the message with showToFinishActivity, the variant for messages shown while the
        // activity is being finished.
        new VallaRiaToast(message).showToFinishActivity(getFragmentManager());
    }

    @Override
    public void onVallaRiaApiSuccess(int id, VallaRiaApiResponse response) {
        // A success with a null JSON node is only logged, and no popup or Facebook post follows.
        // In every success case the check-in button stays disabled.
        if (id == VallaRiaApiObserver.SAO_CHECKIN) {
            JsonNode jsonNode = response.getJsonNode();
            if (jsonNode != null) {
                onCheckinSuccessful(jsonNode);
                Log.d("SAPI", jsonNode.toString());
            } else {
                Log.d("SAPI", "CheckinDetails::onVallaRiaApiSuccess - got success but JSON node empty");
            }
        }

        // Runs for every success id, including ids other than SAO_CHECKIN.
        stopRefreshAnimation();
    }

    @Override
    public void onVallaRiaApiFailure(int id, VallaRiaApiResponse response) {
        // Failure and error both stop the animation and re-enable the button so the user can
        // retry.
        stopRefreshAnimation();
        checkin.setEnabled(true);
        Log.d("SAPI", "CheckinDetails::onVallaRiaApiFailure");
    }

    @Override
    public void onVallaRiaApiError(int id, Throwable error) {
        stopRefreshAnimation();
        checkin.setEnabled(true);
        Log.d("SAPI", "CheckinDetails::onVallaRiaApiError: " + error.toString());
    }
}
