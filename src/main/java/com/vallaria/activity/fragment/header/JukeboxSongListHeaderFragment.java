/*
 * Builds the jukebox header from the song-list section of a screen's JSON. setJson may run before
 * or after the view exists. It stores the first section with the song item type and the song-list
 * template, and binds it at once only when the root view is already inflated; otherwise
 * onCreateView binds the stored section. A section equal to the stored one is ignored, so repeated
 * refreshes with the same data do not rebind.
 */
package com.vallaria.activity.fragment.header;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.R;
import com.vallaria.activity.fragment.VallaRiaFragment;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.JukeboxHeaderHelper;
import com.vallaria.images.ImageInfo;

import org.codehaus.jackson.JsonNode;

public class JukeboxSongListHeaderFragment extends VallaRiaFragment implements View.OnClickListener {

    private View mRootView;

    private JsonNode section;
    private final JukeboxHeaderHelper jukeboxHeaderHelper = new JukeboxHeaderHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The helper is initialised only when the host is an Activity.
        if (context instanceof Activity) {
            ImageInfo imageInfo = ((Activity) context).getIntent().getParcelableExtra("imageinfo");
            jukeboxHeaderHelper.init(context);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_header_jukebox, container, false);
        // Applies a section that setJson stored before the view was inflated.
        if(section != null) {
            jukeboxHeaderHelper.setChildren(section, mRootView, true);
        }

        return mRootView;
    }

    public void setJson(JsonNode root) {
        if(root.has("Sections")) {
            final JsonNode jsonNode = root.get("Sections");
            // Stops at the first section that matches both the item type and the template.
            for (int i = 0; i < jsonNode.size(); i++) {

                long itemId = jsonNode.get(i).path("ItemTypeId").asLong();
                int templateId = AdapterFactory.canRenderTemplate(jsonNode.get(i).findValue("Templates"));

                // jukebox header section
                if (itemId == ItemTypes.SONG_ITEM && templateId == AdapterFactory.TEMPLATE_SONGLIST) {

                    JsonNode newSection = jsonNode.get(i);
                    // check if sections are the same
                    if(section != null && section.equals(newSection)) {
                        return;
                    }
                    section = newSection;
                    // on data change; otherwise onCreateView applies it
                    if(mRootView != null) {
                        jukeboxHeaderHelper.setChildren(section, mRootView, true);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public ImageInfo jukeboxImageInfo() {
        // Returns whatever image info the helper currently holds.
        return jukeboxHeaderHelper != null ? jukeboxHeaderHelper.jukeboxImageInfo() : null;
    }
}
