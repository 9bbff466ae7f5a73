/*
 * Shows a venue on a Google map next to the user's own position. When the map is ready, it parses
 * the venue JSON from the activity's intent and fills three text views from the venue's
 * newline-split text. It then drops a pin at the venue's coordinates and turns on the my-location
 * layer. The camera is fitted to show both points only once the map exists and onLayoutDrawn has
 * been called; updateLocation stores each new fix and fits again. A second intent extra supplies
 * an optional Google Places link.
 */
package com.vallaria.activity.controller;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallaria.R;
import com.vallaria.application.VallaRia;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings({ "ResultOfMethodCallIgnored", "ConstantConditions" })
public class DirectionsMapController implements OnMapReadyCallback {

    // Intent extra key for the venue JSON, stored as a string. If it is missing or empty,
    // configure throws.
    public static final String VENUE_DETAILS = "venue_details";

    private static final String LAT = "Lat";
    private static final String LNG = "Lng";
    private static final String PLACES  = "Places";
    private static final String GOOGLE  = "Google";

    protected static final String URL     = "Url";

    private String venueNameString;
    private String venueAddressString;

    // Set by onLayoutDrawn. newLatLngBounds with padding needs the map view to be measured first,
    // so camera moves wait for this flag.
    private boolean layoutDrawn = false;


    private double venueLng;
    private double venueLat;

    private double userLng;
    private double userLat;

    private final Activity activity;
    private GoogleMap map;

    private final TextView venueName;
    private final TextView venueAddress;
    private final TextView venueLikes;


    // The three text views are looked up here, so the activity's content view must already be set
    // when this runs.
    public DirectionsMapController(Activity activity) {
        this.activity = activity;

        venueName = activity.findViewById(R.id.venue_title);
        venueAddress = activity.findViewById(R.id.venue_address);
        venueLikes = activity.findViewById(R.id.venue_likes);
    }

    // Called only from onMapReady, so map is not null here. setupViewDetails fills the venue
    // coordinates before the marker uses them.
    private void configure() {
        JsonNode venueDetails = setupJsonNode(getVenueDetailsJson());
        setupViewDetails(venueDetails);
        // anchor(0, 1) places the bottom-left corner of the marker image on the venue position.
        map.addMarker(new MarkerOptions()
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_venue))
        .anchor(0,1f)
        .position(new LatLng(venueLat, venueLng)));
    }

    private String getVenueDetailsJson() {
        String venueDetails = activity.getIntent().getStringExtra(VENUE_DETAILS);
        // A missing extra and an empty one both throw an unchecked exception here, before any
        // marker is added.
        if (TextUtils.isEmpty(venueDetails)) {
            throw new RuntimeException("The json object for the song/album needs to be set as a string extra with key value \"" + VENUE_DETAILS + "\"");
        }
        return venueDetails;
    }

    private JsonNode setupJsonNode(String venueDetails) {
        // Uses the application's shared ObjectMapper. A parse failure is rethrown unchecked.
        ObjectMapper mapper = ((VallaRia) activity.getApplication()).getObjectMapper();
        try {
            return mapper.readValue(venueDetails, JsonNode.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void setupViewDetails(JsonNode venueDetailsJson) {

        JsonNode data = venueDetailsJson.findValue("Data");
        // Text must hold at least three newline-separated lines, or indexing the split throws
        // ArrayIndexOutOfBoundsException. For example, "Cafe\nMain St\n12 likes" gives the name
        // Cafe, the address Main St and the likes "12 likes".
        venueNameString = venueDetailsJson.findValue("Text").asText().split("\n")[0];
        venueName.setText(venueNameString);
        venueAddressString = venueDetailsJson.findValue("Text").asText().split("\n")[1];
        venueAddress.setText(venueAddressString);
        venueLikes.setText(venueDetailsJson.findValue("Text").asText().split("\n")[2]);
        // findValue searches depth-first, so Lat and Lng may sit anywhere under Data, and the
        // first match is used.
        venueLat = data.findValue(LAT).asDouble();
        venueLng = data.findValue(LNG).asDouble();
    }

    public String getVenueNameAndAddress() {
        // Before the map is ready both fields are null, and string concatenation then gives "null,
        // null".
        return venueNameString + ", " + venueAddressString;
    }

    public String getVenueGoogleMapsUrl() {
        JsonNode whatsHappeningJson = getWhatsHappeningNode();

        // If either Places or Google is missing, the method returns an empty string. path gives a
        // missing node rather than null, so a missing Url also ends up as an empty string.
        if (whatsHappeningJson.has(PLACES) && whatsHappeningJson.get(PLACES).has(GOOGLE)) {
            return whatsHappeningJson.get(PLACES).get(GOOGLE).path(URL).asText();
        }

        return "";
    }

    private JsonNode getWhatsHappeningNode() {
        // Reads the custom_node extra, which is a separate JSON document from the venue details.
        // When it is absent, the error message names the venue key.
        String whatsHappening = activity.getIntent().getStringExtra("custom_node");
        if (TextUtils.isEmpty(whatsHappening)) {
            throw new RuntimeException("The json object for the song/album needs to be set as a string extra with key value \"" + VENUE_DETAILS + "\"");
        }
        return setupJsonNode(whatsHappening);
    }

    private int dpToPixels(int dp) {
        // Converts from dp to px based on the density of the device.
        float dpRatio = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5, which becomes 5 px.
        int px = (int) ((dp * dpRatio) + 0.5f);
        Log.d("dpToPixels", String.valueOf(dp) + "dp" + " = " + String.valueOf(px) +"px");
        return px;
    }

    private void moveToShowUserAndVenue() {
        // Nothing moves until the layout pass is done. onLayoutDrawn calls back here once it is.
        if (layoutDrawn) {
            LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
            latLngBoundsBuilder.include(new LatLng(userLat, userLng));
            latLngBoundsBuilder.include(new LatLng(venueLat, venueLng));
            // The padding comes from the directions_pin_padding integer, read as dp, and keeps
            // both pins inside the map edges.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(),dpToPixels(activity.getResources().getInteger(R.integer.directions_pin_padding)));
            // A location fix or layout callback that arrives before onMapReady builds the update
            // and drops it. onMapReady fits the camera again afterwards.
            if (map != null) {
                map.moveCamera(cameraUpdate);
            }
        }
    }

    public void updateLocation(Location location) {
        // The fix is stored even before the map or layout is ready, so the next fit uses it.
        userLat=location.getLatitude();
        userLng=location.getLongitude();

        moveToShowUserAndVenue();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // configure must run before the camera fit so that the venue coordinates are already
        // loaded.
        configure();
        // Top padding, read as dp from directions_top_padding, moves the map controls and the
        // fitted bounds down from the top edge.
        map.setPadding(0, dpToPixels(activity.getResources().getInteger(R.integer.directions_top_padding)),0,0);
        // This throws SecurityException if location permission has not been granted.
        map.setMyLocationEnabled(true);
        moveToShowUserAndVenue();
    }

    public void onLayoutDrawn() {
        // The two callbacks can arrive in either order: whichever of onLayoutDrawn and onMapReady
        // comes last triggers the fitted camera move.
        layoutDrawn = true;
        moveToShowUserAndVenue();
    }
}
