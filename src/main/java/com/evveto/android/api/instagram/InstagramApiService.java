/*
 * Retrofit interface for the token owner's recent-media list, where each response is delivered
 * asynchronously to the given Callback.
 */
package com.evveto.android.api.instagram;

import com.evveto.android.api.instagram.model.PhotoResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface InstagramApiService {

    @GET("/v1/users/self/media/recent/")
    void getUserPhotos(@Query("access_token") String accessToken, Callback<PhotoResponse> callback);

    /**
     * Uses the same path as getUserPhotos but adds max_id to ask for the page that follows.
     */
    @GET("/v1/users/self/media/recent/")
    void getNextPageUserPhotos(@Query("access_token") String accessToken, @Query("max_id") String maxId, Callback<PhotoResponse> callback);

}
