/*
 * Shows play history for one response: an optional header and a song list, both fed from the Items
 * of the section at index NOW_PLAYING, with a fixed "Recently Played" separator between them. A
 * tap on a header or list row either starts a like call for the row's song or opens the song
 * through playHistoryHeaderHelper. The fragment also acts as the LikeableView, giving the like
 * controller the button and count views captured on the last like tap. playHistoryHeaderHelper is
 * initialised in onAttach, before any response or tap is handled.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.activity.adapters.PlayHistoryJsonAdapter;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.activity.adapters.header.PlayHistoryHeaderJsonAdapter;
import com.vallaria.activity.fragment.liking.LikeCallController;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.activity.fragment.liking.PlayHistoryLikeResponseHandler;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.PlayHistoryHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class PlayHistoryDetails extends VallaRiaRecyclerViewFragment implements LikeableView, RecyclerAdapterOnClickListener {
    private PlayHistoryLikeResponseHandler likeResponseHandler;
    private PlayHistoryHeaderJsonAdapter header;
    /**
     * Set through hideHeader, and it only affects responses handled after that call.
     */
    private boolean hideHeader;
    private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
    private LikeCallController likeCallController;
    private TextView likesValue;
    private CheckBox likeButton;
    private static final String LAST_PLAYED = "Recently Played";
    private PlayHistoryHeaderHelper playHistoryHeaderHelper = new PlayHistoryHeaderHelper();

    private static final int NOW_PLAYING = 1;
    private static final int INTERMISSION_STATE_ID = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        playHistoryHeaderHelper.init(activity);
    }

    @Override
    public void onSuccess(JsonNode response) {
        MergeRecyclerAdapter adapter = new MergeRecyclerAdapter();
        if (response.has("Sections")) {
            JsonNode sections = response.get("Sections");

            // Only the section at index 1 is read; any other sections in the array are ignored.
            JsonNode nowPlayingSection = sections.get(NOW_PLAYING);

            long itemTypeId = nowPlayingSection.findValue("ItemTypeId").asLong();
            if (!hideHeader) {
                header = AdapterFactory.getPlayHistoryHeaderAdapter(getActivity(), nowPlayingSection, nowPlayingSection
                        .get("Items"), playHistoryHeaderHelper, itemTypeId);
                // The header reports clicks only from the like button and the audio image view.
                header.setOnClickListener(this, new int[]{R.id.tunein_btn_like, R.id.nearby_now_playing_audio_img});
                adapter.addAdapter(header);
            }

            adapter.addAdapter(AdapterFactory.getRecyclerSectionSeperator(getActivity(), LAST_PLAYED));

            JsonNode itemsNode = nowPlayingSection.get("Items");
            // The cast needs getLastPlayedAdapter to return a PlayHistoryJsonAdapter for
            // TEMPLATE_SONGLIST, or a ClassCastException ends the response handling.
            PlayHistoryJsonAdapter playHistoryAdapter = (PlayHistoryJsonAdapter)AdapterFactory
                    .getLastPlayedAdapter(getActivity(), itemsNode, itemTypeId, AdapterFactory.TEMPLATE_SONGLIST);

            playHistoryAdapter.setOnClickListener(this);
            adapter.addAdapter(playHistoryAdapter);
        }

        setAdapter(adapter);

    }

    public void hideHeader(boolean hide) {
        hideHeader = hide;
    }

    @Override
    public void onClick(RecyclerJsonAdapter adapter, View view, View parentView, Long itemTypeId, int position) {
        JsonNode item = adapter.getItem(position);
        // A row without a SongId, or whose SongId is 0, ignores the tap.
        if (item == null || item.findValue("SongId") == null)
            return;
        int songId = item.findValue("SongId").asInt();
        if (songId != 0) {
            if (view.getId() == R.id.tunein_btn_like) {
                // These views are taken from the tapped row so that getLikeButton and
                // getLikesValue return the row just tapped.
                likesValue = (TextView) parentView.findViewById(R.id.tunein_audio_rating);
                likeButton = (CheckBox) view;
                // The handler and controller are created on the first like tap, with that tap's
                // song id, and are reused afterwards.
                if (likeCallController == null) {
                    likeResponseHandler = new PlayHistoryLikeResponseHandler(VallaRia.getContext(), this,
                            playHistoryHeaderHelper, popUpController);
                    likeCallController = new LikeCallController(getActivity(), this, disposable, likeResponseHandler,
                            String.valueOf(songId), ItemTypes.SONG_ITEM);
                }
                likeCallController.startLikeCall(likeButton, null);
            } else {
                // Any other view with a registered listener, such as the audio image or a list
                // row, opens the song through the helper.
                playHistoryHeaderHelper.startTuneInActivity(item);
            }
        }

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

}
