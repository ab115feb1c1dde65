/*
 * Drives the app's push handling, background services and broadcast receivers inside Robolectric
 * against the server that AppHost runs. Each outcome is checked in the shadowed system services
 * (notifications, started services, jobs, location) and in that server's request log or replies.
 * Every test but the connectivity one registers a user first, and partners from AppHost.partner
 * are used with a user id in slot 0 and a session token in slot 1. Pushes go through receivePush,
 * which runs the messaging service's handler on a worker thread and waits for it to end, so later
 * assertions see a finished handler. Server-side effects arrive asynchronously, so they are
 * awaited with AppHost.awaitLog or with polling loops that have fixed deadlines.
 */
package com.evveto.android;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.evveto.android.event.ConnectionEvent;
import com.evveto.android.fcm.EvvetoGcmListenerService;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.fcm.RegistrationIntentService;
import com.evveto.android.service.DownloadService;
import com.evveto.android.service.GeoService;
import com.evveto.android.service.InstallHelperService;
import com.evveto.android.service.PhotoCraftService;
import com.evveto.android.service.TrackingHelperService;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.util.PreferenceManagerUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push and background jobs (H1-H9): pushes, their replies and dismissals, and the app's services and receivers. */
public class BackgroundJobsTest extends HostedTest {

    @Test
    public void h1_chatPushIsShownAndTracked() throws Exception {
        AppHost.register("h1@example.com", "secret1", "Anna");
        String[] partner = AppHost.partner("h1p@example.com", "Boris", "m");

        // receivePush returns only after the handler has finished, so the notification can be read
        // at once; the tracking calls travel over the network and are awaited instead.
        receivePush(chatPush(partner[0], "Boris", "Hi there", "h1-d"));

        Notification shown = notifications().getNotification(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN);
        assertNotNull(shown);
        assertEquals("Hi there", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Delivery and show are both logged for the same deliver_id, and show also carries type=1,
        // the type of the push.
        AppHost.awaitLog("/track/android/push", "operation=delivery", "deliver_id=h1-d");
        AppHost.awaitLog("/track/android/push", "operation=show", "type=1", "deliver_id=h1-d");
    }

    @Test
    public void h1_openingChatPushShowsChatAndTracksClick() throws Exception {
        AppHost.register("h1o@example.com", "secret1", "Anna");
        String[] partner = AppHost.partner("h1op@example.com", "Boris", "m");
        receivePush(chatPush(partner[0], "Boris", "Open me", "h1o-d"));
        Notification shown = notifications().getNotification(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN);

        // The notification's PendingIntent is unwrapped to the Intent it would fire, and that
        // Intent is launched as a tap would launch it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        MainActivity main = (MainActivity) AppHost.launch(open, MainActivity.class, null);

        // The tap must open ChatFragment in the main container for the sender, log a click and
        // cancel the plain notification.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(fragment instanceof ChatFragment);
        assertEquals(partner[0], fragment.getArguments().getString("user_id"));
        AppHost.awaitLog("/track/android/push", "operation=click", "deliver_id=h1o-d");
        assertNull(notifications().getNotification(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN));

        // A second push from the same partner while that chat is on screen is still tracked as
        // delivered, but nothing is posted and no show line is logged; delivery is awaited first
        // so the negative checks run after the handler has reported.
        receivePush(chatPush(partner[0], "Boris", "While the chat is open", "h1c-d"));
        AppHost.awaitLog("/track/android/push", "operation=delivery", "deliver_id=h1c-d");
        assertEquals(0, notifications().size());
        assertNull(AppHost.logLine("operation=show", "deliver_id=h1c-d"));
    }

    @Test
    public void h1_verificationMutedOrSnoozedPushIsNotShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.register("h1s@example.com", "secret1", "Anna");
        String[] partner = AppHost.partner("h1sp@example.com", "Boris", "m");
        // A type 902 push with a payload is answered by a call to /pushconfirm that carries the
        // payload, and the final check that no show line exists for h1v-d shows that it never
        // became a notification.
        receivePush("{\"type\":902,\"text\":\"\",\"image\":\"\",\"deliver_id\":\"h1v-d\","
                + "\"login_partner_id\":\"lp\",\"payload\":\"check-h1v\"}");
        AppHost.awaitLog("/pushconfirm", "payload=check-h1v");

        // With message notifications turned off in the helper settings, the push is still tracked
        // as delivered.
        PreferenceManagerUtils.HelperSettings.setNotifMessage(context, false);
        receivePush(chatPush(partner[0], "Boris", "Muted", "h1m-d"));
        AppHost.awaitLog("/track/android/push", "operation=delivery", "deliver_id=h1m-d");

        // Messages are switched back on but a snooze is set, so the handler logs operation=snooze
        // instead of showing anything; these settings persist in preferences, which makes their
        // order here matter.
        PreferenceManagerUtils.HelperSettings.setNotifMessage(context, true);
        PreferenceManagerUtils.HelperSettings.setSnoozeNotification(context, 60);
        receivePush(chatPush(partner[0], "Boris", "Snoozed", "h1s-d"));

        AppHost.awaitLog("/track/android/push", "operation=snooze", "deliver_id=h1s-d");
        // None of the three pushes may leave a notification behind.
        assertEquals(0, notifications().size());
        assertNull(AppHost.logLine("operation=show", "deliver_id=h1m-d"));
        assertNull(AppHost.logLine("operation=show", "deliver_id=h1v-d"));
    }

    @Test
    public void h2_thePushTokenIsRegisteredWithTheServerAndMarkedSent() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        long me = AppHost.register("h2@example.com", "secret1", "Anna");
        // Clearing the sent flag first gives the final wait its meaning, because the flag can only
        // turn true again through this registration run.
        FcmHelperRegister.clearTokenToServer(context);

        // Robolectric has no Play services, so FcmHelperRegister's check fails before it starts the service;
        // it is started here as Android starts it once that check passes.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(context, RegistrationIntentService.class))
                .create().handleIntent();

        // The server logs the token against the registering user's id, and the expected token is
        // read from FirebaseInstanceId, so the two must match.
        AppHost.awaitLog("push token for user " + me + ": " + FirebaseInstanceId.getInstance().getToken());
        // The sent flag is polled until it is true, since it may be set after the logged request.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FcmHelperRegister.SENT_TOKEN_TO_SERVER, false);
            }
        });
    }

    @Test
    public void h3_quickReplyFromNotificationSendsChatMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.register("h3@example.com", "secret1", "Anna");
        String[] partner = AppHost.partner("h3p@example.com", "Boris", "m");
        receivePush(chatPush(partner[0], "Boris", "Reply please", "h3-d"));
        Notification shown = notifications().getNotification(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN);

        // The reply action is index 0 of the WearableExtender's actions; the first RemoteInput's
        // result key is filled the way the system fills a typed reply before it fires the action
        // intent.
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(shown).getActions().get(0);
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Sent from my watch");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.getActionIntent().send(context, 0, fillIn);

        // Polls the partner's view of the thread every 200 ms for up to 10 s until the reply text
        // appears; the partner's token is used so the message is checked as received, not only as
        // sent.
        String thread = "";
        long end = System.currentTimeMillis() + 10000;
        while (!thread.contains("Sent from my watch") && System.currentTimeMillis() < end) {
            AppHost.idle(200);
            thread = AppHost.http(partner[1], "GET", "/messages/thread?user_id=" + EvvetoApp.getUser().id + "&offset=0&limit=20").toString();
        }
        assertTrue(thread, thread.contains("Sent from my watch"));
        // Sending the reply must also clear the notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void h4_dismissingPushTracksDelete() throws Exception {
        AppHost.register("h4@example.com", "secret1", "Anna");
        // Type 101 is not a chat push, and it is posted under the other notification id.
        receivePush("{\"type\":101,\"title\":\"Visitors\",\"text\":\"Someone looked\",\"image\":\"\","
                + "\"deliver_id\":\"h4-d\",\"login_partner_id\":\"lp4\"}");
        Notification shown = notifications().getNotification(EvvetoGcmListenerService.NOTIFICATION_ID_OTHER);

        // Firing the deleteIntent does what the system does when the notification is swiped away;
        // the delete track call must echo type, deliver_id and login_partner_id.
        shown.deleteIntent.send();

        AppHost.awaitLog("/track/android/push", "operation=delete", "type=101", "deliver_id=h4-d", "login_partner_id=lp4");
    }

    @Test
    public void h5_geoServiceReportsLiveFixAndFallsBackToLastKnown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the service starts, and in the first phase
        // GPS is the only enabled provider.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.register("h5@example.com", "secret1", "Anna");
        String me = EvvetoApp.getUser().id;
        String[] partner = AppHost.partner("h5p@example.com", "Boris", "m");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // The service is started and then a GPS location is fed in; awaitNearby proves the
        // location reached the server by finding this user within distance 1 of that point.
        Robolectric.buildService(GeoService.class, new Intent(app, GeoService.class)).create().startCommand(0, 1);
        shadowOf(locations).simulateLocation(location(LocationManager.GPS_PROVIDER, 48.8566, 2.3522));
        awaitNearby(48.8566, 2.3522, me, partner[1]);

        // In the second phase GPS is off and only a last-known network location is set, so a new
        // service instance with start id 2 must report that stored point.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, -33.8688, 151.2093));
        Robolectric.buildService(GeoService.class, new Intent(app, GeoService.class)).create().startCommand(0, 2);
        awaitNearby(-33.8688, 151.2093, me, partner[1]);
    }

    @Test
    public void h6_warmupRevisionsMakeDownloadServiceCacheReferenceData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.register("h6@example.com", "secret1", "Anna");
        // The launcher start is expected to start DownloadService three times; every 100 ms the
        // loop drains all queued service starts and keeps only DownloadService intents, for up to
        // 10 s.
        AppHost.start(AppHost.launcherIntent());
        List<Intent> downloads = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (downloads.size() < 3 && System.currentTimeMillis() < end) {
            AppHost.idle(100);
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                    downloads.add(started);
                }
            }
        }
        assertEquals(3, downloads.size());

        // The recorded intents are run by hand, because Robolectric only records startService
        // calls.
        for (Intent download : downloads) {
            Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        }
        // Complaints being non-null is the signal that the downloads were stored, and 300 ms more
        // idling follows before all three cached sets are validated.
        end = System.currentTimeMillis() + 10000;
        while (PreferenceManagerUtils.getComplaints(app) == null && System.currentTimeMillis() < end) {
            AppHost.idle(100);
        }
        AppHost.idle(300);
        assertTrue(PreferenceManagerUtils.getStickers(app).validate());
        assertTrue(PreferenceManagerUtils.getInterests(app).validate());
        assertTrue(PreferenceManagerUtils.getComplaints(app).validate());

        // Only the cached stickers are dropped before the app is launched again, and a start with
        // the stickers download action must follow; each waitFor call takes one intent off the
        // queue, so the check passes once any queued start carries that action.
        PreferenceManagerUtils.setStickers(app, null);
        AppHost.start(AppHost.launcherIntent());
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(app).getNextStartedService();
                return started != null && "com.evveto.android.service.action.ACTION_DOWNLOAD_STICKERS".equals(started.getAction());
            }
        });
    }

    @Test
    public void h7_craftPushRunsPhotoCraftOnlyOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.register("h7@example.com", "secret1", "Anna");
        // A type 12 push with an image, a hash and a user id starts PhotoCraftService and posts no
        // notification.
        receivePush("{\"type\":12,\"image\":\"" + AppHost.server().url() + "/static/pet_cat.png\","
                + "\"hash\":\"h7-hash\",\"user_id\":\"77\"}");
        Intent craft = shadowOf(app).getNextStartedService();
        assertEquals(PhotoCraftService.class.getName(), craft.getComponent().getClassName());
        assertEquals(0, notifications().size());

        // The same intent is run twice, with start ids 1 and 2: on a mobile network the setup call
        // reports wifi=false, and on Wi-Fi it reports wifi=true with error=false and text=false.
        network(ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildService(PhotoCraftService.class, craft).create().startCommand(0, 1);
        AppHost.awaitLog("/track/android/setup", "wifi=false", "hash=h7-hash", "user_id=77");

        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildService(PhotoCraftService.class, craft).create().startCommand(0, 2);
        AppHost.awaitLog("/track/android/setup", "wifi=true", "error=false", "text=false", "hash=h7-hash");
    }

    @Test
    public void h8_installReferrerIsStoredAndReportedToOwnServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.register("h8@example.com", "secret1", "Anna");

        // The Play Store referrer broadcast must store the raw string unchanged, including the key
        // with an empty value.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=h8src&utm_medium=cpc&empty="));
        AppHost.idle(200);
        assertEquals("utm_source=h8src&utm_medium=cpc&empty=", PreferenceManagerUtils.getReferralInstall(app));

        // MainActivity enqueues its payments job and starts the tracking service; the install job stays queued.
        AppHost.launchMain();
        // The install job is found by scanning all pending jobs for one whose service is
        // InstallHelperService.
        boolean installQueued = false;
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            installQueued |= job.getService().getClassName().equals(InstallHelperService.class.getName());
        }
        assertTrue(installQueued);
        // Service starts are taken off the queue until the tracking service's start, which skips
        // the ones MainActivity made before it, and that intent is then run.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, TrackingHelperService.class).equals(started.getComponent()));
        Robolectric.buildIntentService(TrackingHelperService.class, started).create().handleIntent();

        // The referrer report keeps utm_source and utm_medium but drops empty=, the key that has
        // no value.
        String line = AppHost.awaitLog("/track/android/adwords/referrer", "utm_source=h8src", "utm_medium=cpc");
        assertFalse(line.contains("empty="));
        AppHost.awaitLog("/track/android/playservice");
        // After the report the stored referrer is cleared to an empty string, which is polled for
        // up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!PreferenceManagerUtils.getReferralInstall(app).isEmpty() && System.currentTimeMillis() < end) {
            AppHost.idle(100);
        }
        assertEquals("", PreferenceManagerUtils.getReferralInstall(app));
    }

    @Test
    public void h9_connectivityChangePostsConnectionEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<ConnectionEvent> events = Collections.synchronizedList(new ArrayList<ConnectionEvent>());
        // The anonymous subscriber sits on the app's bus only for the span of the two broadcasts
        // and is unregistered before the assertions.
        Object listener = new Object() {
            @Subscribe
            public void on(ConnectionEvent event) {
                events.add(event);
            }
        };
        EvvetoApp.getBus().register(listener);

        // The first broadcast, with a connected Wi-Fi network, must post WIFI and CONNECT; the
        // second, with no active network, must post NONE and DISCONNECT. Exactly two events are
        // expected, so any extra post fails the test.
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(200);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(200);
        EvvetoApp.getBus().unregister(listener);

        assertEquals(2, events.size());
        assertEquals(ConnectionEvent.ConnectType.WIFI, events.get(0).connectType);
        assertEquals(ConnectionEvent.Status.CONNECT, events.get(0).status);
        assertEquals(ConnectionEvent.ConnectType.NONE, events.get(1).connectType);
        assertEquals(ConnectionEvent.Status.DISCONNECT, events.get(1).status);
    }

    // ---- helpers ----

    /** Hands a data message to the app's messaging service on a worker thread, as Firebase does. */
    private static void receivePush(String json) throws Exception {
        // A new service instance is built for each push, and the JSON travels under the single
        // data key message.
        final EvvetoGcmListenerService service = Robolectric.buildService(EvvetoGcmListenerService.class).create().get();
        final RemoteMessage message = new RemoteMessage("sender", Collections.singletonMap("message", json));
        // The handler runs on its own thread, off the main thread as Firebase calls it; the test
        // thread keeps calling AppHost.idle in 50 ms steps instead of joining, and fails if the
        // worker is still alive after 15 s.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(message);
            }
        });
        worker.start();
        long end = System.currentTimeMillis() + 15000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            AppHost.idle(50);
        }
        assertFalse("push handling did not finish", worker.isAlive());
    }

    private static String chatPush(String userId, String name, String text, String deliverId) throws Exception {
        // Builds a type 1 chat push with the sender's id, name and online flag next to the title
        // and text; the image points at a file on the local server.
        return new JSONObject().put("type", 1).put("title", name).put("text", text)
                .put("image", AppHost.server().url() + "/static/no-avatar-male-s.png")
                .put("deliver_id", deliverId).put("login_partner_id", "lp").put("user_id", userId)
                .put("user_name", name).put("user_online", true).toString();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given network type as the active network, connected and available, with
        // subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Location location(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The location is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Waits until the partner, searching within 1 km of the point, finds the user there. */
    private static void awaitNearby(double lat, double lng, String userId, String partnerToken) throws Exception {
        // Polls the partner's nearby search every 200 ms for up to 10 s; the assertion message is
        // the last reply, so a failure shows what the server returned.
        String found = "";
        String wanted = "\"user_id\":\"" + userId + "\"";
        long end = System.currentTimeMillis() + 10000;
        while (!found.contains(wanted) && System.currentTimeMillis() < end) {
            AppHost.idle(200);
            found = AppHost.http(partnerToken, "GET", "/user/nearby?latitude=" + lat + "&longitude=" + lng + "&distance=1").toString();
        }
        assertTrue(found, found.contains(wanted));
    }

    /** Once the geo service has sent the fix, it stops itself instead of running on. */
    @Test
    public void h5_geoServiceStopsOnceTheFixIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.register("h5s@example.com", "secret1", "Anna");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // The service must still be running after its start and must stop itself once the first
        // GPS location has been handled; the 200 ms idle gives it time to send.
        GeoService geo = Robolectric.buildService(GeoService.class, new Intent(app, GeoService.class)).create().startCommand(0, 1).get();
        assertFalse(shadowOf(geo).isStoppedBySelf());
        shadowOf(locations).simulateLocation(location(LocationManager.GPS_PROVIDER, 48.8566, 2.3522));
        AppHost.idle(200);
        assertTrue(shadowOf(geo).isStoppedBySelf());
    }
}
