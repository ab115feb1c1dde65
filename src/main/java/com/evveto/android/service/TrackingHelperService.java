/*
 * Runs the app's launch-time tracking on an IntentService worker thread, so the blocking
 * advertising-id lookup and the network calls stay off the main thread. onHandleIntent first
 * reports the app open to MoPub, then runs the first-open, lifetime-day-1 and install-referral
 * steps. It then pushes the current user's id to Crashlytics, Branch and Firebase, and finally
 * reports the Google Play services status together with the device brand and model. Each step
 * decides whether to run from flags kept in PreferenceManagerUtils. Server callbacks clear or set
 * those flags only on success, so a failed report leaves its flag unchanged.
 */
package com.evveto.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evveto.android.EvvetoApp;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.mopub.mobileads.MoPubConversionTracker;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackingHelperService extends IntentService {

  /**
   * The name is passed to IntentService, which uses it for its worker thread.
   */
  public TrackingHelperService(String name) {
    super(name);
  }

  /**
   * Android creates services through a no-argument constructor, so this is the one the system
   * uses.
   */
  public TrackingHelperService() {
    super("TrackingHelperService");
  }

  /**
   * Each call queues one intent, and IntentService handles queued intents one after another, so
   * the whole tracking pass repeats once per call.
   */
  public static void startTrackingHelper(Context activity) {
    Intent intent = new Intent(activity, TrackingHelperService.class);
    activity.startService(intent);
  }

  @Override protected void onHandleIntent(Intent intent) {
    new MoPubConversionTracker(getApplicationContext()).reportAppOpen(true);

    firstOpen();
    trackLT1();
    trackReferral();

    // The user may be null, for example before login; in that case only the identity steps are
    // skipped, and the Play services report below still runs.
    if (EvvetoApp.getUser_2() != null) {
      Crashlytics.setUserIdentifier(EvvetoApp.getUser_2().id(this));

      // Branch identity is set only once; its callback then records an "identity" action whether
      // or not Branch returned an error.
      if (!Branch.getInstance().isUserIdentified()) {
        Branch.getInstance()
            .setIdentity(EvvetoApp.getUser_2().id(this),
                new Branch.BranchReferralInitListener() {
                  @Override public void onInitFinished(JSONObject referringParams, BranchError error) {
                    Branch.getInstance(getApplicationContext()).userCompletedAction("identity");
                  }
                });
      }

      EvvetoApp.getFirebaseAnalytics().setUserId(EvvetoApp.getUser_2().id(this));
      EvvetoApp.getFirebaseAnalytics().setUserProperty("last_ts", String.valueOf(EvvetoApp.getUser_2().ts));
    }

    // This report is sent on every run, with the status code from GoogleApiAvailability plus
    // Build.BRAND and Build.MODEL.
    EvvetoApp.getApiService()
        .trackPlayservice(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TrackingHelperService.this),
            Build.BRAND,
            Build.MODEL,
            EvvetoApp.defaultResponse);
  }

  private void trackLT1() {
    // The local flag is saved right away, not in a server callback, so this block fires at most
    // once even if trackLT fails.
    if (Utils.getUserDayLifetime() == 1 && !PreferenceManagerUtils.BranchHelper.hasTrackLT(this)) {
      EvvetoApp.getApiService().trackLT(Utils.getAndroidId(this), EvvetoApp.defaultResponse);
      AnalyticUtils.sendEvent("Return", "LT_1");
      Branch.getInstance(this).userCompletedAction("LT_1");
      PreferenceManagerUtils.BranchHelper.saveTrackLT(this);
      Bundle params = new Bundle();
      params.putInt("fb_level", 1);
      EvvetoApp.getAppEventsLogger().logEvent("fb_mobile_level_achieved", params);
      // The female-only event is sent in addition to the general LT_1 event, and only when a user
      // is loaded.
      if (EvvetoApp.getUser_2() != null && !EvvetoApp.getUser_2().isMan()) {
        AnalyticUtils.sendEvent("Return", "LT_1_FEMALE");
      }
    }
  }

  private void firstOpen() {
    // Runs only while the first-open flag is still set and the user lifetime is day 0; the flag is
    // cleared only by a successful trackAdId response.
    if (PreferenceManagerUtils.HelperOpen.isFirstAppOpen(this) && Utils.getUserDayLifetime() == 0) {
      if (EvvetoApp.getUser_2() != null) {
        AnalyticUtils.sendEvent("FirstOpen", EvvetoApp.getUser_2().isMan() ? "MALE" : "FEMALE");
      }

      // An advertising id stored by an earlier run is resent without querying Google Play services
      // again.
      if (PreferenceManagerUtils.getAdvertiseId(this) != null) {
        EvvetoApp.getApiService().trackAdId(PreferenceManagerUtils.getAdvertiseId(this), new Callback<Response>() {
          @Override public void success(Response response, Response response2) {
            PreferenceManagerUtils.HelperOpen.setFirstAppOpen(TrackingHelperService.this);
          }

          @Override public void failure(RetrofitError error) {
          }
        });
      } else {

        try {
          if (Utils.checkPlayServices(this)) {
            // This call blocks, which is acceptable here because onHandleIntent runs on the worker
            // thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            String adId = adInfo.getId();
            boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
            EvvetoApp.getApiService().trackAdId(adId, limitAdTracking, new Callback<Response>() {
              @Override public void success(Response response, Response response2) {
                PreferenceManagerUtils.HelperOpen.setFirstAppOpen(TrackingHelperService.this);
              }

              @Override public void failure(RetrofitError error) {

              }
            });
            // The id is stored before the server answers, so a later run takes the stored-id
            // branch above even if this report fails.
            PreferenceManagerUtils.setAdvertiseId(this, adId);
          }
        } catch (Exception e) {
          // Any failure of the lookup or the request is only printed, and the first-open flag
          // stays set for the next run.
          e.printStackTrace();
        }
      }
    }
  }

  private void trackReferral() {
    // getReferralInstall must return a non-null string; an empty string means there is no pending
    // referrer.
    if (!PreferenceManagerUtils.getReferralInstall(this).isEmpty()) {
      Map<String, String> map = new HashMap<>();
      String referrer = PreferenceManagerUtils.getReferralInstall(this);

      // Parses the referrer as query-style pairs. For example, "a=1&b=2" gives {a:1, b:2}; "c="
      // and "d" are dropped because their split has one element; and "e=f=g" keeps only e:f.
      String[] pairs = referrer.split("&");
      for (String pair : pairs) {
        String[] keyValue = pair.split("=");
        if (keyValue.length > 1) {
          map.put(keyValue[0], keyValue[1]);
        }
      }

      // Added after parsing, so it replaces any device_id key that came from the referrer.
      map.put("device_id", Utils.getAndroidId(this));

      EvvetoApp.getApiService().trackPartner(map, new Callback<Response>() {
        @Override public void success(Response response, Response response2) {
          // Clearing the stored referrer on success makes the isEmpty check skip this step on
          // later runs; on failure it is retried.
          PreferenceManagerUtils.setReferralInstall(TrackingHelperService.this, "");
        }

        @Override public void failure(RetrofitError error) {

        }
      });
    }
  }
}
