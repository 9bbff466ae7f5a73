/*
 * Shows a change-mood header for a venue. handleResponse dispatches a loaded task by its result,
 * and only success does anything. On success, the first section with the style item type and the
 * style-info template is kept and bound into the inflated root by the helper, with this fragment
 * as click listener, and its frame is shown. onCreateView must therefore have run before
 * handleResponse. A click on the change-mood button reads the venue id from the host activity's
 * intent data and passes it, together with the stored section, to the helper.
 */
package com.vallaria.activity.fragment.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.R;
import com.vallaria.activity.fragment.VallaRiaFragment;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.ChangeMoodHeaderHelper;
import com.zendetra.loader.CompletedTask;

import org.codehaus.jackson.JsonNode;

public class ChangeMoodHeaderFragment extends VallaRiaFragment implements View.OnClickListener {

    private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
    /**
     * Stays null until a matching section arrives; onClick passes it on as it is.
     */
    private JsonNode section;

    private final ChangeMoodHeaderHelper changeMoodHeaderHelper = new ChangeMoodHeaderHelper();

    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helper needs the context before setChildren or onChangeMoodRequested are used.
        changeMoodHeaderHelper.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_header_change_mood, container, false);
        return mRootView;
    }

    protected void onSuccess(CompletedTask task) {
        JsonNode root = task.node;
        // Without a "Sections" array the frame keeps its layout visibility.
        if (root.has("Sections")) {
            final JsonNode jsonNode = root.get("Sections");
            for (int i = 0; i < jsonNode.size(); i++) {

                long itemId = jsonNode.get(i).path("ItemTypeId").asLong();
                // The first "Templates" value found anywhere in the section decides which template
                // id applies.
                int templateId = AdapterFactory.canRenderTemplate(jsonNode.get(i).findValue("Templates"));

                // change mood header section
                if (itemId == ItemTypes.STYLE_ITEM && templateId == AdapterFactory.TEMPLATE_STYLE_INFO) {
                    section =  jsonNode.get(i);
                    changeMoodHeaderHelper.setChildren(section, mRootView, this);
                    View frame = mRootView.findViewById(R.id.change_mood_header_frame);
                    if (frame != null) {
                        frame.setVisibility(View.VISIBLE);
                    }
                    // Only the first matching section is used; any later match is ignored.
                    return;
                }
            }
        }
    }

    public void handleResponse(CompletedTask task) {
        // FAILURE and ERROR reach empty methods, so only SUCCESS changes the header.
        switch (task.result) {
            case SUCCESS:
                onSuccess(task);
                break;

            case FAILURE:
                onFailure(task);
                break;

            case ERROR:
                onError(task);
                break;
        }
    }

    protected void onFailure(CompletedTask task) {
    }

    private void onError(CompletedTask task) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_mood_button) {

            Activity activity = getActivity();
            Intent intent = activity.getIntent();
            // The venue comes from the "venue" query parameter of the intent's data URI; if that
            // parameter is absent, null is passed.
            String venueId = intent.getData().getQueryParameter("venue");
            changeMoodHeaderHelper.onChangeMoodRequested(venueId, section);
        }
    }
}
