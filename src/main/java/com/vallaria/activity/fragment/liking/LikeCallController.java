/*
 * Sends a like or unlike request for one item to the API and reacts to the reply. startLikeCall
 * reads the checkbox state, starts the refresh animation and subscribes the matching service call.
 * The call is added to the shared disposable so its owner can cancel it, and this class is the
 * listener for the reply. On a like or unlike success with a JSON body, it passes the body to the
 * response handler, may post to Facebook, and stops the animation. Failure and error only stop the
 * animation and log.
 */
package com.vallaria.activity.fragment.liking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CheckBox;

import com.facebook.FacebookSdk;
import com.vallaria.activity.Refreshable;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.constants.Preferences;
import com.vallaria.facebook.FacebookCallDetails;
import com.vallaria.facebook.FacebookController;
import com.vallaria.social.SocialPreferences;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

public class LikeCallController implements VallaRiaApiListener {

	private static final String KEY_USER_LIKES = "key user liking";
	private final Context context;
	private final Refreshable refreshable;
	private final CompositeDisposable disposable;
	private final LikeResponseHandler responseHandler;
	/**
	 * Set on each startLikeCall and cleared for an unlike, so a Facebook post can only follow a
	 * like that was given details.
	 */
	private FacebookCallDetails facebookCallDetails;
	private final FacebookController facebookController = VallaRia.getFacebook();
	private final SocialPreferences socialPreferences = new SocialPreferences(VallaRia.getContext());
	private final String itemLikedId;
	private final long itemLikedType;
	
	
	public LikeCallController(
			Context context, 
			Refreshable refreshable, 
			CompositeDisposable disposable, 
			LikeResponseHandler responseHandler,
			String itemLikedId,
			long itemLikedType) {
		
		this.context = context;
		this.refreshable = refreshable;
		this.disposable = disposable;
		this.responseHandler = responseHandler;
		this.itemLikedId = itemLikedId;
		this.itemLikedType = itemLikedType;
	}
	
	

	public void startLikeCall(CheckBox checkBox, FacebookCallDetails facebookCallDetails) {
		this.facebookCallDetails = facebookCallDetails;
		
		Bundle bundle = new Bundle();
		// The checkbox state is read at click time and carried in the bundle; checked means the
		// user wants to like.
		bundle.putBoolean(KEY_USER_LIKES, checkBox.isChecked());
		performCall(bundle);
	}

	
	private void performCall(Bundle bundle) {
		refreshable.startRefreshAnimation();
		
		// The last visited venue stored in default preferences, or null if none was ever stored.
		String venueId = getCheckedInVenue();
		VallaRiaApiService service = VallaRiaApiService.getInstanceOf();
		
		if (bundle.getBoolean(KEY_USER_LIKES, false)) {
			disposable.add(service.like(venueId, itemLikedId, itemLikedType, FacebookSdk.getApplicationContext(), this));
		} else {
			// Clearing the details here makes hasFacebookData false when the unlike reply arrives,
			// so no post is made.
			facebookCallDetails = null;
			disposable.add(service.unlike(venueId, itemLikedId, itemLikedType, FacebookSdk.getApplicationContext(), this));
		}
	}


	private String getCheckedInVenue() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(Preferences.LAST_VISITED_VENUE, null);
	}

	
	
	
	@Override
	public void onVallaRiaApiSuccess(int statusCode, VallaRiaApiResponse response) {
		// Successes reported under any other status code are ignored here.
		if (statusCode == VallaRiaApiObserver.SAO_LIKE || statusCode == VallaRiaApiObserver.SAO_UNLIKE) {
			JsonNode jsonNode = response.getJsonNode();
			if (jsonNode != null) {
				responseHandler.likeStatusChanged(jsonNode);
				
				// Posting needs all three: details from a like, the user's post-to-Facebook
				// setting turned on, and a logged-in Facebook session.
				if (hasFacebookData() && isPostToFacebookOn() && isLoggedIntoFacebook()) {
					facebookController.performFacebookCall(facebookCallDetails); 
				}
				
				refreshable.stopRefreshAnimation();
				Log.d("SAPI", jsonNode.toString());
			} else {
				Log.d("SAPI", "LikeCallController::onVallaRiaApiSuccess - got success but JSON node empty");
			}
		}
	}


	private boolean hasFacebookData() {
		return facebookCallDetails != null;
	}


	private boolean isLoggedIntoFacebook() {
		return facebookController.isUserLoggedIn();
	}


	private boolean isPostToFacebookOn() {
		return socialPreferences.isPostToFacebookOn();
	}



	@Override
	public void onVallaRiaApiFailure(int code, VallaRiaApiResponse response) {
		refreshable.stopRefreshAnimation();
		Log.d("SAPI", "LikeCallController::onVallaRiaApiFailure");
	}



	@Override
	public void onVallaRiaApiError(int code, Throwable e) {
		refreshable.stopRefreshAnimation();
		Log.d("SAPI", "LikeCallController::onVallaRiaApiError: " + e.toString());
		
	}
}
