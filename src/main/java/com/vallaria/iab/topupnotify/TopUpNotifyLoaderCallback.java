/*
 * Sends the top-up notify request as soon as it is built and turns the outcome into calls on
 * OnTopUpNotifyLoaderFinishedListener. The subscription is added to the caller's
 * CompositeDisposable, so disposing that composite cancels the work. Only results for request id
 * 119 are acted on. On success the response is parsed with PopUpDetailsParser, and the listener
 * gets the purchase and the toast text. Failure and error each report a different fixed error
 * string.
 */
package com.vallaria.iab.topupnotify;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.fragment.popup.PopUpDetailsParser;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.iab.util.Purchase;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

/**
 * Notifies the VallaRia server about a Google Play top-up purchase and reports the outcome
 * to the given listener.
 */
public class TopUpNotifyLoaderCallback implements VallaRiaApiListener {

    private static final String VENDOR_GOOGLE_PLAY = "1";

    private static final String ACTION_USER_PERFORMED_PURCHASE = "1";

    private final OnTopUpNotifyLoaderFinishedListener onTopUpNotifyFinishedListener;
    private final Context context;
    private final Purchase purchase;

    TopUpNotifyLoaderCallback(Context context, Purchase purchase, String userId,
                              OnTopUpNotifyLoaderFinishedListener onTopUpNotifyFinishedListener,
                              CompositeDisposable disposable) {
        this.context = context;
        this.purchase = purchase;
        this.onTopUpNotifyFinishedListener = onTopUpNotifyFinishedListener;

        // The purchase's original JSON is sent as it is, and the application context comes from
        // FacebookSdk rather than from the stored context.
        disposable.add(VallaRiaApiService.getInstanceOf().topupNotify(
                userId,
                ACTION_USER_PERFORMED_PURCHASE,
                VENDOR_GOOGLE_PLAY,
                purchase.getOriginalJson(),
                FacebookSdk.getApplicationContext(),
                this));
    }

    @Override
    public void onVallaRiaApiSuccess(int requestId, VallaRiaApiResponse response) {
        JsonNode jsonNode = response.getJsonNode();
        if (jsonNode != null) {
            // 119: top-up notify request
            if (requestId == 119) {
                PopUpDetailsParser parser = new PopUpDetailsParser(jsonNode);
                // With no valid toast, or with a null JSON node, neither listener method is
                // called. PurchaseConsumer then neither consumes the purchase nor calls its own
                // listener.
                if (parser.isToastMessageValid()) {
                    onTopUpNotifyFinishedListener.onTopUpNotifySuccess(purchase, parser.toastMessage);
                }
            }
        } else {
            Log.d("SAPI", "TopUpDetailsLoaderCallback::onVallaRiaApiSuccess - got success but JSON node empty");
        }
    }

    @Override
    public void onVallaRiaApiFailure(int requestId, VallaRiaApiResponse response) {
        if (requestId == 119) {
            // Failure means the server answered with an error response; the stored context
            // supplies the server-error text passed on as the toast message.
            onTopUpNotifyFinishedListener.onTopUpNotifyFailure(context.getString(R.string.dialog_server_error));
            Log.d("SAPI", "TopUpNotifyLoaderCallback::onVallaRiaApiFailure");
        }
    }

    @Override
    public void onVallaRiaApiError(int requestId, Throwable throwable) {
        if (requestId == 119) {
            // A thrown error reports the general error text rather than the server-error one.
            onTopUpNotifyFinishedListener.onTopUpNotifyFailure(context.getString(R.string.dialog_general_error));
            Log.d("SAPI", "TopUpNotifyLoaderCallback::onVallaRiaApiError: " +
                    throwable.toString());
        }
    }

    interface OnTopUpNotifyLoaderFinishedListener {
        void onTopUpNotifySuccess(Purchase purchase, String toastMessage);

        void onTopUpNotifyFailure(String toastMessage);
    }
}
