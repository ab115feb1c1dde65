/*
 * Stores and reads the app's persisted state through Android SharedPreferences: login identity and
 * token, cached server responses, counters, VIP expiry, one-shot flags, user settings, filters and
 * tutorial flags. Simple values go to the default preferences file, while larger or grouped data
 * live in separate private files such as the sticker, interests, complaints, payment, settings,
 * filter, tutorial, premium and branch files. Object values are turned into JSON with Gson on save
 * and parsed back on read, so a getter returns null, or for a few types an empty object, when
 * nothing was saved. Every write uses apply(), which updates the in-memory preferences at once and
 * writes to disk later. Most nested helper classes wrap one named file behind a private
 * getSharedPreferences, while HelperOpen wraps the default one.
 */
package com.evveto.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.api.model.complaints.ComplaintsResponse;
import com.evveto.android.api.model.counters.Counters;
import com.evveto.android.api.model.counters.CountersResponse;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.api.model.payment.PaymentResponse;
import com.evveto.android.api.model.stickers.StickersResponse;
import com.evveto.android.api.model.stickers.recent.RecentStickersList;
import com.evveto.android.api.model.user.Data;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.warmup.Cache;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.model.FilterMessageUser;
import com.evveto.android.model.FilterNearUser;
import com.evveto.android.model.FilterUser;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and take a Context only to reach the preferences, so no instance state is
 * held and callers need nothing beyond a valid Context.
 */
public class PreferenceManagerUtils {

    /**
     * The user id is kept as a string under "user_id", and the empty string means no user has been
     * stored.
     */
    public static String getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", "");
    }

    /**
     * Parses the stored id with Long.valueOf. If no id was saved, the empty default makes it throw
     * NumberFormatException, so callers need a prior setUserID.
     */
    public static long getUserIdLong(Context context) {
        return Long.valueOf(getUserId(context));
    }

    /**
     * Both overloads write the same "user_id" key. The long form stores its decimal text, so an id
     * of 42 is read back by getUserId as "42".
     */
    public static void setUserID(Context context, long userID) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", String.valueOf(userID)).apply();
    }

    public static void setUserID(Context context, String userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", userId).apply();
    }

    /**
     * Falls back to a fixed placeholder string rather than null or empty when no token was saved,
     * so an empty check cannot detect a missing token.
     */
    public static String getToken(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("token", "empty_android_token");
    }

    public static void setToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("token", token).apply();
    }

    /**
     * Login status is stored as the enum ordinal and mapped back with LoginStatus.fromInteger, so
     * reordering the enum constants would change what already stored numbers mean. With nothing
     * stored, the LOGGED_OUT ordinal is used.
     */
    public static LoginStatus getLoginStatus(Context context) {
        int pos = PreferenceManager.getDefaultSharedPreferences(context).getInt("login_status", LoginStatus.LOGGED_OUT.ordinal());
        return LoginStatus.fromInteger(pos);
    }

    public static void setLoginStatus(Context context, LoginStatus loginStatus) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("login_status", loginStatus.ordinal()).apply();
    }

    /**
     * Uses the same ordinal scheme as the login status, defaulting to the NONE ordinal.
     */
    public static LoginType getLoginType(Context context) {
        int pos = PreferenceManager.getDefaultSharedPreferences(context).getInt("login_type", LoginType.NONE.ordinal());
        return LoginType.fromInteger(pos);
    }

    public static void setLoginType(Context context, LoginType loginType) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("login_type", loginType.ordinal()).apply();
    }

    /**
     * Returns the raw profile JSON written by saveUserProfile, or an empty string.
     */
    public static String getUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user", "");
    }

    /**
     * Parses the stored profile JSON as a UserResponse and returns its data part. With no profile
     * it returns a fresh empty Data instead of null. Because the method is static synchronized,
     * concurrent calls lock on the class object.
     */
    public static synchronized Data getDataUser(Context context) {
        String user = getUser(context);
        if (!TextUtils.isEmpty(user)) {
            Gson gson = new Gson();
            UserResponse userResponse = gson.fromJson(user, UserResponse.class);
            return userResponse.data;
        } else {
            return new Data();
        }
    }


    /**
     * Parses the JSON written by saveCounters as a CountersResponse and returns its data, or a new
     * empty Counters when nothing is stored.
     */
    public static Counters getCounters(Context context) {
        String user = PreferenceManager.getDefaultSharedPreferences(context).getString("counters", "");
        if (!TextUtils.isEmpty(user)) {
            Gson gson = new Gson();
            CountersResponse response = gson.fromJson(user, CountersResponse.class);
            return response.data;
        }
        return new Counters();
    }

    /**
     * Takes the whole response as a JSON string, in the CountersResponse form that getCounters
     * parses.
     */
    public static void saveCounters(Context context, String counters) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("counters", counters).apply();
    }

    /**
     * Stores the raw JSON that getDataUser parses as a UserResponse.
     */
    public static void saveUserProfile(Context context, String user) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user", user).apply();
    }

    /**
     * One-shot flag that stays false until setTrackInstall is called, and nothing here sets it
     * back to false.
     */
    public static boolean getTrackInstall(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("trackInstall", false);
    }

    public static void setTrackInstall(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("trackInstall", true).apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public static boolean getIsManPartner(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_man_partner", true);
    }

    public static void setIsManPartner(Context context, boolean isRegistrationComplete) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_man_partner", isRegistrationComplete).apply();
    }

    public static String getReferralInstall(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("referralInstall", "");
    }

    public static void setReferralInstall(Context context, String referralLink) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referralInstall", referralLink).apply();
    }

    /**
     * Returns the Cache parsed from the stored JSON, or a new Cache when the key is absent. The
     * string is read twice, once for the null check and once to parse.
     */
    public static Cache getCacheRevisions(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getString("cache", null) != null) {
            Gson gson = new Gson();
            return gson.fromJson(preferences.getString("cache", null), Cache.class);
        } else {
            return new Cache();
        }
    }

    /**
     * Serializes the whole Cache with Gson, replacing any earlier value under "cache".
     */
    public static void setCacheRevisions(Context context, Cache caches) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("cache", new Gson().toJson(caches))
                .apply();
    }

    /**
     * Unlike getCacheRevisions there is no fallback. With no saved warm-up, Gson is given null and
     * returns null, so callers must check the result.
     */
    public static WarmupResponse getWarmup(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson(preferences.getString("warm_up", null), WarmupResponse.class);
    }

    public static void setWarmup(Context context, WarmupResponse warmupResponse) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("warm_up", new Gson().toJson(warmupResponse))
                .apply();
    }

    /**
     * Stickers and recent stickers share the private "sticker_file" under separate keys. This
     * returns null until setStickers has run, and StickerRundomizer reads it to build its list.
     */
    public static StickersResponse getStickers(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sticker_file", Context.MODE_PRIVATE);
        return new Gson().fromJson(preferences.getString("sticker", null), StickersResponse.class);
    }


    public static void setStickers(Context context, StickersResponse stickersResponse) {
        context.getSharedPreferences("sticker_file", Context.MODE_PRIVATE)
                .edit()
                .putString("sticker", new Gson().toJson(stickersResponse))
                .apply();
    }

    /**
     * Returns null when no recent list was saved.
     */
    public static RecentStickersList getRecentStickers(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sticker_file", Context.MODE_PRIVATE);
        return new Gson().fromJson(preferences.getString("recent_sticker", null), RecentStickersList.class);
    }


    public static void setRecentStickers(Context context, RecentStickersList stickersResponse) {
        context.getSharedPreferences("sticker_file", Context.MODE_PRIVATE)
                .edit()
                .putString("recent_sticker", new Gson().toJson(stickersResponse))
                .apply();
    }

    /**
     * Interests are kept in their own private file, and this returns null when nothing was ever
     * saved.
     */
    public static InterestsResponse getInterests(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("interests_file", Context.MODE_PRIVATE);
        return new Gson().fromJson(preferences.getString("interests", null), InterestsResponse.class);
    }

    public static void setInterests(Context context, InterestsResponse interestsResponse) {
        context.getSharedPreferences("interests_file", Context.MODE_PRIVATE)
                .edit()
                .putString("interests", new Gson().toJson(interestsResponse))
                .apply();
    }


    /**
     * Reads the key "complains" in "complaints_file". setComplaints writes the same key, so the
     * two must change together.
     */
    public static ComplaintsResponse getComplaints(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("complaints_file", Context.MODE_PRIVATE);
        return new Gson().fromJson(preferences.getString("complains", null), ComplaintsResponse.class);
    }

    public static void setComplaints(Context context, ComplaintsResponse interestsResponse) {
        context.getSharedPreferences("complaints_file", Context.MODE_PRIVATE)
                .edit()
                .putString("complains", new Gson().toJson(interestsResponse))
                .apply();
    }


    /**
     * The default "-1" stands for no last chat.
     */
    public static String getLastChatId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("last_chat_id", "-1");
    }

    public static void setLastChatId(Context context, String chatId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("last_chat_id", chatId).apply();
    }

    /**
     * Returns null, not an empty string, when nothing is stored.
     */
    public static String getLastBranchData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("branch_data", null);
    }

    public static void setLastBranchData(Context context, String branchData) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("branch_data", branchData).apply();
    }

    public static boolean isBranchTags(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("branch_tags", false);
    }

    public static void setBranchTags(Context context, boolean isBrTags) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("branch_tags", isBrTags).apply();
    }

    /**
     * Returns the raw stored value in seconds, or 0 when unset. isVip multiplies it by 1000.
     */
    public static long getVipTo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("vip_to", 0);
    }

    /**
     * Treats the stored value as seconds and compares it in milliseconds with the clock. For
     * example, vipTo 100 gives 100000 ms, so VIP holds only while the current time is below that.
     * The 0 default always gives false.
     */
    public static boolean isVip(Context context) {
        long vipUntil = PreferenceManager.getDefaultSharedPreferences(context).getLong("vip_to", 0);
        return vipUntil * 1000 > System.currentTimeMillis();
    }

    public static void setVipTo(Context context, long vipTo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("vip_to", vipTo).apply();
    }

    /**
     * Returns null when nothing is stored or after setPayments(null).
     */
    public static PaymentResponse getPayments(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("payment_file", Context.MODE_PRIVATE);
        return new Gson().fromJson(sharedPreferences.getString("payment", null), PaymentResponse.class);
    }

    /**
     * A null response writes null for the key, which SharedPreferences treats as removing it, so
     * getPayments then yields null.
     */
    public static void setPayments(Context context, PaymentResponse paymentResponse) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("payment_file", Context.MODE_PRIVATE);
        if (paymentResponse != null) {
            sharedPreferences.edit()
                    .putString("payment", new Gson().toJson(paymentResponse))
                    .apply();
        } else {
            sharedPreferences.edit().putString("payment", null).apply();
        }
    }

    /**
     * Returns null when never set.
     */
    public static String getAdvertiseId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("advertise_id", null);
    }

    public static void setAdvertiseId(Context context, String advertiseId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("advertise_id", advertiseId).apply();
    }

    /**
     * Kept in the private "insta_file", apart from the default preferences. getInstagramToken
     * returns an empty string when unset.
     */
    public static void setInstagramToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("insta_file", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("accessToken", token).apply();
    }

    public static String getInstagramToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("insta_file", Context.MODE_PRIVATE);
        return sharedPreferences.getString("accessToken", "");
    }

    /**
     * Stored as a raw long that is 0 when unset. Its unit is whatever the caller passes to
     * setLastPetPromoTime.
     */
    public static long getLastPetPromoTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("pet_promo_time", 0);
    }

    public static void setLastPetPromoTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("pet_promo_time", time).apply();
    }

    /**
     * Groups the app-open counter and one-shot flags, all kept in the default preferences file
     * shared with the outer class, so keys must not clash with the outer class's keys.
     */
    public static class HelperOpen {

        private static SharedPreferences getSharedPreferences(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        public static int getAppOpen(Context context) {
            return getSharedPreferences(context).getInt("app_open", 0);
        }

        /**
         * Increments "app_open" by reading the current count (0 if absent) and writing count + 1.
         * Because apply() updates the in-memory map at once, an immediate getAppOpen sees the new
         * value.
         */
        public static void setAppOpen(Context context) {
            getSharedPreferences(context).edit().putInt("app_open", getSharedPreferences(context).getInt("app_open", 0) + 1).apply();
        }

        /**
         * Each flag in this class has one default (true here, false for message_delete), and its
         * setter flips it once to the opposite value. Nothing here resets these flags.
         */
        public static boolean isFirstAppOpen(Context context) {
            return getSharedPreferences(context).getBoolean("is_first_app_open", true);
        }

        public static void setFirstAppOpen(Context context) {
            getSharedPreferences(context).edit().putBoolean("is_first_app_open", false).apply();
        }

        public static boolean isFirstInstallApp(Context context) {
            return getSharedPreferences(context).getBoolean("is_first_install_app", true);
        }

        public static void setFirstInstallApp(Context context) {
            getSharedPreferences(context).edit().putBoolean("is_first_install_app", false).apply();
        }

        public static boolean isShowMessageDelete(Context context) {
            return getSharedPreferences(context).getBoolean("message_delete", false);
        }

        public static void setShowMessageDelete(Context context) {
            getSharedPreferences(context).edit().putBoolean("message_delete", true).apply();
        }

        public static boolean hasFastSpeak(Context context) {
            return getSharedPreferences(context).getBoolean("fast_speak", true);
        }

        public static void setFastSpeak(Context context) {
            getSharedPreferences(context).edit().putBoolean("fast_speak", false).apply();
        }

        public static boolean hasChatScammer(Context context) {
            return getSharedPreferences(context).getBoolean("chat_scammer", true);
        }

        public static void setChatScammer(Context context) {
            getSharedPreferences(context).edit().putBoolean("chat_scammer", false).apply();
        }

    }

    /**
     * User settings live in the private "settings_user_file". The notification, vibrate and sound
     * toggles default to true when unset.
     */
    public static class HelperSettings {

        private static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences("settings_user_file", Context.MODE_PRIVATE);
        }

        public static boolean getNotifMessage(Context context) {
            return getSharedPreferences(context).getBoolean("notif_message", true);
        }

        public static void setNotifMessage(Context context, boolean notifMessage) {
            getSharedPreferences(context).edit().putBoolean("notif_message", notifMessage).apply();
        }

        public static boolean getNotifVisit(Context context) {
            return getSharedPreferences(context).getBoolean("notif_visit", true);
        }

        public static void setNotifVisit(Context context, boolean notifMessage) {
            getSharedPreferences(context).edit().putBoolean("notif_visit", notifMessage).apply();
        }

        public static boolean getNotifFavs(Context context) {
            return getSharedPreferences(context).getBoolean("notif_favs", true);
        }

        public static void setNotifFavs(Context context, boolean notifMessage) {
            getSharedPreferences(context).edit().putBoolean("notif_favs", notifMessage).apply();
        }

        public static boolean getVibrate(Context context) {
            return getSharedPreferences(context).getBoolean("vibrate", true);
        }

        public static void setVibrate(Context context, boolean notifMessage) {
            getSharedPreferences(context).edit().putBoolean("vibrate", notifMessage).apply();
        }

        public static boolean getSound(Context context) {
            return getSharedPreferences(context).getBoolean("sound", true);
        }

        public static void setSound(Context context, boolean notifMessage) {
            getSharedPreferences(context).edit().putBoolean("sound", notifMessage).apply();
        }

        public static void setNotifInApp(Context context, boolean notifMessage) {
            getSharedPreferences(context).edit().putBoolean("notif_in_app", notifMessage).apply();
        }

        public static boolean getNotifInApp(Context context) {
            return getSharedPreferences(context).getBoolean("notif_in_app", true);
        }

        public static void setLanguage(Context context, String language) {
            getSharedPreferences(context).edit().putString("language", language).apply();
        }

        /**
         * Without a saved choice, returns the device's current default locale language, so the
         * result can follow system settings until setLanguage is called.
         */
        public static String getLanguage(Context context) {
            return getSharedPreferences(context).getString("language", Locale.getDefault().getLanguage());
        }

        /**
         * Writing 0 ends any snooze, since isSnoozeNotification needs the current time to be below
         * the stored value.
         */
        public static void clearSnoozeNotification(Context context) {
            getSharedPreferences(context).edit().putLong("snooze_time", 0).apply();
        }

        /**
         * Stores an absolute end time, not the duration. The time argument is in minutes, so 30
         * gives now + 1800000 ms.
         */
        public static void setSnoozeNotification(Context context, int time) {
            long pauseNotificationTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(time);
            getSharedPreferences(context).edit().putLong("snooze_time", pauseNotificationTime).apply();
        }

        public static long getSnoozeNotification(Context context) {
            return getSharedPreferences(context).getLong("snooze_time", 0);
        }

        /**
         * Returns true only while the stored end time is still ahead of the current clock. A value
         * of 0 or a past time means no snooze.
         */
        public static boolean isSnoozeNotification(Context context) {
            final long snoozeTime = getSharedPreferences(context).getLong("snooze_time", 0);
            return System.currentTimeMillis() < snoozeTime;
        }

        /**
         * Counts today's on-start shows. isShowFacebookAppOfDay only reads and resets this count,
         * so callers increment it here after each show.
         */
        public static void setFacebookOnStartShow(Context context) {
            getSharedPreferences(context).edit()
                    .putInt("fb_onstart_show", getSharedPreferences(context).getInt("fb_onstart_show", 0) + 1)
                    .apply();
        }

        /**
         * Package-private, and called by isShowFacebookAppOfDay when a new day starts.
         */
        static void clearFacebookOnStartShow(Context context) {
            getSharedPreferences(context).edit()
                    .putInt("fb_onstart_show", 0)
                    .apply();
        }

        static int getFacebookOnStartShow(Context context) {
            return getSharedPreferences(context).getInt("fb_onstart_show", 0);
        }

        /**
         * Returns -1 when no day has been recorded. That never equals a real day of year (1 to
         * 366), so the first check is treated as a new day.
         */
        static int getLastDayOnYear(Context context) {
            return getSharedPreferences(context).getInt("last_day_of_year", -1);
        }

        static void setLastDayOnYear(Context context) {
            getSharedPreferences(context).edit()
                    .putInt("last_day_of_year", getDayOfYear())
                    .apply();
        }

        /**
         * Checks a daily cap and has side effects. On a day of year different from the stored one,
         * it records today, zeroes the counter and returns true. On the same day it returns false
         * once the counter reaches facebookOnStartFrequency from EvvetoApp.getAds(); for example,
         * with a frequency of 3 and three recorded shows, the result is false. Only the day number
         * is compared, not the year.
         */
        public static boolean isShowFacebookAppOfDay(Context context) {
            int currentDayOfYear = getDayOfYear();
            int lastDayOnYear = getLastDayOnYear(context);
            boolean show = true;
            if (currentDayOfYear == lastDayOnYear) {
                if (getFacebookOnStartShow(context) >= EvvetoApp.getAds().facebookOnStartFrequency) {
                    show = false;
                }
            } else {
                // Both writes happen before returning true, so the next call on the same day finds
                // today recorded and a count starting from 0.
                setLastDayOnYear(context);
                clearFacebookOnStartShow(context);
            }
            return show;
        }

        /**
         * Returns the day of year (1 to 366) in the device's default time zone, so changing the
         * zone can move the day boundary.
         */
        private static int getDayOfYear() {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(System.currentTimeMillis());
            return calendar.get(Calendar.DAY_OF_YEAR);
        }

    }

    /**
     * Three filter objects are stored as Gson JSON in the private "filter_user_file". Each getter
     * returns null until its matching save method has run.
     */
    public static class FilterUserHelper {

        private static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences("filter_user_file", Context.MODE_PRIVATE);
        }

        public static FilterUser getFilterUser(Context context) {
            return new Gson().fromJson(getSharedPreferences(context).getString("filter", null), FilterUser.class);
        }

        public static void saveFilterUser(Context context, FilterUser filter) {
            getSharedPreferences(context).edit().putString("filter", new Gson().toJson(filter)).apply();
        }

        public static FilterNearUser getFilterNearUser(Context context) {
            return new Gson().fromJson(getSharedPreferences(context).getString("filter_near", null), FilterNearUser.class);
        }

        public static void saveFilterNearUser(Context context, FilterNearUser filter) {
            getSharedPreferences(context).edit().putString("filter_near", new Gson().toJson(filter)).apply();
        }

        public static FilterMessageUser getFilterMessageUser(Context context) {
            return new Gson().fromJson(getSharedPreferences(context).getString("filter_message", null), FilterMessageUser.class);
        }

        public static void saveFilterMessageUser(Context context, FilterMessageUser filter) {
            getSharedPreferences(context).edit().putString("filter_message", new Gson().toJson(filter)).apply();
        }

    }

    /**
     * Tutorial flags default to true, meaning show, until a setter stores false.
     */
    public static class TutorialHelper {

        private static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences("tutorial_file", Context.MODE_PRIVATE);
        }

        public static boolean isShowMessageFilterTutorial(Context context) {
            return getSharedPreferences(context).getBoolean("msg_filter", true);
        }

        public static void setShowMessageFilterTutorial(Context context, boolean isShow) {
            getSharedPreferences(context).edit().putBoolean("msg_filter", isShow).apply();
        }

        public static boolean isShowRateFilterTutorial(Context context) {
            return getSharedPreferences(context).getBoolean("rate_filter", true);
        }

        public static void setShowRateFilterTutorial(Context context, boolean isShow) {
            getSharedPreferences(context).edit().putBoolean("rate_filter", isShow).apply();
        }

    }

    /**
     * Both limit flags default to false in the private "premium_promo_file".
     */
    public static class PremiumHelper {

        private static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences("premium_promo_file", Context.MODE_PRIVATE);
        }

        public static void setIsUserLimitLikes(Context context, boolean isUserLimitLikes) {
            getSharedPreferences(context).edit().putBoolean("limit_like", isUserLimitLikes).apply();
        }

        public static boolean isUserLimitLikes(Context context) {
            return getSharedPreferences(context).getBoolean("limit_like", false);
        }

        public static void setIsUserLimitMessages(Context context, boolean isUserLimitMessages) {
            getSharedPreferences(context).edit().putBoolean("limit_messages", isUserLimitMessages).apply();
        }

        public static boolean isUserLimitMessages(Context context) {
            return getSharedPreferences(context).getBoolean("limit_messages", false);
        }

    }

    /**
     * One-shot flag in the private "branch_file", false until saveTrackLT stores true.
     */
    public static class BranchHelper {

        private static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences("branch_file", Context.MODE_PRIVATE);
        }

        public static boolean hasTrackLT(Context context) {
            return getSharedPreferences(context).getBoolean("has_ts", false);
        }

        public static void saveTrackLT(Context context) {
            getSharedPreferences(context).edit().putBoolean("has_ts", true).apply();
        }

    }

}
