package com.evveto.android.model;

/**
 * Enum of login methods with conversions from an int code and to a lowercase string key.
 */
public enum LoginType {
    FACEBOOK,
    VK,
    EMAIL,
    FORM,
    AUTO_LOGIN,
    NONE, GOOGLE;

    /**
     * Codes 0 to 6 follow declaration order, so 6 gives GOOGLE; out-of-range codes such as 7 or -1
     * give NONE instead of throwing.
     */
    public static LoginType fromInteger(int x) {
        switch (x) {
            case 0:
                return FACEBOOK;
            case 1:
                return VK;
            case 2:
                return EMAIL;
            case 3:
                return FORM;
            case 4:
                return AUTO_LOGIN;
            case 5:
                return NONE;
            case 6:
                return GOOGLE;
            default:
                return NONE;
        }
    }

    /**
     * Returns a lowercase key per type, keeping the underscore in "auto_login"; a null type throws
     * NullPointerException at the switch, because switching on an enum reads its ordinal.
     */
    public static String getString(LoginType type) {
        switch (type) {
            case FACEBOOK:
                return "facebook";
            case VK:
                return "vk";
            case EMAIL:
                return "email";
            case FORM:
                return "form";
            case AUTO_LOGIN:
                return "auto_login";
            case GOOGLE:
                return "google";
            case NONE:
                return "none";
            default:
                return "none";
        }
    }
}
