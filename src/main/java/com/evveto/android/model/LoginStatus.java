package com.evveto.android.model;

/**
 * Login state enum with a decoder from int codes.
 */
public enum LoginStatus {
    LOGGED_IN,
    LOGGED_OUT,
    NEED_LOGIN,;

    /**
     * Codes 0, 1 and 2 follow declaration order; any other code, such as 3 or -1, falls back to
     * LOGGED_OUT.
     */
    public static LoginStatus fromInteger(int x) {
        switch (x) {
            case 0:
                return LOGGED_IN;
            case 1:
                return LOGGED_OUT;
            case 2:
                return NEED_LOGIN;
            default:
                return LOGGED_OUT;
        }
    }
}
