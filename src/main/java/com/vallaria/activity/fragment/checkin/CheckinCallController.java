/*
 * Sends a venue check-in request to the API and routes its result. startCheckinCall stores the
 * optional Facebook details and packs the venue id into a Bundle. performCall then starts the
 * refresh animation and adds the request to the caller's CompositeDisposable, with this object as
 * listener. When a check-in succeeds with a JSON body, the response handler runs first. A Facebook
 * post follows only if details were given, posting is switched on and the user is logged in, and
 * then the animation stops. The failure and error callbacks only stop the animation and log.
 */
package com.vallaria.activity.fragment.checkin;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.vallaria.activity.Refreshable;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookCallDetails;
import com.vallaria.facebook.FacebookController;
import com.vallaria.social.SocialPreferences;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

public class CheckinCallController implements VallaRiaApiListener {
    /**
     * Bundle key that carries the venue id from startCheckinCall to performCall.
     */
    private static final String KEY_USER_VENUEID = "key user venueid";

    private final Refreshable refreshable;
    private final CheckinResponseHandler responseHandler;
    private final FacebookController facebookController = VallaRia.getFacebook();
    private final SocialPreferences socialPreferences = new SocialPreferences(VallaRia.getContext());
    private final String venueId;
    /**
     * Overwritten by each startCheckinCall and read only in the success callback, so it holds the
     * details of the most recent call at the time the answer arrives.
     */
    private FacebookCallDetails facebookCallDetails;
    /**
     * Owned by the caller, so disposing or clearing it also cancels check-in requests still in
     * flight.
     */
    private final CompositeDisposable disposable;

    public CheckinCallController(Refreshable refreshable, CompositeDisposable disposable, CheckinResponseHandler responseHandler, String venueId) {
        this.refreshable = refreshable;
        this.disposable = disposable;
        this.responseHandler = responseHandler;
        this.venueId = venueId;
    }

    /**
     * The details may be null, in which case no Facebook post is made after a successful check-in.
     */
    public void startCheckinCall(FacebookCallDetails facebookCallDetails) {
        this.facebookCallDetails = facebookCallDetails;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_VENUEID, this.venueId);
        performCall(bundle);
    }

    private void performCall(Bundle bundle) {
        refreshable.startRefreshAnimation();
        String venueidString = bundle.getString(KEY_USER_VENUEID);
        VallaRiaApiService service = VallaRiaApiService.getInstanceOf();
        String state = "1";

        // The request's disposable joins the caller's composite, and this object gets exactly the
        // callback that matches the outcome.
        disposable.add(service.checkin(venueidString, state, FacebookSdk.getApplicationContext(), this));
    }

    @Override
    public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
        // Only the check-in request code is handled; any other code falls through with nothing
        // done.
        switch (requestCode) {
            // check-in request
            case VallaRiaApiObserver.SAO_CHECKIN:
                JsonNode responseJson = response.getJsonNode();
                if (responseJson != null) {
                    responseHandler.checkinStatusChanged(responseJson);
                    // The null check on the details comes first, so the preference and login state
                    // are only read when there is something to post.
                    if (facebookCallDetails != null && socialPreferences.isPostToFacebookOn() && facebookController.isUserLoggedIn()) {
                        facebookController.performFacebookCall(facebookCallDetails);
                    }
                    // Stopped only after the handler and the optional Facebook call have run.
                    refreshable.stopRefreshAnimation();

                    Log.d("SAPI", responseJson.toString());
                } else {
                    Log.d("SAPI", "LikeCallController::onVallaRiaApiSuccess - got success but JSON node empty");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
        // Any failed check-in ends the animation, whatever the request code.
        refreshable.stopRefreshAnimation();
        Log.d("SAPI", "CheckinCallController::onVallaRiaApiFailure");
    }

    @Override
    public void onVallaRiaApiError(int requestCode, Throwable error) {
        refreshable.stopRefreshAnimation();
        Log.d("SAPI", "CheckinCallController::onVallaRiaApiError: " + error.toString());
    }
}
