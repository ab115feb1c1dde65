package com.evveto.android.model;

/**
 * Base model of add view types
 *
 */
public class AdMessage {

    /**
     * Empty classes whose type alone selects the ad or header view.
     */
    public static class AdBanner {

    }

    public static class AdHeader {

    }

    public static class Header {

    }
}
