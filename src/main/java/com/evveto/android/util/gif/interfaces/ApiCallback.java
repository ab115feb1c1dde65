/*
 * Listener that receives either a loaded list of gifs or a load failure.
 */
package com.evveto.android.util.gif.interfaces;

import com.evveto.android.util.gif.model.Gif;

import java.util.List;

public interface ApiCallback {

    void onGifsLoaded(List<Gif> result);

    void onGifsLoadFailed();

}
