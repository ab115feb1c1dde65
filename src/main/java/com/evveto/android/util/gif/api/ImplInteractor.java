/*
 * Implements Interactor on a Retrofit 1 REST client. Each load method sends an asynchronous GET to
 * the trending or search path with a page size of 25 and reports the outcome to the registered
 * ApiCallback. The last valid response is kept in mGifResponse, and the load-more methods derive
 * their next offset from its page info, so trending and search paging share that one state.
 * Without a registered listener, responses are still stored but nobody is told.
 */
package com.evveto.android.util.gif.api;

import android.support.annotation.Nullable;

import com.evveto.android.util.gif.interfaces.ApiCallback;
import com.evveto.android.util.gif.interfaces.Interactor;
import com.evveto.android.util.gif.model.GifResponse;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class ImplInteractor implements Interactor {
    public static final int GIF_LOAD_LIMIT = 25;
    private GifApiService apiService;
    private ApiCallback mCallbacks;
    /**
     * The most recent valid response of either kind, used for offsets and returned by getResponse.
     */
    private GifResponse mGifResponse;

    public ImplInteractor() {
        this.apiService = createApiService();
    }

    private GifApiService createApiService() {
        // Log level NONE keeps request logging off even though an AndroidLog is supplied.
        return new RestAdapter.Builder()
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("RETROFIT"))
                .setEndpoint(GifApiHelper.END_POINT)
                .build()
                .create(GifApiService.class);
    }

    /**
     * Retrofit generates the implementation. A void return with a trailing Callback makes each
     * call asynchronous, with the answer arriving through success or failure.
     */
    private interface GifApiService {

        @GET(GifApiHelper.TREND_PATH)
        void getTrendGif(@Query(GifApiHelper.Fields.LIMIT) int limit,
                         @Query(GifApiHelper.Fields.OFFSET) int offset,
                         @Query(GifApiHelper.Fields.API_KEY) String apiKey,
                         Callback<GifResponse> cb);

        @GET(GifApiHelper.SEARCH_PATH)
        void getSearchGif(@Query(GifApiHelper.Fields.SEARCH_QUERY) String query,
                          @Query(GifApiHelper.Fields.LIMIT) int limit,
                          @Query(GifApiHelper.Fields.OFFSET) int offset,
                          @Query(GifApiHelper.Fields.API_KEY) String apiKey,
                          Callback<GifResponse> cb);
    }

    @Override
    public void loadTrendGifs() {
        apiService.getTrendGif(GIF_LOAD_LIMIT, 0, GifApiHelper.API_KEY, new Callback<GifResponse>() {
            @Override
            public void success(GifResponse gifResponse, Response response) {
                // A first load with no usable body is reported as a failure, so the UI can show
                // its placeholder.
                if (gifResponse != null && gifResponse.isValid()) {
                    mGifResponse = gifResponse;
                    if (mCallbacks != null) {
                        mCallbacks.onGifsLoaded(gifResponse.getData());
                    }
                } else if (mCallbacks != null) {
                    mCallbacks.onGifsLoadFailed();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                if (mCallbacks != null) {
                    mCallbacks.onGifsLoadFailed();
                }
            }
        });
    }

    @Override
    public void loadMoreTrendGifs() {
        // The next offset is the previous page's offset plus its count: offset 25 with count 25
        // requests from 50. With no stored page it starts at 0.
        int offset = mGifResponse != null && mGifResponse.getPage() != null ? (mGifResponse.getPage().getCount() + mGifResponse.getPage().getOffset()) : 0;
        apiService.getTrendGif(GIF_LOAD_LIMIT, offset, GifApiHelper.API_KEY, new Callback<GifResponse>() {
            @Override
            public void success(GifResponse gifResponse, Response response) {
                // An invalid next page is dropped without any callback here, unlike the first
                // load, so the list stays as it was.
                if (gifResponse != null && gifResponse.isValid()) {
                    mGifResponse = gifResponse;
                    if (mCallbacks != null) {
                        mCallbacks.onGifsLoaded(gifResponse.getData());
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (mCallbacks != null) {
                    mCallbacks.onGifsLoadFailed();
                }
            }
        });
    }

    @Override
    public void searchGifsByName(String term) {
        apiService.getSearchGif(term, GIF_LOAD_LIMIT, 0, GifApiHelper.API_KEY, new Callback<GifResponse>() {
            @Override
            public void success(GifResponse gifResponse, Response response) {
                if (gifResponse != null && gifResponse.isValid()) {
                    mGifResponse = gifResponse;
                    if (mCallbacks != null) {
                        mCallbacks.onGifsLoaded(gifResponse.getData());
                    }
                } else if (mCallbacks != null) {
                    mCallbacks.onGifsLoadFailed();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (mCallbacks != null) {
                    mCallbacks.onGifsLoadFailed();
                }
            }
        });
    }

    @Override
    public void searchMoreGifsByName(String term) {
        // The same offset rule as trending, read from whichever response was stored last, trending
        // or search.
        int offset = mGifResponse != null && mGifResponse.getPage() != null ? (mGifResponse.getPage().getCount() + mGifResponse.getPage().getOffset()) : 0;
        apiService.getSearchGif(term, GIF_LOAD_LIMIT, offset, GifApiHelper.API_KEY, new Callback<GifResponse>() {
            @Override
            public void success(GifResponse gifResponse, Response response) {
                if (gifResponse != null && gifResponse.isValid()) {
                    mGifResponse = gifResponse;
                    if (mCallbacks != null) {
                        mCallbacks.onGifsLoaded(gifResponse.getData());
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (mCallbacks != null) {
                    mCallbacks.onGifsLoadFailed();
                }
            }
        });
    }

    @Override
    public void setApiCallbackListener(ApiCallback callback) {
        this.mCallbacks = callback;
    }


    @Nullable
    @Override
    public GifResponse getResponse() {
        // Null until a first valid response has arrived.
        return mGifResponse;
    }
}
