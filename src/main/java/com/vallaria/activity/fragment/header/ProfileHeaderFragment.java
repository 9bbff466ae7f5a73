/*
 * Shows a person's profile header and lets the user like the profile. The like controller and its
 * response handler are created once in onAttach when the host is an Activity, using the profile id
 * the helper holds right after init. The root view stays invisible until onSuccess finds the
 * section with the person item type and the profile template, binds it and shows it, and then sets
 * the gender from its Data node. handleResponse dispatches a loaded task, and only success changes
 * the header. A click on the like checkbox caches the liked count, its label and the checkbox for
 * the LikeableView getters, then starts the like call.
 */
package com.vallaria.activity.fragment.header;

import android.app.Activity;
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
import com.vallaria.activity.fragment.liking.ProfileLikeResponseHandler;
import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.ItemTypes;
import com.vallaria.factory.AdapterFactory;
import com.vallaria.helpers.ProfileHeaderHelper;
import com.vallaria.images.ImageInfo;
import com.zendetra.loader.CompletedTask;

import org.codehaus.jackson.JsonNode;

public class ProfileHeaderFragment extends VallaRiaFragment implements View.OnClickListener, LikeableView {

    private final PopUpController popUpController = new PopUpController(this, this, VallaRia.getIntentFactory());
    private LikeCallController likeCallController;
    private ProfileLikeResponseHandler likeResponseHandler;

    private final ProfileHeaderHelper profileHeaderHelper = new ProfileHeaderHelper();

    private CheckBox likeButton;

    private TextView likesLabel;
    private TextView likesValue;

    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must come before profileId() is read for the like controller below.
        profileHeaderHelper.init(context);

        // initialize like call on attach, only once
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Guards against a second attach of the same instance replacing the existing
            // controller.
            if(likeCallController == null) {
                likeResponseHandler =
                        new ProfileLikeResponseHandler(VallaRia.getContext(), this, profileHeaderHelper, popUpController);
                // The profile id is captured here, so later changes in the helper do not reach
                // this controller.
                likeCallController = new LikeCallController(activity, this, disposable, likeResponseHandler, profileHeaderHelper.profileId(), ItemTypes.PERSON_ITEM);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_header_profile, container, false);
        // hide until it is udpated from onSuccess
        mRootView.setVisibility(View.INVISIBLE);

        CheckBox like = (CheckBox) mRootView.findViewById(
                R.id.profile_like);
        // Used without a null check, so the profile layout must contain the like checkbox.
        like.setOnClickListener(this);

        return mRootView;
    }

    protected void onSuccess(CompletedTask task) {
        // Unwraps the task's JSON and reuses the same parsing as direct callers.
        onSuccess(task.node);
    }

    public void onSuccess(JsonNode root) {
        // Without a "Sections" array the header stays invisible.
        if (root.has("Sections")) {
            final JsonNode jsonNode = root.get("Sections");
            for (int i = 0; i < jsonNode.size(); i++) {

                long itemId = jsonNode.get(i).path("ItemTypeId").asLong();
                int templateId = AdapterFactory.canRenderTemplate(jsonNode.get(i).findValue("Templates"));

                // profile header section
                if (itemId == ItemTypes.PERSON_ITEM && templateId == AdapterFactory.TEMPLATE_PROFILE) {
                    // Only the first section with both the person type and the profile template is
                    // used.
                    JsonNode section = jsonNode.get(i);
                    profileHeaderHelper.setChildren(section, mRootView, true);
                    mRootView.setVisibility(View.VISIBLE);

                    // we use profile data to set header specific fields like gender
                    if(likeResponseHandler != null) {
                        // Takes the first "Data" field found anywhere in the section.
                        JsonNode lastChild = section.findValue("Data");
                        profileHeaderHelper.setGender(lastChild);
                    }

                    return;
                }
            }
        }
    }

    public void handleResponse(CompletedTask task) {
        // FAILURE and ERROR reach empty methods.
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
        if(v.getId() == R.id.profile_like) {
            // Clicks that arrive before the view is inflated are ignored.
            if(mRootView != null) {

                // initialize cached views
                likesValue = mRootView.findViewById(R.id.profile_liked);
                likesLabel = mRootView.findViewById(R.id.profile_liked_label);
                likeButton = (CheckBox) v;

                // Relies on the controller created in onAttach.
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
        // Unlike the other headers, this getter returns a label view that is separate from the
        // count.
        return likesLabel;
    }

    @Override
    public TextView getLikesValue() {
        return likesValue;
    }

    public ImageInfo profileImageInfo() {
        // Returns the image info the helper currently holds.
        return profileHeaderHelper != null ? profileHeaderHelper.profileImageInfo() : null;
    }
}
