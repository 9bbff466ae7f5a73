/*
 * Declares the main API endpoints as Retrofit methods, each returning an RxJava Observable that
 * emits the raw response body as a String. VallaRiaApiService builds the implementation and adds
 * user, password, app mask, location and token to every request through its ParamInserter
 * interceptor, so those values appear in no method here. Most calls are GETs that carry their
 * arguments as query parameters.
 */
package com.vallaria.api.base;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** <h4> Retrofit2 CallAdapter interface for VallaRia App </h4>
 *
 * This defines all of the methods for the helper class to implement the VallaRia Api Endpoints
 * <br>
 *
 */

public interface VallaRiaApiInterface {

    @GET("/newsfeed")
    Observable<String> getNewsFeed();

    /**
     * The method name and the path differ: this call fetches /eventhistory.
     */
    @GET("/eventhistory")
    Observable<String> getRabbitFeed();

    @GET("/placesnearby")
    Observable<String> getPlacesNearby();

    @GET("/venuedetails")
    Observable<String> getVenueDetails(@Query("venue") String venueDotsStr);

    @GET("/persondetails")
    Observable<String> getPersonDetails( @Query("person") String person );

    /**
     * numEntries is boxed so it can be null, and Retrofit leaves out a query parameter whose value
     * is null, so the shorter getPlayHistory in the service sends only venue.
     */
    @GET("/playhistory")
    Observable<String> getPlayHistory(@Query("venue") String venueDotsStr,@Query("numentries") Integer numEntries);

    /**
     * Here the count is a String; the service converts its int with String.valueOf, so 20 becomes
     * numentries=20.
     */
    @GET("/playfeed")
    Observable<String> getPlayFeed(@Query("numentries") String numEntries);

    @GET("/musicselection")
    Observable<String> getMusicSelection(@Query("venue") String venueDotsStr, @Query("item") String item, @Query("type") String type);


    @GET("/artistsavailable")
    Observable<String> getArtistsAvailable(@Query("venue") String venueDotsStr);

    @GET("/musicsearch")
    Observable<String> getMusicSearch(@Query("venue") String venueDotsStr, @Query("type") String type, @Query("q") String query, @Query("searchmask") String searchMask );

    @GET("/musicdigest")
    Observable<String> getMusicDigest(@Query("venue") String venueDotsStr);

    @GET("/styleinfo")
    Observable<String> getStyleInfo(@Query("venue") String venueDotsStr, @Query("item") String item);

    @GET("/like")
    Observable<String> like(@Query("venue") String venueDotsStr, @Query("item") String item , @Query("type") String type);

    @GET("/unlike")
    Observable<String> unlike(@Query("venue") String venueDotsStr, @Query("item") String item , @Query("type") String type);

    @GET("/checkin")
    Observable<String> checkin(@Query("venue") String venueDotsStr, @Query("scope") String scope);

    @GET("/requestsong")
    Observable<String> requestSong(@Query("venue") String venueDotsStr, @Query("songid") String songId);

    @GET("/machinecontrol")
    Observable<String> machineControl(@Query("action") String action, @Query("venue") String venueDotsStr, @Query("item") String item, @Query("value") String value );

    @FormUrlEncoded
    @POST("/topupnotify")
    Observable<String> topUpNotify(@Query("user") String user, @Query("action") String action, @Query("vendor") String vendor, @Field("info") String apiEncodedResults);

    @GET("/topupdetails")
    Observable<String> topUpDetails(@Query("context") String context);

    @GET("/redeemjukeboxvoucher")
    Observable<String> redeemJukeboxVoucher(@Query("code") String voucher);

    /**
     * The parameter names come from VallaRiaBaseApiInterface, so both interfaces spell screenname
     * and password the same way.
     */
    @GET("/resetpassword")
    Observable<String> resetPassword(@Query(VallaRiaBaseApiInterface.SCREENNAME_PARAM) String screenName, @Query("email" ) String email);

    /**
     * Any argument passed as null is dropped from the query, which lets updateUserGender and
     * updateUserDetails in the service send only the fields they change.
     */
    @GET("/setuserdetails")
    Observable<String> setUserDetails( @Query("firstname") String firstName,
                                       @Query("lastname") String lastName,
                                       @Query("gender") String gender,
                                       @Query(VallaRiaBaseApiInterface.SCREENNAME_PARAM) String screenName,
                                       @Query("email") String email,
                                       @Query(VallaRiaBaseApiInterface.PASSWORD_PARAM) String password );

    @GET("/userdetails")
    Observable<String> readUserDetails( @Query(VallaRiaBaseApiInterface.PASSWORD_PARAM) String password );

    /**
     * Unlike the other paths, this one has no leading slash, so Retrofit resolves it relative to
     * the base URL's path instead of the host root.
     */
    @Multipart
    @POST("newavatar")
    Observable<String> updateUserPhoto( @Part("description") RequestBody description, @Part MultipartBody.Part file );

    @GET("/spotisave")
    Observable<String> saveToSpotifyConfirmation(@Query("venue") String venueDotsStr, @Query("item") String item);

}
