package com.evveto.android.service;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.format.Formatter;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.evveto.android.EvvetoApp;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Random;

/**
 * JobIntentService that reports the first app install once to an ad-measurement endpoint. On first
 * run it checks Play services, reads and stores the advertising id, and builds a JSON body with
 * the bundle name, user agent, Wi-Fi IP, MD5 of the advertising id and the limit-ad-tracking flag.
 * It posts this asynchronously with OkHttp and forwards a successful response body to the app
 * API's trackDBM call.
 */
public class InstallHelperService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The first-install flag is set as soon as trackInstall returns, whether it bailed out
        // early or its request is still in flight.
        if (PreferenceManagerUtils.HelperOpen.isFirstInstallApp(this)) {
            trackInstall();
            PreferenceManagerUtils.HelperOpen.setFirstInstallApp(this);
        }
    }

    /**
     * Job id passed by ReferralReceiver when enqueueing; JobIntentService expects one fixed id per
     * service class.
     */
    public static final int JOB_ID = 1000;

    private void trackInstall() {
        try {
            // Without Play services no advertising id can be read, so nothing is sent.
            if (!Utils.checkPlayServices(this)) {
                return;
            }
            // getAdvertisingIdInfo blocks, which is allowed here because onHandleWork runs on a
            // background thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this);
            String advertiseId = info.getId();
            PreferenceManagerUtils.setAdvertiseId(this, advertiseId);
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // Formats the Wi-Fi interface's int address as dotted IPv4, so a zero address becomes
            // 0.0.0.0.
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            String did = Utils.md5(advertiseId);

            // Random ord value from 0 to 999999, so each request URL differs and is not served
            // from a cache.
            String cacheBuster = String.valueOf(new Random().nextInt(1_000_000));

            final OkHttpClient client = new OkHttpClient();
            String src = "ADVERTISER_ID_PLACEHOLDER";
            String cats = "ACTIVITY_TAG_PLACEHOLDER";
            String type = "invmedia";
            // Parameters are joined with semicolons in the path, for example
            // type=invmedia;ord=4217 at the end.
            String appActivityUrl = "https://ad.doubleclick.net/ddm/s2s/appactivity/" +
                    "src=" + src + ";" +
                    "cat=" + cats + ";" +
                    "type=" + type + ";" +
                    "ord=" + cacheBuster;

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            JsonObject root = new JsonObject();

            JsonObject app = new JsonObject();
            app.addProperty("bundle", "com.evveto.android");

            JsonObject device = new JsonObject();
            device.addProperty("ua", System.getProperty("http.agent"));
            device.addProperty("ip", ip);
            device.addProperty("didmd5", did);
            // lmt is 1 when the user has limited ad tracking, otherwise 0.
            device.addProperty("lmt", info.isLimitAdTrackingEnabled() ? 1 : 0);

            root.add("app", app);
            root.add("device", device);

            RequestBody body = RequestBody.create(JSON, root.toString());

            Request request = new Request.Builder()
                    .header("Authorization", "Token token=\"API_TOKEN_PLACEHOLDER\"")
                    .url(appActivityUrl)
                    .post(body)
                    .build();

            // enqueue returns at once; the callbacks run on an OkHttp thread, possibly after
            // onHandleWork has finished.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the body once and closes it, and the text is passed on
                        // as-is; unsuccessful responses close the body without reading it.
                        String body = response.body().string();
                        EvvetoApp.getApiService().trackDBM(body, EvvetoApp.defaultResponse);
                    } else {
                        response.body().close();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from the id lookup or request building is printed and swallowed, and
            // the caller still sets the first-install flag.
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(@NonNull Intent intent) {
        return super.onBind(intent);
    }

}
