package com.evveto.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.warmup.Adwords;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.listeners.IBranchListener;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static helpers shared by the screens and services: sizes, dates, device ids, hashes, keyboard,
 * locale and install tracking.
 */
public class Utils {

    public static int pxFromDp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Whole days since the own profile was created (its ts), in server time. 0 without a profile.
     */
    public static int getUserDayLifetime() {
        User user = EvvetoApp.getUser();
        if (user == null) {
            return 0;
        }
        return (int) Math.max(0, TimeUnit.MILLISECONDS.toDays(EvvetoApp.getCurrentDate().getTime() - user.ts()));
    }

    /**
     * Screen width in px, less the fixed 320dp menu pane on a landscape tablet.
     */
    public static int getContentWidthDisplay(Context context) {
        Resources res = context.getResources();
        int width = res.getDisplayMetrics().widthPixels;
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && res.getBoolean(R.bool.isTablet)) {
            width -= pxFromDp(context, 320);
        }
        return width;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Badge text: the number itself, or "99+" above 99.
     */
    public static String formatCounter(int counter) {
        return counter > 99 ? "99+" : String.valueOf(counter);
    }

    /**
     * The icon of an interest category of the catalogue, a colour each; grey for an unknown id.
     */
    public static int getIconWithCategory(int categoryId) {
        switch (categoryId) {
            case 1:
                return R.drawable.ic_interest_sport;
            case 2:
                return R.drawable.ic_interest_music;
            case 3:
                return R.drawable.ic_interest_leisure;
            default:
                return R.drawable.holder_circle_gray;
        }
    }

    public static void closeKeyboard(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Fades the view in when it becomes VISIBLE, otherwise fades it out and then applies the
     * visibility.
     */
    public static void changeVisibleWithAnimate(final View view, final int visibility) {
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200);
        } else {
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The phone's IMEI where the app may read it; otherwise the Android ID.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            Log.w("Utils", "no IMEI: " + e.getMessage());
        }
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    public static String md5(String text) {
        return hash("MD5", text);
    }

    public static String SHA1(String text) {
        return hash("SHA-1", text);
    }

    /**
     * Lower-case hex digest of the UTF-8 bytes.
     */
    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Comma-joined ids, e.g. "3,7".
     */
    public static String convertToString(Set<Long> ids) {
        return TextUtils.join(",", ids);
    }

    public static int getAppVersionCode() {
        Context context = EvvetoApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Number of cells per grid line: 4 on a tablet, 3 otherwise.
     */
    public static int getCellSize(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet) ? 4 : 3;
    }

    /**
     * Edge in px of one grid cell of the list, from its width (the content width before layout).
     */
    public static int getCellPx(Context context, RecyclerView recyclerView) {
        int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : getContentWidthDisplay(context);
        return (width - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) / getCellSize(context);
    }

    /**
     * Day header in a chat: "Today", "Yesterday", "3 days ago", then the date.
     */
    public static String getDateDialogFormat(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * The time for today, otherwise the date.
     */
    public static String getDateMessageFormat(long time, Context context) {
        int flags = DateUtils.isToday(time) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * How long ago the visit was, e.g. "5 minutes ago".
     */
    public static String getDateVisitFormat(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static long getHoursBetween(long from, long to) {
        return TimeUnit.MILLISECONDS.toHours(to - from);
    }

    /**
     * ISO country code from the SIM, else the network, else the device locale.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }

    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the current keyboard writes English (or its language is unknown).
     */
    @SuppressWarnings("deprecation")
    public static boolean isCorrectInputLocale(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        return subtype == null || TextUtils.isEmpty(subtype.getLocale()) || subtype.getLocale().startsWith("en");
    }

    /**
     * True when this app's process is the foreground one.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void playNotificationSound(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (RuntimeException e) {
            Log.w("Utils", "no notification sound: " + e.getMessage());
        }
    }

    /**
     * Sets the language (e.g. "en") of the activity's resources.
     */
    @SuppressWarnings("deprecation")
    public static void setInterfaceLanguage(Activity activity, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(new Locale(language));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Reports the install to the server once per installation. The listener (optional) hears
     * success() when this call reported it, ignore() when it was reported before, and failure()
     * when the report failed.
     */
    public static void trackInstall(final Context context, final IBranchListener listener) {
        if (PreferenceManagerUtils.getTrackInstall(context)) {
            if (listener != null) {
                listener.ignore();
            }
            return;
        }
        EvvetoApp.getApiService().trackInstall(getDeviceId(context), getAndroidId(context),
                String.valueOf(getAppVersionCode()), Build.VERSION.RELEASE, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        PreferenceManagerUtils.setTrackInstall(context);
                        if (listener != null) {
                            listener.success();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (listener != null) {
                            listener.failure();
                        }
                    }
                });
    }

    /**
     * Reports a registration conversion for each warmup AdWords account that has a registration
     * label.
     */
    public static void trackRegistrationAdwords(Context context) {
        WarmupResponse warmup = PreferenceManagerUtils.getWarmup(context);
        if (warmup == null || !warmup.validate()) {
            return;
        }
        for (Adwords adwords : warmup.data.adwords) {
            if (adwords.registration != null) {
                AdWordsConversionReporter.reportWithConversionId(context, adwords.account, adwords.registration, "0.00", false);
            }
        }
    }
}
