/*
 * Event carrying a banner's visibility value and whether its change should be animated.
 */
package com.evveto.android.event;

public class AdsEvent {

    public static class Banner {

        public int visibility;
        public boolean withAnimation;

        public Banner(int visibility, boolean withAnimation) {
            this.visibility = visibility;
            this.withAnimation = withAnimation;
        }
    }
}
