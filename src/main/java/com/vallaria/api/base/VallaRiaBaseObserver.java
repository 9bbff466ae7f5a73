/*
 * Turns an RxJava stream of raw JSON strings into a single callback on a listener. Each onNext
 * parses its string into a fresh response object that replaces the previous one. onComplete then
 * reports success or failure from that last response, and onError forwards the throwable directly.
 * The notification type given at construction goes back with every callback, so one listener can
 * tell its requests apart.
 */
package com.vallaria.api.base;

import android.content.Context;
import android.util.Log;

import com.vallaria.api.responses.VallaRiaApiResponse;

import io.reactivex.observers.DisposableObserver;

public class VallaRiaBaseObserver extends DisposableObserver<String>
{
    protected final String TAG = "SDAO";

    public static final int SAO_LOGIN = 1;

    /**
     * Counts onNext calls, starting at 1 for the first emission; it appears only in log text.
     */
    protected int numTimesCalled = 0;
    /**
     * Overwritten on each onNext, so only the final emission decides the outcome; it stays null if
     * the stream completes without emitting anything.
     */
    protected VallaRiaApiResponse lastApiResponse = null;

    protected Context    context = null;
    private VallaRiaApiListener listener;
    protected int notificationType;

    VallaRiaBaseObserver(int type, VallaRiaApiListener listener)
    {
        this.listener = listener;
        notificationType = type;
    }


    private boolean succeeded()
    {
        return lastApiResponse != null && lastApiResponse.getSuccess();
    }



    @Override
    public void onNext(String resp)
    {
        numTimesCalled++;

        String status = "onNext response (" + Integer.toString(numTimesCalled) + ") ";

        // A new object is built for every emission, so a failed parse never keeps fields from an
        // earlier reply.
        lastApiResponse = new VallaRiaApiResponse();
        if (lastApiResponse.parseResponse(resp))
        {
            if (lastApiResponse.getSuccess())
                status += "SUCCESS";
            else
                status += "FAILED";
        }
        else
            status += "INVALID RESPONSE";


        Log.d(TAG, status);

    }

    @Override
    public void onComplete()
    {
        Log.d(TAG, "onComplete ");

        // A stream that completes with no items reaches onFailure with a null response.
        if (succeeded())
            onSuccess(lastApiResponse);
        else
            onFailure(lastApiResponse);
    }

    @Override
    public void onError(Throwable e)
    {
        Log.d(TAG, "onError:: " + e.getMessage());

        // RxJava ends a stream with either onComplete or onError, never both, so the listener gets
        // exactly one outcome per stream.
        listener.onVallaRiaApiError(notificationType, e);

    }



    private void onSuccess(final VallaRiaApiResponse response)
    {
        listener.onVallaRiaApiSuccess(notificationType, response);
    }

    private void onFailure(final VallaRiaApiResponse response)
    {
        listener.onVallaRiaApiFailure(notificationType, response);
    }

}
