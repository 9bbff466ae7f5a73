/*
 * Shows a person's profile from a response's Sections array. A PERSON_ITEM section with the
 * profile template gets a ProfileHeaderJsonAdapter, and every other section gets a factory-built
 * adapter with an optional title separator. onAttach reads the profile id from the activity's data
 * Uri and builds the like controller once, so onAttach must run before any like tap. A tap on the
 * header's like view starts a like call; any other tap opens the item's screen. The ImageInfo of
 * the last profile header is kept for profileImageInfo().
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.activity.adapters.RecyclerAdapterOnClickListener;
import com.vallaria.activity.adapters.base.MergeRecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerAdapter;
import com.vallaria.activity.adapters.base.RecyclerJsonAdapter;
import com.vallaria.activity.adapters.header.ProfileHeaderJsonAdapter;
import com.vallaria.activity.fragment.liking.LikeCallController;
import com.vallaria.activity.fragment.liking.LikeableView;
import com.vallaria.activity.fragment.liking.ProfileLikeResponseHandler;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.ProfileHeaderHelper;
import com.vallaria.images.ImageInfo;

import org.codehaus.jackson.JsonNode;

public class ProfileDetails extends VallaRiaRecyclerViewFragment implements RecyclerAdapterOnClickListener,
        LikeableView {


	private static final int ID_LOADER_LIKE = 101;
	private final ProfileHeaderHelper profileHeaderHelper = new ProfileHeaderHelper();
	private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
    private ProfileLikeResponseHandler likeResponseHandler;
    private TextView likesValue;
    private TextView likesLabel;
    private CheckBox likeButton;
    private LikeCallController likeCallController;
    /**
     * This is null until a response with a profile header section has been handled, and each later
     * such section replaces it.
     */
    private ImageInfo profileImageInfo;
	/**
	 * When true, onSuccess starts at section index 1, so the first section in the array is never
	 * rendered.
	 */
	private boolean hideHeader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		profileHeaderHelper.init(activity);

		// Example: a data Uri ending in ?person=42 gives profileId "42". A missing or empty person
		// parameter throws, which stops the attach.
		Uri data = activity.getIntent().getData();
		String profileId = data.getQueryParameter("person");
		if (TextUtils.isEmpty(profileId)) {
			throw new RuntimeException("Profile Id must be set in the intent's data uri");
		}

        // Built once per fragment instance with the profile id and item type PERSON_ITEM, the same
        // type the header section uses below.
        if (likeCallController == null) {
            likeResponseHandler = new ProfileLikeResponseHandler(VallaRia.getContext(), this, profileHeaderHelper,
                    popUpController);
            likeCallController = new LikeCallController(activity, this, disposable, likeResponseHandler, profileId,
                    ItemTypes.PERSON_ITEM);
        }
	}

	@Override
	public void onSuccess(JsonNode response) {
        MergeRecyclerAdapter adapter = new MergeRecyclerAdapter();
        if (response.has("Sections")) {
            JsonNode sections = response.get("Sections");
            // Example: with four sections and hideHeader set, the sections at indexes 1 to 3 are
            // rendered.
            for (int s = hideHeader ? 1 : 0; s < sections.size(); s++) {
                JsonNode section = sections.get(s);

                String title = section.path("Title").asText();
                long itemTypeId = section.path("ItemTypeId").asLong();
                int templateId = AdapterFactory.canRenderTemplate(section.findValue("Templates"));

                JsonNode items = section.get("Items");

                // Profile section rendered with the profile header template
                if (itemTypeId == ItemTypes.PERSON_ITEM && templateId == AdapterFactory.TEMPLATE_PROFILE) {
                    // The stored ImageInfo and the header both read the same Items node; setGender
                    // then reads the section's Data value after the header is added.
                    profileImageInfo = new ImageInfo(items);

                    ProfileHeaderJsonAdapter profileHeader = AdapterFactory.getProfileAdapter(getActivity(), section,
                            items, profileHeaderHelper, itemTypeId);

                    // Only the header's profile_like view reports clicks, and onClick sends those
                    // to the like branch.
                    profileHeader.setOnClickListener(this, new int[]{R.id.profile_like});
                    adapter.addAdapter(profileHeader);
                    JsonNode data = section.findValue("Data");
                    profileHeaderHelper.setGender(data);
                } else {
                    RecyclerAdapter recyclerAdapter = AdapterFactory.getRecyclerAdapter(getActivity(), items, itemTypeId,
                     templateId);

                    // A null adapter from the factory drops the section together with its title.
                    if (recyclerAdapter != null) {
                        if (!TextUtils.isEmpty(title)) {
                            addRecyclerSectionSeparator(adapter, AdapterFactory.getRecyclerSectionSeperator(
                            getActivity(), title), recyclerAdapter);
                        }

                        recyclerAdapter.setOnClickListener(this);
                        adapter.addAdapter(recyclerAdapter);
                    }
                }
            }
        }

        setAdapter(adapter);
	}

	@Override
	public void onClick(RecyclerJsonAdapter adapter, View view, View parentView, Long itemTypeId, int position) {
        // Any view other than profile_like, list rows included, is handled as a navigation tap.
        if (view.getId() != R.id.profile_like) {
            ActionMask actionMask = new ActionMask();
            Intent intent = VallaRia.getIntentFactory().getItemIdIntent(itemTypeId, adapter, position, actionMask, "");
			// Items of type VENUE_ITEM open only for a logged-in user. Otherwise the tap does
			// nothing.
			if (itemTypeId.longValue() == ItemTypes.VENUE_ITEM) {
				if (new VallaRiaAccount(getActivity()).isLoggedIn())
					getActivity().startActivity(intent);
				}
			else
			{
				getActivity().startActivity(intent);
			}
        } else {
			// The row's views are stored before the call so that the LikeableView getters return
			// this row's count, label and button.
			likesValue = (TextView) parentView.findViewById(R.id.profile_liked);
			likesLabel = (TextView) parentView.findViewById(R.id.profile_liked_label);
			likeButton = (CheckBox) view;
			likeCallController.startLikeCall(likeButton, null);
		}
	}

	/**
	 * This takes effect only for responses handled after the call.
	 */
	public void hideHeader(boolean hide) {
		hideHeader = hide;
	}

	@Override
	public CheckBox getLikeButton() {
		return likeButton;
	}

	@Override
	public TextView getLikesLabel() {
		return likesLabel;
	}

	@Override
	public TextView getLikesValue() {
		return likesValue;
	}

	public ImageInfo profileImageInfo() {
		return profileImageInfo;
	}
}
