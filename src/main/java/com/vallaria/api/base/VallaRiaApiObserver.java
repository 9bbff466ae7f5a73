package com.vallaria.api.base;

import android.util.Log;

import com.vallaria.api.responses.VallaRiaApiResponse;
import com.zendetra.security.TokenHolder;

/** <p> Secret DJ Api Observer for VallaRia App </p>
 *
 * This is an observer that can be used to implement the onNext function of an Observable
 * There are request constants defined that the remote caller can use to identify his response
 */

public class VallaRiaApiObserver extends VallaRiaBaseObserver {

    // all api response codes need to be unique across all the different apis in this project
    //
    final public static int SAO_NEWSFEED = 100;
    final public static int SAO_RABBITFEED = 101;
    final public static int SAO_NEARBY = 102;
    final public static int SAO_VENUEDETAILS = 103;
    final public static int SAO_PERSONDETAILS = 104;
    final public static int SAO_PLAYHISTORY = 105;
    final public static int SAO_MUSICSELECTION = 106;
    final public static int SAO_ARTISTSAVAILABLE = 107;
    final public static int SAO_MUSICSEARCH = 108;
    final public static int SAO_MUSICDIGEST = 109;
    final public static int SAO_STYLEINFO = 110;
    final public static int SAO_LIKE = 111;
    final public static int SAO_UNLIKE = 112;
    final public static int SAO_CHECKIN = 113;
    final public static int SAO_REQUESTSONG = 114;
    final public static int SAO_CHANGEMOOD = 115;
    final public static int SAO_SKIPSONG = 116;
    final public static int SAO_DISLIKESONG = 117;
    final public static int SAO_TOPUPDETAILS = 118;
    final public static int SAO_TOPUPNOTIFY = 119;
    final public static int SAO_REDEEMJUKEBOXVOUCHER = 120;
    final public static int SAO_RESETPASSWORD = 121;
    final public static int SAO_PLAYFEED = 122;
    final public static int SAO_UPDATEGENDER = 123;
    final public static int SAO_UPDATEUSERDETAILS = 124;
    final public static int SAO_READUSERDETAILS = 125;
    final public static int SAO_UPDATEUSERPHOTO = 126;

    //
    // Common Between VallaRiaBase and VallaRiaApi Implementations
    //
    final public static int SAO_CREATEUSER = 127;

    final public static int SAO_SAVETOSPOTIFYCONFIRMATION = 128;

    //
    // internal state
    //
    private TokenHolder tokenHolder;
    //
    /**
     * Constructor
     * @param invokerRequestCode - code identifying the caller ( used for the response )
     * @param listener - to listen to any results when they complete
     * @param tokenHolder - receives the token from each parsed response
     */
    VallaRiaApiObserver(int invokerRequestCode, VallaRiaApiListener listener, TokenHolder tokenHolder)
    {
        super(invokerRequestCode, listener);
        this.tokenHolder = tokenHolder;
    }

    @Override
    public void onNext(String response) {
        numTimesCalled++;
        String logMessage = "onNext response (" + Integer.toString(numTimesCalled) + ") ";
        lastApiResponse = new VallaRiaApiResponse();
        if (lastApiResponse.parseResponse(response)) {
            if( tokenHolder != null ) {
                tokenHolder.setToken(lastApiResponse.getToken());
            }
            if( lastApiResponse.getSuccess() ) {
                logMessage+= "SUCCESS";
            }
            else {
                logMessage+= "FAILED";
            }
        }
        else {
            logMessage += "INVALID RESPONSE";
        }

        Log.d(TAG, logMessage);
    }
}
