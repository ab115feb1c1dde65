/*
 * Serializable message-user filter holding an age range that defaults to 18 to 70, an int gender
 * code and three boolean flags.
 */
package com.evveto.android.model;

import java.io.Serializable;

public class FilterMessageUser implements Serializable {

    public int from = 18;
    public int to = 70;
    public int gender = -1;
    public boolean wasMyCountry;
    public boolean wasPremium;
    public boolean wasPhoto;

    /**
     * 1 maps to "m" and 2 to "f"; 0, the default -1 and any other value map to "all".
     */
    public String getGender() {
        if (gender == 0) {
            return "all";
        } else if (gender == 1) {
            return "m";
        } else if (gender == 2) {
            return "f";
        } else {
            return "all";
        }
    }
}
