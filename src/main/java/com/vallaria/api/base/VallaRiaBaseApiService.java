/*
 * Wraps VallaRiaBaseApiInterface in a lazily created singleton for signing in and creating users.
 * Its client has logging and user-agent interceptors but no ParamInserter, so credentials are
 * passed in as arguments. initApiGet subscribes once on an IO thread and delivers to a plain
 * VallaRiaBaseObserver on the main thread, with no repeats and no token handling.
 */
package com.vallaria.api.base;

import android.content.Context;

import com.vallaria.api.interceptors.CustomUserAgent;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;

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

/** <h4> Retrofit / rxJava Wrapper for Base VallaRiaApiInterface </h4>
 *
 * It implements the Base interface for sign-in and create user
 *
 * <br>
 *
 */

public class VallaRiaBaseApiService {
    /**
     * Read from the same property and default as in VallaRiaApiService, so both services reach the
     * same host.
     */
    private static final String BASE_URL = System.getProperty("vallaria.api.url", "https://api.jukebox-service.example");

    private VallaRiaBaseApiInterface vallaRiaBaseApiInterface;
    private static VallaRiaBaseApiService vallaRiaBaseApiService;

    public static VallaRiaBaseApiService getInstanceOf() {
        if( vallaRiaBaseApiService == null ) {
            vallaRiaBaseApiService = new VallaRiaBaseApiService();
        }

        return vallaRiaBaseApiService;
    }

    /**
     * Builds its own client rather than sharing the one in VallaRiaApiService, so common
     * parameters and tokens set there do not apply to these requests.
     */
    private VallaRiaBaseApiService() {
        CustomUserAgent customUserAgent = new CustomUserAgent(VallaRia.getUserAgent());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request URLs carry credentials, so full logging is only for debug builds
        interceptor.setLevel(VallaRia.isInDebugMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .addInterceptor(customUserAgent)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        vallaRiaBaseApiInterface = retrofit.create(VallaRiaBaseApiInterface.class);
    }

    private boolean checkResult( String response ){
        VallaRiaApiResponse apiResponse = new VallaRiaApiResponse();
        if( apiResponse.parseResponse(response) ){
            return apiResponse.getSuccess();
        }
        return false;
    }

    /**
     * Each call is sent once, and a response that is not successful is passed to the observer as
     * it is.
     */
    private Disposable initApiGet(Observable<String> apiCall, VallaRiaApiListener vallaRiaApiListener, int requestCode) {
        return apiCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new VallaRiaBaseObserver(requestCode, vallaRiaApiListener));
    }

    /**
     * context is not used because no common parameters are refreshed; the screen name and password
     * go straight into the query.
     */
    public Disposable login( String screenName, String password, Context context, VallaRiaApiListener vallaRiaApiListener) {
        Observable<String> apiCall = vallaRiaBaseApiInterface.login(screenName, password);
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaBaseObserver.SAO_LOGIN);
    }

    public Disposable createUserWithAvatar( String firstName, String lastName, String screenName, String password, String email, String gender, String avatarFullPath, Context context, VallaRiaApiListener vallaRiaApiListener)
    {
        // A multipart body needs a part, so without an avatar the user is created without one.
        if( avatarFullPath == null ) {
            return createUserWithoutAvatar(firstName, lastName, screenName, password, email, gender, context, vallaRiaApiListener);
        }
        // Debug builds add testuser=1; otherwise the null value leaves the parameter out.
        String testUser = VallaRia.isInDebugMode() ? "1" : null;
        MultipartBody.Part multipartData = null;
        RequestBody description = null;

        if( avatarFullPath != null ) {
            File file = new File(avatarFullPath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
            // Uses the same part name and media type as the photo upload in VallaRiaApiService.
            multipartData = MultipartBody.Part.createFormData("avatarfile", file.getName(), requestFile);
            description = RequestBody.create(MultipartBody.FORM, "Update user photo");
        }

        Observable<String> apiCall = vallaRiaBaseApiInterface.createUserWithAvatar(firstName, lastName, screenName, password, email, gender, testUser, description, multipartData);
        // The request code comes from VallaRiaApiObserver, where SAO_CREATEUSER is listed as
        // common to both services.
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_CREATEUSER );
    }

    public Disposable createUserWithoutAvatar( String firstName, String lastName, String screenName, String password, String email, String gender, Context context, VallaRiaApiListener vallaRiaApiListener)
    {
        String testUser = VallaRia.isInDebugMode() ? "1" : null;

        Observable<String> apiCall = vallaRiaBaseApiInterface.createUserWithoutAvatar(firstName, lastName, screenName, password, email, gender, testUser );
        return initApiGet(apiCall, vallaRiaApiListener, VallaRiaApiObserver.SAO_CREATEUSER );
    }
}
