/*
 * Shows a venue's jukebox music selections in a grid, from a JSON response kept in the fragment's
 * arguments. setJson and setVenueId write into the arguments bundle, so arguments must already be
 * set, and getJson parses the stored string lazily after the fragment is recreated. On each resume
 * the selections section is found, the column count is set from its item count and a grid adapter
 * is attached. The scroll position saved in onSaveInstanceState is then restored. Tapping an item
 * opens the music selection screen, using venue details from the activity's intent URI and the
 * item's tag.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.JukeboxSelectionsGridAdapter;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;

public class JukeboxSelections extends VallaRiaFragment implements AdapterView.OnItemClickListener {

    private JsonNode json;
    private GridView gridview;
    private static final String KEY_JSON_STRING = "key json string";
    private static final String KEY_VENUE_ID = "key venue id";
    /**
     * Kept only in this field and not written to outState, so it survives while this fragment
     * instance lives.
     */
    private int gridScrollPosition = 0;

    public void setVenueId(String venueId) {
        getArguments().putString(KEY_VENUE_ID, venueId);
    }

    private String getVenueId() {
        return getArguments().getString(KEY_VENUE_ID);
    }

    public void setJson(JsonNode newJson) {
        // The arguments are rewritten only when the JSON differs from the cached one. A null
        // newJson throws when it is serialised.
        if (json == null || !json.equals(newJson)) {
            json = newJson;
            getArguments().putString(KEY_JSON_STRING, json.toString());
        }
    }

    private JsonNode getJson() {
        // After recreation the field is null, so the JSON is parsed back from the string saved in
        // the arguments. An unparsable string throws with that string in the message.
        if (json == null) {
            String jsonString = getArguments().getString(KEY_JSON_STRING);
            try {
                json = VallaRia.getContext().getObjectMapper()
                                            .readValue(jsonString, JsonNode.class);
            } catch (IOException e) {
                throw new RuntimeException("Json cannot be parsed: " + jsonString, e);
            }
        }

        return json;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_jukebox_selections, container, false);
        gridview = v.findViewById(R.id.jukebox_sections_grid);
        gridview.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        // The adapter is rebuilt before the position is restored, so setSelection applies to the
        // new contents.
        handleResponse();
        restoreGridPosition();
        super.onResume();
    }

    private void handleResponse() {
        JsonNode sections = getSelectionsNode();
        // A null result leaves the grid as it was. This happens when no section has the selections
        // type, or when the response had no sections and a message toast was shown.
        if (sections == null) {
            return;
        }

        setGridColumnNumbers(sections.size());

        JukeboxSelectionsGridAdapter selectionsAdapter = new JukeboxSelectionsGridAdapter(
                getActivity(), sections);
        gridview.setAdapter(selectionsAdapter);
    }

    private JsonNode getSelectionsNode() {
        JsonNode responseJson = getJson();
        JsonNode sections;

        if (responseJson.has("Sections")) {
            JsonNode sectionsFromJson = responseJson.get("Sections");
            for (int i = 0; i < sectionsFromJson.size(); i++) {
                JsonNode sectionItem = sectionsFromJson.get(i);
                // path() turns a missing ItemTypeId into 0 instead of null. Only the first section
                // with the selections type is used.
                long itemTypeId = sectionItem.path("ItemTypeId").asLong();
                // item type id of the jukebox selections section
                if (itemTypeId == ItemTypes.MUSICSELECTION_ITEM) {
                    sections = sectionItem.get("Items");
                    return sections;
                }
            }
        } else {
            // A response without Sections is treated as a message to show. It must contain a
            // Message field, or this line throws.
            final String message = responseJson.findValue("Message").getTextValue();
            new VallaRiaToast(message).show(getFragmentManager());
        }
        return null;
    }

    private void setGridColumnNumbers(int numberOfSections) {
        // Exactly two items use their own column resource. Otherwise the columns are capped at the
        // maximum: with a maximum of 4, five items give 4 columns and three items give 3.
        if (numberOfSections == 2) {
            gridview.setNumColumns(getResources().getInteger(R.integer.jukebox_selections_two_sections_number_of_columns));
        } else {
            int maxNumCols = getResources().getInteger(R.integer.jukebox_selections_number_of_columns);
            if(numberOfSections > maxNumCols) {
                gridview.setNumColumns(maxNumCols);
            } else {
                gridview.setNumColumns(numberOfSections);
            }
        }
    }

    protected void restoreGridPosition() {
        gridview.setSelection(gridScrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveGridPosition();
        super.onSaveInstanceState(outState);
    }

    private void saveGridPosition() {
        int first = gridview.getFirstVisiblePosition();
        int last = gridview.getLastVisiblePosition();
        // Stores a spot just before the middle of the visible range. For example, first 4 and last
        // 11 give 15 / 2 - 1 = 6. First 0 and last 1 give -1, which is clamped to 0.
        gridScrollPosition = (first + last)/2 - 1;
        if (gridScrollPosition < 0) {
            gridScrollPosition = 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The activity must have been started with a data URI, otherwise getQueryParameter is
        // called on null. The action mask comes from the same URI.
        Uri data = getActivity().getIntent().getData();
        String venueId = data.getQueryParameter("venue");
        String venueName = data.getQueryParameter("venuename");
        String promotionUrl = data.getQueryParameter("venuepromotionurl");
        ActionMask actionMask = new ActionMask(data.getQueryParameter("actionmask"));

        JukeboxSelectionsGridAdapter.ItemTag selectionDetails =
                (JukeboxSelectionsGridAdapter.ItemTag) v.getTag();

        Intent nextIntent = VallaRia.getIntentFactory().getMusicSelection(
                venueId, venueName, promotionUrl, selectionDetails.getId(),
                selectionDetails.getTypeId(), actionMask);
        // The song list and its header read the selection's image from this extra.
        nextIntent.putExtra("imageinfo", selectionDetails.getImageInfo());

        startActivity(nextIntent);
    }

}
