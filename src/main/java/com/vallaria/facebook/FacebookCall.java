/*
 * Runs one Graph API request described by a FacebookCallDetails on a new background thread. If the
 * current access token has expired, it first starts a new login through the controller and makes
 * the request only when that login succeeds. A login error logs the user out, and a cancel drops
 * the call. The request runs synchronously on the worker thread, and its response is discarded.
 */
package com.vallaria.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.vallaria.activity.FacebookAuthorisation;

class FacebookCall {

    private final FacebookController facebookController;
    private final FacebookCallDetails details;

    public FacebookCall(FacebookController facebook, FacebookCallDetails details) {
        this.facebookController = facebook;
        this.details = details;
    }

    public void execute() {
        // Each execute starts a fresh thread, so the blocking request stays off the caller's
        // thread.
        new Thread(call).start();
    }

    private final Runnable call = new Runnable() {
        @Override
        public void run() {
            if (facebookTokenIsValid()) {
                performFacebookCall();
            } else {
                tryToObtainANewToken();
            }
        }

    };

    private boolean facebookTokenIsValid() {
        return !AccessToken.getCurrentAccessToken().isExpired();
    }

    private void tryToObtainANewToken() {
        // The login result arrives later in tokenRevalidationListener, dispatched by the callback
        // manager that authorizeCallback feeds.
        facebookController.authorize(new FacebookAuthorisation(), tokenRevalidationListener);
    }

    private final FacebookCallback<LoginResult> tokenRevalidationListener = new FacebookCallback<LoginResult>() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException ex) {
            // A failed re-login ends the whole session, clearing stored details and disabling
            // posting.
            facebookController.logout();
        }

        @Override
        public void onSuccess(LoginResult result) {
            // The request is built afterwards, so it picks up the refreshed current token.
            performFacebookCall();
        }
    };

    private void performFacebookCall() {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                details.getFacebookPath(),
                details.getParameters(),
                HttpMethod.valueOf(details.getHttpMethod()));
        // Blocks this worker thread until Facebook answers; the response is never inspected.
        request.executeAndWait();
    }

}
