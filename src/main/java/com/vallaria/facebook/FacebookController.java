/*
 * Entry point for Facebook features. It starts the SDK login with the email read permission and
 * routes activity results back to the SDK. It also saves token and profile details through
 * FacebookAccountStorage, makes blocking Graph requests for raw JSON, hands described calls to
 * FacebookCall and logs out. Logged-in state comes from storage, not from the SDK token, so
 * saveTokenDetails must run after a successful login before isUserLoggedIn turns true.
 * getProfilePic chains an asynchronous Graph request for the picture URL with an RxJava download
 * that decodes the image on an IO thread and reports back on the main thread.
 */
package com.vallaria.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vallaria.activity.FacebookAuthorisation;
import com.vallaria.application.VallaRia;
import com.vallaria.social.SocialPreferences;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FacebookController {
    /**
     * Permissions asked for at login; email is the only one listed.
     */
    private static final String[] readPermissions = new String[] {
            "email"
    };
    /**
     * One manager for the controller's lifetime; every callback registered in authorize attaches
     * to it.
     */
    private CallbackManager callbackManager;
    private final FacebookAccountStorage facebookAccountStorage;
    private final VallaRia context;

    public FacebookController(VallaRia context) {
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        facebookAccountStorage = new FacebookAccountStorage(context);
    }

    public void authorize(FacebookAuthorisation activity,
            FacebookCallback<LoginResult> loginCallback) {
        // The callback is registered before login starts, so the result delivered through
        // authorizeCallback reaches it.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        // The given activity has to forward its onActivityResult to authorizeCallback, or
        // loginCallback never runs.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
    }

    public void saveTokenDetails(LoginResult loginResult) {
        facebookAccountStorage.saveTokenDetails(loginResult.getAccessToken());
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        // Hands the login activity's result to the callback manager, which dispatches it to the
        // registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void saveUserDetails(JSONObject userDetails) {
        facebookAccountStorage.saveUserDetails(userDetails);
    }

    String request(String path) throws IOException {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path);
        // executeAndWait blocks, so this is called off the main thread, as FacebookLoadUserDetails
        // does from its background load.
        GraphResponse response = request.executeAndWait();
        // A request that failed, as offline, has no body.
        if (response.getRawResponse() == null) {
            throw new IOException("Facebook gave no response");
        }
        // Returns the raw JSON text unparsed; the caller parses it.
        return response.getRawResponse();
    }

    public FacebookUserInfo getUserInfo() {
        return facebookAccountStorage.getUserInfo();
    }

    public boolean isUserLoggedIn() {
        // True once saveTokenDetails has stored a token string that has not been cleared since.
        return facebookAccountStorage.hasStoredToken();
    }

    public boolean isUserNotLoggedIn() {
        return !isUserLoggedIn();
    }

    public void logout() {
        // Logout clears three places: the posting preference, the stored token and profile, and
        // the SDK's own session.
        new SocialPreferences(context).disablePostToFacebook();
        facebookAccountStorage.clearStoredDetails();
        LoginManager.getInstance().logOut();
    }

    public void performFacebookCall(FacebookCallDetails callDetails) {
        // Returns at once; the call runs on its own thread.
        new FacebookCall(this, callDetails).execute();
    }

    private String errorMsg;

    public void getProfilePic(final CompositeDisposable disposable, final FacebookProfilePicCallback callback) {
        Bundle params = new Bundle();
        // Asks for the id and a large picture sized 1000 by 1000, so the response holds
        // picture.data.url for that image.
        params.putString("fields", "id,picture.type(large).height(1000).width(1000)");

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "me", params, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                if (null != response) {
                    try {
                        JSONObject data = response.getJSONObject();
                        // A response without a picture, e.g. an error whose JSON object is null,
                        // goes to the failure branch below.
                        if (data != null && data.has("picture")) {
                            final String profilePicUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
                            // The download is wrapped in fromCallable so it runs on Schedulers.io,
                            // and adding it to the disposable lets the owner cancel it.
                            disposable.add(Observable.fromCallable(new Callable<Bitmap>() {
                                @Override
                                public Bitmap call() throws Exception {
                                    Bitmap profilePic = null;
                                    try {
                                        // Each download builds a new OkHttpClient.
                                        OkHttpClient client = new OkHttpClient();
                                        Request.Builder builder = new Request.Builder()
                                                .url(profilePicUrl)
                                                .addHeader("Content-Type", "image/png");
                                        Request downloadImage = builder.build();
                                        // try-with-resources closes the response, and with it the
                                        // body stream, after decoding.
                                        try (Response response = client.newCall(downloadImage).execute()) {
                                            InputStream profilePicStream = response.body().byteStream();
                                            // decodeStream returns null when the bytes are not a
                                            // decodable image.
                                            profilePic = BitmapFactory.decodeStream(profilePicStream);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The exception is caught inside the callable, so the
                                        // failure leaves it only as a null result.
                                        errorMsg = "Sorry, there was a problem downloading the image from Facebook.";
                                    }
                                    return profilePic;
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Bitmap>() {
                                        @Override
                                        public void accept(@NonNull Bitmap profilePic) throws Exception {
                                            if (null != profilePic) {
                                                Log.d("FPIC", "width="+profilePic.getWidth()+"height="+profilePic.getHeight());
                                                callback.onGetFacebookProfilePicSuccess(profilePic);
                                            } else {
                                                callback.onGetFacebookProfilePicFailed("Sorry, we couldn't get the bitmap from Facebook.");
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // A null bitmap from the download ends up here as an error
                                            callback.onGetFacebookProfilePicFailed("Sorry, we couldn't get the bitmap from Facebook.");
                                        }
                                    }));
                        } else {
                            callback.onGetFacebookProfilePicFailed("Sorry, Facebook didn't return a picture.");
                        }
                    } catch (Exception e) {
                        // A JSON error while reading the picture URL is only printed, and the
                        // callback gets no answer in that case.
                        e.printStackTrace();
                    }
                }
            }
        });
        // Returns immediately; the result arrives in onCompleted.
        request.executeAsync();
    }
}
