/*
 * Declares the endpoints used before a user has a session: signing in, and creating a user with or
 * without an avatar image. Credentials travel as explicit query parameters here, because
 * VallaRiaBaseApiService has no parameter-inserting interceptor.
 */
package com.vallaria.api.base;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** <h4> Retrofit2 CallAdapter interface for Base VallaRia App  </h4>
 *
 * This defines all of the methods for the helper class to implement the VallaRia Base Endpoints
 *
 * <br>
 *
 */

public interface VallaRiaBaseApiInterface {
    // common param names used in multiple methods
    String PASSWORD_PARAM   = "password";
    /**
     * Shared with VallaRiaApiInterface, which uses the same names for its own password and screen
     * name parameters.
     */
    String SCREENNAME_PARAM = "screenname";

    @GET("/signin")
    Observable<String> login(@Query(SCREENNAME_PARAM) String screenName, @Query(PASSWORD_PARAM) String password);

    /**
     * User fields go in the URL as query parameters; only the description and the image go in the
     * multipart body.
     */
    @Multipart
    @POST("/createuser")
    Observable<String> createUserWithAvatar(@Query("firstname") String firstName,
                                 @Query("lastname") String lastName,
                                 @Query(SCREENNAME_PARAM) String screenName,
                                 @Query(PASSWORD_PARAM) String password,
                                 @Query("email") String email,
                                 @Query("gender") String gender,
                                 @Query("testuser") String testUser,
                                 @Part("description") RequestBody description,
                                 @Part MultipartBody.Part file);

    /**
     * Same path, but as a GET with no body; testUser is left out whenever it is null.
     */
    @GET("/createuser")
    Observable<String> createUserWithoutAvatar(@Query("firstname") String firstName,
            @Query("lastname") String lastName,
            @Query(SCREENNAME_PARAM) String screenName,
            @Query(PASSWORD_PARAM) String password,
            @Query("email") String email,
            @Query("gender") String gender,
            @Query("testuser") String testUser
    );
}
