/*
 * Shows the song header on the play-history screen and lets the user like the song. The root view
 * starts invisible and is shown only when onSuccess finds the section with the song item type and
 * the song-list template and binds it through the helper. A click on the like checkbox caches the
 * rating text view and the checkbox. On the first click it also creates the like controller and
 * its response handler, then starts the like call. The LikeableView getters return the views
 * cached by that click, so they return null before the first click.
 */
package com.vallaria.activity.fragment.header;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.activity.fragment.VallaRiaFragment;
import com.vallaria.activity.fragment.liking.LikeCallController;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.activity.fragment.liking.PlayHistoryLikeResponseHandler;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.PlayHistoryHeaderHelper;
import com.vallaria.images.ImageInfo;

import org.codehaus.jackson.JsonNode;

public class PlayHistoryHeaderFragment extends VallaRiaFragment implements View.OnClickListener, LikeableView {

    private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
    private LikeCallController likeCallController;
    private PlayHistoryLikeResponseHandler likeResponseHandler;

    private final PlayHistoryHeaderHelper playHistoryHeaderHelper = new PlayHistoryHeaderHelper();

    private CheckBox likeButton;

    private TextView likesValue;

    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helper needs the context before any section is bound.
        playHistoryHeaderHelper.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_header_play_history, container, false);
        // hide until it is udpated from onSuccess
        mRootView.setVisibility(View.INVISIBLE);

        CheckBox like = (CheckBox) mRootView.findViewById(
                R.id.tunein_btn_like);
        // The listener is attached only if the layout contains the like checkbox.
        if (like != null) {
            like.setOnClickListener(this);
        }


        return mRootView;
    }

    public void onSuccess(JsonNode root) {
        // Without a "Sections" array the header stays invisible.
        if (root.has("Sections")) {
            final JsonNode jsonNode = root.get("Sections");
            for (int i = 0; i < jsonNode.size(); i++) {

                long itemId = jsonNode.get(i).path("ItemTypeId").asLong();
                int templateId = AdapterFactory.canRenderTemplate(jsonNode.get(i).findValue("Templates"));

                // song header section
                if (itemId == ItemTypes.SONG_ITEM && templateId == AdapterFactory.TEMPLATE_SONGLIST) {
                    JsonNode section = jsonNode.get(i);
                    // Binding happens before the view is shown, so the user never sees an empty
                    // header.
                    playHistoryHeaderHelper.setChildren(section, mRootView, true);
                    mRootView.setVisibility(View.VISIBLE);
                    // Only the first matching section is bound.
                    return;
                }
            }
        }
    }
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.tunein_btn_like) {
            // Clicks that arrive before the view is inflated are ignored.
            if(mRootView != null) {

                // initialize cached views
                likesValue = mRootView.findViewById(R.id.tunein_audio_rating);
                likeButton = (CheckBox) v;


                // initialize like call if it has not been done before
                if(likeCallController == null) {
                    likeResponseHandler =
                            new PlayHistoryLikeResponseHandler(VallaRia.getContext(), this, playHistoryHeaderHelper, popUpController);
                    likeCallController = new LikeCallController(getActivity(), this, disposable, likeResponseHandler, String.valueOf(playHistoryHeaderHelper.songId()), ItemTypes.SONG_ITEM);
                }
                // The checkbox is passed along with no extra data.
                likeCallController.startLikeCall(likeButton, null /* there is no extra data for this like call */);
            }
        }
    }

    @Override
    public CheckBox getLikeButton() {
        return likeButton;
    }

    @Override
    public TextView getLikesLabel() {
        // Both the label and value getters return the same cached rating view.
        return likesValue;
    }

    @Override
    public TextView getLikesValue() {
        return likesValue;
    }
    public ImageInfo songImageInfo() {
        // Returns the image info the helper currently holds.
        return playHistoryHeaderHelper != null ? playHistoryHeaderHelper.songImageInfo() : null;
    }
}
