package com.evveto.android.model;

import java.io.Serializable;

/**
 * Serializable nearby-user filter with age bounds, a radius defaulting to 4, and online and man
 * flags.
 */
public class FilterNearUser implements Serializable {

    public int from;
    public int to;
    public int radius = 4;
    public boolean isOnline;
    public boolean isMan;
}
