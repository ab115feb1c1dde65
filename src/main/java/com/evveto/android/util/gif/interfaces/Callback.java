package com.evveto.android.util.gif.interfaces;

import com.evveto.android.util.gif.model.Gif;

/**
 * Listener told which single gif was picked, passed as its model object.
 */
public interface Callback {

    void onGifSelected(Gif gif);

}
