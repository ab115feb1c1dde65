/*
 * Selects which SMS endpoints the verification fragments call: profile validation or unban.
 */
package com.evveto.android.ui.activities.sms;

public enum SmsVerifyType {
    VALIDATE_PROFILE,
    UNBAN_PROFILE;
}
