/*
 * Reports a top-up purchase to the server and then consumes it through IabHelper. A first-time
 * purchase always notifies; after an earlier failure, notification is repeated only if the SKU is
 * not in the unconsumed list. Server success triggers consumeAsync and then the listener call,
 * while server failure only calls the listener, so the purchase stays unconsumed.
 * onConsumeFinished keeps UnconsumedSkusPreferences in step: it records SKUs whose consume failed
 * and clears them once consumed, which lets a retry skip a second notification. listener is one
 * field shared by all calls, so each call replaces the listener that pending results report to.
 */
package com.vallaria.iab.topupnotify;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallaria.iab.util.IabHelper;
import com.vallaria.iab.util.IabResult;
import com.vallaria.iab.util.OnConsumeFinishedListener;
import com.vallaria.iab.util.Purchase;

import io.reactivex.disposables.CompositeDisposable;

public class PurchaseConsumer implements TopUpNotifyLoaderCallback.OnTopUpNotifyLoaderFinishedListener,
        OnConsumeFinishedListener {
    /**
     * No-op listener, so the callbacks can call listener without a null check.
     */
    private static final OnTopUpNotifiedListener NULL_SAFE_LISTENER = new OnTopUpNotifiedListener() {
        @Override
        public void onTopUpNotifiedFinished(String toastMessage) {
        }
    };

    private final Context context;
    private final IabHelper iabHelper;
    private final String userId;
    private OnTopUpNotifiedListener listener;
    private final UnconsumedSkusPreferences unconsumedPreferences;
    private CompositeDisposable disposable;

    public PurchaseConsumer(Context context, IabHelper iabHelper, String userId,
                            SharedPreferences preferences,
                            CompositeDisposable disposable) {
        this.context = context;
        this.iabHelper = iabHelper;
        this.userId = userId;
        this.disposable = disposable;
        unconsumedPreferences = new UnconsumedSkusPreferences(preferences);
    }

    public void notifyAndConsumeFirstTimePurchase(Purchase purchase, OnTopUpNotifiedListener listener) {
        this.listener = listener;
        // Building the callback sends the request at once; the object itself is not kept.
        new TopUpNotifyLoaderCallback(context, purchase, userId, this, disposable);
    }

    public void notifyIfNeededAndConsumeAfterFailure(Purchase purchase) {
        // We don't care about the listener for silent purchases
        this.listener = NULL_SAFE_LISTENER;
        if (unconsumedPreferences.hasNotBeenNotified(purchase.getSku())) {
            new TopUpNotifyLoaderCallback(context, purchase, userId, this, disposable);
        } else {
            iabHelper.consumeAsync(purchase, this);
        }
    }

    @Override
    public void onTopUpNotifySuccess(Purchase purchase, String toastMessage) {
        iabHelper.consumeAsync(purchase, this);
        listener.onTopUpNotifiedFinished(toastMessage);
    }

    @Override
    public void onTopUpNotifyFailure(String toastMessage) {
        listener.onTopUpNotifiedFinished(toastMessage);
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            // The membership checks keep each SKU in the list at most once, since add appends
            // duplicates and remove drops only one entry.
            if (unconsumedPreferences.isUnconsumed(purchase.getSku())) {
                unconsumedPreferences.removeUnconsumedSku(purchase.getSku());
            }
        } else if (!unconsumedPreferences.isUnconsumed(purchase.getSku())) {
            unconsumedPreferences.addUnconsumedSku(purchase.getSku());
        }
    }

    public interface OnTopUpNotifiedListener {
        void onTopUpNotifiedFinished(String toastMessage);
    }
}
