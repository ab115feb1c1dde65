// Stand-in for Play services vision (not served by any registry): finds items of type T in a frame.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    public void release() {
    }
}
