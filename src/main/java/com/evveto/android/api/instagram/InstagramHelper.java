/*
 * Builds the Instagram authorization URL from string resources, stores and reads the access token
 * through PreferenceManagerUtils, and sends photo requests through a Retrofit service that the
 * constructor creates once. Each request reads the saved token at the moment it is called, so a
 * token stored with setAccessToken is used by every later request.
 */
package com.evveto.android.api.instagram;

import android.content.Context;
import android.content.res.Resources;

import com.evveto.android.R;
import com.evveto.android.api.instagram.model.PhotoResponse;
import com.evveto.android.util.PreferenceManagerUtils;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;

public class InstagramHelper {

    private Context context;
    private Resources res;
    private InstagramApiService apiService;

    public InstagramHelper(Context applicationContext){
        context = applicationContext;
        res = context.getResources();
        apiService = createApiService();
    }

    /**
     * The result has the form ENDPOINT +
     * /oauth/authorize/?client_id=…&redirect_uri=…&response_type=token, and response_type=token
     * asks for the token itself in the redirect.
     */
    public String getAuthUrl(){
        return InstaConstants.ENDPOINT + InstaConstants.AUTH_PARAM + "client_id=" + res.getString(R.string.instagram_client_id) +
                "&redirect_uri=" + res.getString(R.string.instagram_redirect_url) +
                "&response_type=token";
    }

    public String getAccessToken(){
        return PreferenceManagerUtils.getInstagramToken(context);
    }

    public void setAccessToken(String accessToken){
        PreferenceManagerUtils.setInstagramToken(context, accessToken);
    }

    public void requestUserPhoto(Callback<PhotoResponse> callback){
        apiService.getUserPhotos(getAccessToken(), callback);
    }

    /**
     * maxId is sent as the max_id query parameter, for example the nextMaxId from a previous
     * PhotoResponse page.
     */
    public void requestNextPageUserPhoto(String maxId, Callback<PhotoResponse> callback){
        apiService.getNextPageUserPhotos(getAccessToken(), maxId, callback);
    }

    private InstagramApiService createApiService() {
        // Logging goes to the Android log under the RETROFIT tag, but the level is NONE, so
        // nothing is logged until that level is raised.
        return new RestAdapter.Builder().setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("RETROFIT"))
                .setEndpoint(InstaConstants.ENDPOINT)
                .build()
                .create(InstagramApiService.class);
    }

    public static class InstaConstants{
        /**
         * The system property evveto.instagram.url overrides the API host and otherwise defaults
         * to the public Instagram API; it is read once, when the class is initialised.
         */
        public static final String ENDPOINT = System.getProperty("evveto.instagram.url", "https://api.instagram.com");
        public static final String AUTH_PARAM = "/oauth/authorize/?";
    }

}
