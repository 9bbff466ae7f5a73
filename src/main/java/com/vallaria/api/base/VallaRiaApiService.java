/*
 * Wraps the main API interface in a lazily created singleton that builds one OkHttp client and one
 * Retrofit instance, and exposes one method per endpoint. Each public call first refreshes the
 * shared ParamInserter with the signed-in user's credentials, app mask and location, then builds
 * the Retrofit Observable and hands it to initApiGet with a request code. initApiGet runs the
 * request on an IO thread, delivers results on the main thread, and repeats the request until a
 * response parses as successful or the retries run out. The service is itself the TokenHolder
 * given to each observer, so each parsed response's token is pushed into the ParamInserter for
 * later requests.
 */
package com.vallaria.api.base;

import android.content.Context;
import android.util.Log;

import com.vallaria.api.interceptors.CustomUserAgent;
import com.vallaria.api.interceptors.ParamInserter;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.zendetra.security.TokenHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** <h4> Retrofit / rxJava Wrapper for VallaRiaApiInterface </h4>
 *
 * This is a singleton pattern to automatically inject common request parameters ( user, password, app mask, location )
 * along with calling the registered instance of the VallaRiaApiInterface
 *
 * Note extension of TokenHolder class to manage the token that passed into each request
 *
 * <br>
 *
 */

public class VallaRiaApiService extends TokenHolder {
    /**
     * The endpoint host can be overridden with the vallaria.api.url system property, which is read
     * once when the class loads; otherwise the default is used.
     */
    private static final String BASE_URL = System.getProperty("vallaria.api.url", "https://api.jukebox-service.example");
    /**
     * The number of extra attempts initApiGet allows after the first, so a request is sent at most
     * three times.
     */
    private static final int MAX_TOKEN_RETRIES = 2;

    private VallaRiaApiInterface vallaRiaApiInterface;
    private ParamInserter paramInserter;
    /**
     * Created by getInstanceOf on first use and kept afterwards, so the client and its
     * interceptors are built only once.
     */
    private static VallaRiaApiService vallaRiaApiService;

    public static VallaRiaApiService getInstanceOf() {
        if( vallaRiaApiService == null ) {
            vallaRiaApiService = new VallaRiaApiService();
        }

        return vallaRiaApiService;
    }

    private VallaRiaApiService ( ) {
        // Kept as a field because refreshCommonParams and setToken update it after the client is
        // built; the interceptor applies whatever values it holds as each request is sent.
        paramInserter = new ParamInserter();
        CustomUserAgent customUserAgent = new CustomUserAgent(VallaRia.getUserAgent());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request URLs carry credentials, so full logging is only for debug builds
        interceptor.setLevel(VallaRia.isInDebugMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request before the user agent and the common parameters are applied. Only the write
        // timeout is changed; connect, read and call timeouts keep OkHttp's defaults, which the
        // next line logs.
        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .addInterceptor(customUserAgent)
                .addInterceptor(paramInserter).build();
        Log.d("TIMEOUT", "connect="+client.connectTimeoutMillis()+"  write="+client.writeTimeoutMillis()+" call="+client.callTimeoutMillis());


        // The scalars converter turns each response body into a String, and the RxJava2 adapter
        // lets the interface methods return Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        vallaRiaApiInterface = retrofit.create(VallaRiaApiInterface.class);
    }

    /**
     * Must run before each request is subscribed, because the shared ParamInserter holds only the
     * latest values and applies them to whichever request it intercepts next.
     */
    private void refreshCommonParams( Context context ) {
        VallaRiaAccount vallaRiaAccount = new VallaRiaAccount(context);
        if( vallaRiaAccount.isLoggedIn() ) {
            paramInserter.setUser(vallaRiaAccount.getUserId());
            paramInserter.setPassword(vallaRiaAccount.getPassword());
        }
        else {
            // Overwriting the credentials stops values from an earlier login being sent after
            // logout.
            paramInserter.setUser("");
            paramInserter.setPassword("");
        }
        paramInserter.setAppMask(VallaRia.appMask());
        paramInserter.setLocation(VallaRia.getLocation());
    }

    /**
     * Each VallaRiaApiObserver created here receives this service as its TokenHolder, so a token
     * from any parsed response reaches the ParamInserter and goes out with later requests,
     * including the repeats made in initApiGet.
     */
    @Override
    public void setToken( String token ){
        super.setToken(token);
        // paramInserter is unset until the constructor body has assigned it, so this check guards
        // any call made before then.
        if( paramInserter != null ){
            paramInserter.setToken(token);
        }
    }

    /**
     * A response that does not parse counts as not successful, so it triggers a repeat just as a
     * reported failure does.
     */
    private boolean checkResult( String response ){
        VallaRiaApiResponse apiResponse = new VallaRiaApiResponse();
        if( apiResponse.parseResponse(response) ){
            return apiResponse.getSuccess();
        }
        return false;
    }

    /**
     * Example: the first response parses with success false, so takeUntil passes it on and the
     * source completes; repeatWhen zips that completion with 1 and resubscribes, sending the
     * request again with any new token. If the second response succeeds, takeUntil emits it and
     * ends the stream. If all three fail, the range is used up after 2 and the stream completes.
     * The observer's onNext runs once per response, and errors are not repeated because repeatWhen
     * reacts only to completion.
     */
    private Disposable initApiGet(Observable<String> apiCall, VallaRiaApiListener vallaRiaApiListener, int requestCode) {
        // repeat the call until a successful response arrives, at most MAX_TOKEN_RETRIES more times
        return apiCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(completed ->
                        completed.zipWith(Observable.range(1, MAX_TOKEN_RETRIES), (n , i) -> i ))
                .takeUntil(result -> {
                    // takeUntil forwards the matching item before completing, so the successful
                    // response still reaches the observer.
                    return checkResult(result);
                })
                .subscribeWith(new VallaRiaApiObserver( requestCode, vallaRiaApiListener, this ));
    }

    public Disposable getNewsfeed(Context context, VallaRiaApiListener vallaRiaApiListener) {

        refreshCommonParams(context);

        Observable<String> apiCall = vallaRiaApiInterface.getNewsFeed();
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_NEWSFEED);
    }

    public Disposable getRabbitFeed(Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);

        Observable<String> apiCall = vallaRiaApiInterface.getRabbitFeed();
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_RABBITFEED);
    }

    public Disposable getPlacesNearby(Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getPlacesNearby();
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_NEARBY);
    }

    public Disposable getVenueDetails(String venueDotsStr, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getVenueDetails(venueDotsStr);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_VENUEDETAILS);
    }

    public Disposable getPersonDetails(String personDotsStr, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);

        Observable<String> apiCall = vallaRiaApiInterface.getPersonDetails(personDotsStr);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_PERSONDETAILS);
    }

    public Disposable getPlayHistory( String venueDotsStr, Context context, VallaRiaApiListener vallaRiaApiListener) {
        // Passes null for the count so that the numentries parameter is left out of the request.
        return getPlayHistory(venueDotsStr,null,context,vallaRiaApiListener);
    }

    public Disposable getPlayHistory( String venueDotsStr, Integer numEntries, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getPlayHistory(venueDotsStr, numEntries);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_PLAYHISTORY);
    }

    public Disposable getPlayFeed(int numEntries, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getPlayFeed(String.valueOf(numEntries));
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_PLAYFEED);
    }

    public Disposable getMusicSelection( String venueDotsStr, String item, String type, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);

        Observable<String> apiCall = vallaRiaApiInterface.getMusicSelection(venueDotsStr, item, type);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_MUSICSELECTION);
    }

    public Disposable getArtistsAvailable( String venueDotsStr, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getArtistsAvailable(venueDotsStr);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_ARTISTSAVAILABLE);
    }

    /**
     * itemType and returnMask are sent as decimal text, so itemType 3 and returnMask 15 become
     * type=3 and searchmask=15.
     */
    public Disposable getMusicSearch( String venueDotsStr, long itemType, String itemName, int returnMask, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);

        Observable<String> apiCall = vallaRiaApiInterface.getMusicSearch(venueDotsStr, String.valueOf(itemType), itemName, String.valueOf(returnMask));
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_MUSICSEARCH);
    }

    public Disposable getMusicDigest(String venueDotsStr, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getMusicDigest(venueDotsStr);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_MUSICDIGEST);
    }

    public Disposable getStyleInfo(String venueDotsStr, String itemDetails, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.getStyleInfo(venueDotsStr, itemDetails);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_STYLEINFO);
    }

    public Disposable like(String venueDotsStr, String itemDetails, long likeType, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        // likeType goes out as its decimal string in the type parameter; unlike below sends the
        // same three values to /unlike.
        Observable<String> apiCall = vallaRiaApiInterface.like(venueDotsStr, itemDetails, String.valueOf(likeType));
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_LIKE);
    }

    public Disposable unlike(String venueDotsStr, String itemDetails, long likeType, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.unlike(venueDotsStr, itemDetails, String.valueOf(likeType));
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_UNLIKE);
    }

    public Disposable checkin(String venueDotsStr, String checkinType, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.checkin(venueDotsStr, checkinType);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_CHECKIN);
    }

    public Disposable requestSong( String venueDotsStr, String songId, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.requestSong(venueDotsStr, songId);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_REQUESTSONG);

    }

    /**
     * Shared by changeMood, skipSong and dislikeSong, which differ only in the item argument's
     * meaning and in the request code passed back to the listener.
     */
    private Disposable machineControl( String machineAction, String venueDotsStr, String item, String value, int requestCode, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.machineControl(machineAction, venueDotsStr, item, value);
        return initApiGet(apiCall, vallaRiaApiListener, requestCode);
    }

    public Disposable changeMood( int machineAction, String venueDotsStr, String item, String value, Context context, VallaRiaApiListener vallaRiaApiListener) {
        return machineControl(String.valueOf(machineAction), venueDotsStr, item, value, VallaRiaApiObserver.SAO_CHANGEMOOD, context, vallaRiaApiListener);
    }

    public Disposable skipSong( int machineAction, String venueDotsStr, String songId, String value, Context context, VallaRiaApiListener vallaRiaApiListener) {
        return machineControl(String.valueOf(machineAction), venueDotsStr, songId, value, VallaRiaApiObserver.SAO_SKIPSONG, context, vallaRiaApiListener);
    }

    public Disposable dislikeSong( int machineAction, String venueDotsStr, String songId, String value, Context context, VallaRiaApiListener vallaRiaApiListener) {
        return machineControl(String.valueOf(machineAction), venueDotsStr, songId, value,  VallaRiaApiObserver.SAO_DISLIKESONG, context, vallaRiaApiListener);
    }

    public Disposable topupDetails(int topUpContext, Context context, VallaRiaApiListener vallaRiaApiListener)
    {
        refreshCommonParams(context);
        // The int context goes out as text, so 2 becomes context=2.
        Observable<String> apiCall = vallaRiaApiInterface.topUpDetails(String.valueOf(topUpContext));
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_TOPUPDETAILS);
    }


    /**
     * Although this is a POST, it also goes through initApiGet, so a response that is not
     * successful causes the notification to be posted again, up to twice more.
     */
    public Disposable topupNotify( String user, String action, String vendor, String apiEncodedResults, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.topUpNotify(user, action, vendor, apiEncodedResults );
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_TOPUPNOTIFY);
    }

    public Disposable redeemJukeboxVoucher( String voucherCode, Context context, VallaRiaApiListener vallaRiaApiListener) {

        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.redeemJukeboxVoucher(voucherCode);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_REDEEMJUKEBOXVOUCHER);
    }

    public Disposable resetPassword( String screenName, String email, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.resetPassword(screenName, email);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_RESETPASSWORD);
    }

    /**
     * Private entry point for the two update methods below; they pass null for fields they do not
     * change, and Retrofit omits those parameters.
     */
    private Disposable setUserDetails( String firstName, String lastName, String gender, String screenName, String email, String password, int requestCode, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.setUserDetails(firstName, lastName, gender, screenName, email, password );
        return initApiGet(apiCall, vallaRiaApiListener, requestCode);
    }

    public Disposable updateUserGender( String password, String gender, Context context, VallaRiaApiListener vallaRiaApiListener) {
        // Only gender and password are sent, so updateUserGender(p, "F", ...) yields gender=F and
        // password=p plus the common parameters.
        return setUserDetails(null, null, gender, null, null, password, VallaRiaApiObserver.SAO_UPDATEGENDER, context, vallaRiaApiListener);
    }

    public Disposable updateUserDetails( String password, String firstname, String lastname,
                                         String screenName, String email, Context context, VallaRiaApiListener vallaRiaApiListener) {
        return setUserDetails(firstname, lastname, null, screenName, email, password, VallaRiaApiObserver.SAO_UPDATEUSERDETAILS, context, vallaRiaApiListener);
    }

    public Disposable readUserDetails( String password, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.readUserDetails( password );
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_READUSERDETAILS);
    }

    /**
     * The file is not read here; a RequestBody created from a File streams it when the body is
     * written, so a missing file surfaces as an error from the call.
     */
    public Disposable uploadUserPhoto( String imageFullPath, Context context, VallaRiaApiListener vallaRiaApiListener)
    {
        refreshCommonParams(context);
        MultipartBody.Part multipartData;
        RequestBody description;

        File file = new File(imageFullPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // The server receives the image in the avatarfile form part under the file's own name, and
        // the fixed text in the description part.
        multipartData = MultipartBody.Part.createFormData("avatarfile", file.getName(), requestFile);
        description = RequestBody.create(MultipartBody.FORM, "Update user photo");
        Observable<String> apiCall = vallaRiaApiInterface.updateUserPhoto( description, multipartData);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_UPDATEUSERPHOTO);
    }

    /**
     * songId is sent as the item query parameter of /spotisave.
     */
    public Disposable saveToSpotifyConfirmation(String venueDotsStr, String songId, Context context, VallaRiaApiListener vallaRiaApiListener) {
        refreshCommonParams(context);
        Observable<String> apiCall = vallaRiaApiInterface.saveToSpotifyConfirmation(venueDotsStr, songId);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_SAVETOSPOTIFYCONFIRMATION);
    }

}
