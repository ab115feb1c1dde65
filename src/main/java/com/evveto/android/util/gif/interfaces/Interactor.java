/*
 * Contract for loading trending gifs or gifs searched by name, as a first page or further pages,
 * with a registered ApiCallback listener and access to a GifResponse.
 */
package com.evveto.android.util.gif.interfaces;

import com.evveto.android.util.gif.model.GifResponse;

public interface Interactor {

    void loadTrendGifs();

    void loadMoreTrendGifs();

    void searchGifsByName(String name);

    void searchMoreGifsByName(String name);

    void setApiCallbackListener(ApiCallback listener);

    GifResponse getResponse();

}
