/*
 * Drives the discovery screens of MainActivity in Robolectric against the server that AppHost
 * runs: rating deck, match screen, deck filter, feed, nearby list, hot users, profiles and photos.
 * Each test seeds users and their likes, photos or coordinates through direct HTTP calls and
 * starts the app with startMain, which registers a default user only when none has been registered
 * yet. It then taps views through AppHost and checks the fragment on top as well as the server's
 * lists. Server lists are checked with waitServer, which keeps polling until a reply contains the
 * quoted user_id entry, because the app's own requests finish asynchronously. Premium-gated
 * actions are checked by the dialog fragment tag that appears instead of the action, and makeVip
 * lifts the gate.
 */
package com.evveto.android;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.ui.activities.CountryListActivity;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.ui.fragments.FeedFragment;
import com.evveto.android.ui.fragments.FilterRateFragment;
import com.evveto.android.ui.fragments.HotTabFragment;
import com.evveto.android.ui.fragments.MyProfileFragment;
import com.evveto.android.ui.fragments.PeopleNearFragment;
import com.evveto.android.ui.fragments.PhotoFragment;
import com.evveto.android.ui.fragments.RateMatchFragment;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.util.PreferenceManagerUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery and matching (jobs B1-B8): deck, match, filter, feed, nearby, hot users, profiles, photos. */
public class DiscoveryJobsTest extends HostedTest {

    @Test
    public void b1_deckLikesAndSkipsShownUsers() throws Exception {
        // The partners are made in the order Adam then Bruno; the deck is expected to show Bruno
        // first, and Adam once Bruno is disliked.
        String[] first = AppHost.partner("Adam");
        String[] second = AppHost.partner("Bruno");
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Bruno");

        AppHost.click(deck.getView().findViewById(R.id.btn_dislike));
        AppHost.waitText(deck.getView(), R.id.name, "Adam");
        AppHost.click(deck.getView().findViewById(R.id.btn_like));

        // The like must reach the server as a favourite, and the skipped user must be in neither
        // the favourites nor the people list that the deck is served from.
        waitServer(AppHost.myToken(), "/user/favs?offset=0&limit=100", first[0]);
        assertFalse(AppHost.http(AppHost.myToken(), "GET", "/user/favs?offset=0&limit=100").toString().contains(userId(second[0])));
        assertFalse(AppHost.http(AppHost.myToken(), "GET", "/peoples?sympathy_list=").toString().contains(userId(second[0])));
    }

    /** The deck's last profile can be liked while the next batch is still on its way. */
    @Test
    public void b1_lastProfileIsLikedWhileTheNextBatchLoads() throws Exception {
        // A new user skips every person the server offers, batch after batch, until the people
        // list is empty, so the partner made next is the deck's only profile.
        AppHost.register(AppHost.email(), "secret1", "Rita");
        JsonArray others;
        while ((others = AppHost.http(AppHost.myToken(), "GET", "/peoples?sympathy_list=").getAsJsonObject("data").getAsJsonArray("people")).size() > 0) {
            for (JsonElement other : others) {
                AppHost.http(AppHost.myToken(), "POST", "/peoples", "action", "skip", "user_id", other.getAsJsonObject().get("user_id").getAsString());
            }
        }
        String[] last = AppHost.partner("Lars");
        // Only the first GET to /peoples passes at once; each later one waits on the latch for up
        // to 10 s, which holds the next batch back while the last profile is liked. The
        // interceptor is added to the app's shared OkHttpClient.
        final CountDownLatch slowBatch = new CountDownLatch(1);
        final AtomicInteger batches = new AtomicInteger();
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                try {
                    if (request.method().equals("GET") && request.urlString().contains("/peoples?") && batches.incrementAndGet() > 1) {
                        slowBatch.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return chain.proceed(request);
            }
        });
        MainActivity main = AppHost.launchMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Lars");

        AppHost.click(deck.getView().findViewById(R.id.btn_like));
        // The like has to be stored while the batch is still held, and the latch is released only
        // afterwards.
        waitServer(AppHost.myToken(), "/user/favs?offset=0&limit=100", last[0]);
        slowBatch.countDown();
    }

    @Test
    public void b2_mutualLikeShowsMatchThenChat() throws Exception {
        long me = AppHost.register(AppHost.email(), "secret1", "Mia");
        String[] admirer = AppHost.partner("Carl");
        // The admirer first likes the app's user with status 1, so the user's own like completes a
        // mutual pair.
        AppHost.http(admirer[1], "POST", "/user/like", "user_id", String.valueOf(me), "status", "1");
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Carl");

        AppHost.click(deck.getView().findViewById(R.id.btn_like));
        // The match screen's write button must open the chat with the admirer, and the server must
        // then list the pair as mutuals.
        Fragment match = AppHost.waitTop(main, RateMatchFragment.class);
        AppHost.click(match.getView().findViewById(R.id.write));

        Fragment chat = AppHost.waitTop(main, ChatFragment.class);
        assertEquals(admirer[0], chat.getArguments().getString("user_id"));
        waitServer(AppHost.myToken(), "/user/mutuals?offset=0&limit=100", admirer[0]);
    }

    @Test
    public void b3_filterCountryNeedsPremiumElsewhereAndFiltersDeck() throws Exception {
        AppHost.register(AppHost.email(), "secret1", "Nina");
        // The user and Dan get country_id 2 and Emil gets 3, so a country filter of 2 leaves only
        // Dan.
        AppHost.http(AppHost.myToken(), "POST", "/user", "country_id", "2");
        AppHost.http(AppHost.partner("Dan")[1], "POST", "/user", "country_id", "2");
        AppHost.http(AppHost.partner("Emil")[1], "POST", "/user", "country_id", "3");
        MainActivity main = startMain();
        AppHost.click(AppHost.waitTop(main, RateUserFragment.class).getView().findViewById(R.id.ic_filterButton));
        Fragment filter = AppHost.waitTop(main, FilterRateFragment.class);

        AppHost.click(filter.getView().findViewById(R.id.country));
        // The country row starts CountryListActivity for a result; the recorded intent is started
        // as its own activity, and its list is awaited until it has more than two rows.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CountryListActivity list = (CountryListActivity) AppHost.start(pick);
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 2;
            }
        });
        // Row 2 brings up the premium promo dialog, while row 1 is accepted, finishes the list and
        // returns id 2.
        rows.performItemClick(null, 2, 0);
        AppHost.waitFor(AppHost.fragmentTagged(list.getSupportFragmentManager(), "PremiumPromoDialog"));
        rows.performItemClick(null, 1, 0);
        AppHost.waitFor(AppHost.finishing(list));
        assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("id"));

        // The result is handed back to MainActivity by hand; confirming the filter must then
        // reload the deck with Dan and save country id 2 in the filter preferences.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        AppHost.click(filter.getView().findViewById(R.id.confirm));
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Dan");
        assertEquals("2", PreferenceManagerUtils.FilterUserHelper.getFilterUser(main).countryId);
    }

    @Test
    public void b4_feedShowsOthersAndOpensAuthor() throws Exception {
        String[] author = AppHost.partner("Felix");
        // The author's about text is what the feed row is expected to show as its text, and a
        // photo is added before the app starts.
        AppHost.http(author[1], "POST", "/user", "about", "Felix writes here");
        AppHost.addPhoto(author[1], 1);
        MainActivity main = startMain();
        AppHost.openMenu(main, 4);
        Fragment feed = AppHost.waitTop(main, FeedFragment.class);

        View row = AppHost.waitRow((RecyclerView) feed.getView().findViewById(R.id.recyclerView), R.id.name, "Felix");
        assertEquals("Felix writes here", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Tapping the author block of the row must open that author's profile.
        AppHost.click(row.findViewById(R.id.userInfo));
        assertEquals(author[0], AppHost.waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void b5_nearbyFindsPeopleAroundMyLocation() throws Exception {
        String[] near = AppHost.partner("Georg");
        // The partner's coordinates differ from the user's point set by placeMeNearby by 0.001
        // degrees on each axis, roughly 130 m at that latitude.
        AppHost.http(near[1], "POST", "/user/coord", "latitude", "52.5210", "longitude", "13.4010");
        placeMeNearby();
        MainActivity main = startMain();
        AppHost.openMenu(main, 5);
        Fragment nearby = AppHost.waitTop(main, PeopleNearFragment.class);

        View row = AppHost.waitRow((RecyclerView) nearby.getView().findViewById(R.id.recyclerView), R.id.title, "Georg");
        AppHost.click(row);
        assertEquals(near[0], AppHost.waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void b6_hotUsersOpenOnlyForVip() throws Exception {
        String[] hot = AppHost.partner("Hugo");
        // Three fans like Hugo before the app starts, and the hot tab is then expected to list
        // him.
        for (String fan : new String[]{"Ida", "Ivo", "Lev"}) {
            AppHost.http(AppHost.partner(fan)[1], "POST", "/user/like", "user_id", hot[0], "status", "1");
        }
        MainActivity main = startMain();
        AppHost.openMenu(main, 6);
        Fragment tabs = AppHost.waitTop(main, HotTabFragment.class);
        View card = AppHost.waitRow(tabs.getView(), R.id.title, "Hugo");

        // Without VIP the tap shows the premium promo and leaves the profile closed; after makeVip
        // the same card opens his profile.
        AppHost.click(card);
        AppHost.waitFor(AppHost.fragmentTagged(main.getSupportFragmentManager(), "PromoPremiumHotDialog"));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof UserProfileFragment);

        makeVip("tb-order-" + hot[0]);
        AppHost.click(card);
        assertEquals(hot[0], AppHost.waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void b7_profileLikeContactAndVisitRecorded() throws Exception {
        String[] other = AppHost.partner("Jonas");
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Jonas");
        // Tapping the name area opens the profile, which is awaited until its status line reads
        // id: followed by the partner's id.
        AppHost.click(deck.getView().findViewById(R.id.nameView));
        Fragment profile = AppHost.waitTop(main, UserProfileFragment.class);
        AppHost.waitText(profile.getView(), R.id.status, "id:" + other[0]);

        // Like and contact are tapped back to back; the server must then list the user among the
        // partner's visitors, and the partner among the user's favourites and contacts.
        AppHost.click(profile.getView().findViewById(R.id.likeButton));
        AppHost.click(profile.getView().findViewById(R.id.contactButton));

        waitServer(other[1], "/visitors?offset=0&limit=100", PreferenceManagerUtils.getUserId(main));
        waitServer(AppHost.myToken(), "/user/favs?offset=0&limit=100", other[0]);
        waitServer(AppHost.myToken(), "/messages/contacts?offset=0&limit=100", other[0]);
    }

    @Test
    public void b8_ownPhotoSetAsAvatarAndDeleted() throws Exception {
        AppHost.register(AppHost.email(), "secret1", "Olga");
        // Photos are added at indices 0 and 1 through the API, and the returned hashes are used to
        // check which one becomes the avatar and which one survives the delete.
        final String first = AppHost.addPhoto(AppHost.myToken(), 0);
        String second = AppHost.addPhoto(AppHost.myToken(), 1);
        MainActivity main = startMain();
        AppHost.click(main.findViewById(R.id.profileView));
        Fragment profile = AppHost.waitTop(main, MyProfileFragment.class);

        // The avatar button on the full-screen photo must make the first photo the profile photo
        // and return to the profile.
        AppHost.click(openOwnPhoto(main, profile).getView().findViewById(R.id.avatar));
        AppHost.waitTop(main, MyProfileFragment.class);
        assertEquals(first, AppHost.http(AppHost.myToken(), "GET", "/user").getAsJsonObject("data").getAsJsonObject("user")
                .getAsJsonObject("photo").get("hash").getAsString());

        // Deleting asks for confirmation in a MaterialDialog; after the positive button the first
        // hash must disappear from the profile while the second stays.
        AppHost.click(openOwnPhoto(main, profile).getView().findViewById(R.id.delete));
        AppHost.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return !AppHost.http(AppHost.myToken(), "GET", "/user").toString().contains("\"hash\":\"" + first + "\"");
            }
        });
        assertTrue(AppHost.http(AppHost.myToken(), "GET", "/user").toString().contains("\"hash\":\"" + second + "\""));
    }

    @Test
    public void b8_downloadOfAnotherUsersPhotoNeedsVip() throws Exception {
        String[] other = AppHost.partner("Karl");
        AppHost.addPhoto(other[1], 1);
        // Storage permissions are granted so the VIP check is all that stands between the tap and
        // a download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Karl");
        AppHost.click(deck.getView().findViewById(R.id.photosView));
        Fragment photo = AppHost.waitTop(main, PhotoFragment.class);

        AppHost.click(photo.getView().findViewById(R.id.ic_more));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The download item is clicked through the popup's listener, and it must show the premium
        // dialog and enqueue no DownloadManager request.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.download));
        AppHost.waitFor(AppHost.fragmentTagged(main.getSupportFragmentManager(), "PremiumDialog"));
        assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    // ---- helpers ----

    /** Registers the app's user (female, 25) and starts the app from the launcher. */
    /** Grants the location permissions and puts the device's last known GPS fix a few hundred metres from the partners. */
    private static void placeMeNearby() {
        // Only a last-known GPS location is set, with the GPS provider enabled; no live location
        // update is simulated.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static MainActivity startMain() throws Exception {
        // A default user is registered only when myToken still equals the literal
        // empty_android_token, so tests that registered their own user keep that one.
        if (AppHost.myToken().equals("empty_android_token")) {
            AppHost.register(AppHost.email(), "secret1", "Anna");
        }
        return AppHost.launchMain();
    }

    /** Buys a month of VIP as the app's user, confirms the order as Google Play would, and refreshes the saved profile. */
    private static void makeVip(String orderId) throws Exception {
        // The transaction call may fail with IOException while the order is unconfirmed, and that
        // failure is ignored; confirmPurchase then confirms the order on the server, and
        // saveProfile reloads the profile so the saved user reports VIP.
        try {
            AppHost.http(AppHost.myToken(), "POST", "/payment/android/transactions",
                    "data", "{\"productId\":\"vip_month\",\"orderId\":\"" + orderId + "\"}");
        } catch (IOException e) {
            // unpaid until confirmed
        }
        assertTrue(AppHost.server().confirmPurchase(orderId));
        AppHost.saveProfile();
        assertTrue(EvvetoApp.getUser().isVip());
    }

    /** Taps the first photo cell of my profile's grid and returns the full-screen photo. */
    private static Fragment openOwnPhoto(MainActivity main, Fragment profile) throws Exception {
        final ViewGroup pager = (ViewGroup) profile.getView().findViewById(R.id.pager);
        // Waits until the grid's first line has more than one child, then taps child 1 of it.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View line = pager.findViewById(R.id.line1);
                return line != null && ((ViewGroup) line).getChildCount() > 1;
            }
        });
        AppHost.click(((ViewGroup) pager.findViewById(R.id.line1)).getChildAt(1));
        return AppHost.waitTop(main, PhotoFragment.class);
    }

    private static String userId(String id) {
        // The closing quote makes the match exact: for id 7 the pattern "user_id":"7" does not
        // match an entry holding 77.
        return "\"user_id\":\"" + id + "\"";
    }

    /** Waits until the server's reply to a GET with the given session lists the user id. */
    private static void waitServer(final String token, final String path, final String id) throws Exception {
        // Each poll sends a fresh GET with the given token, retried through AppHost.waitFor.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return AppHost.http(token, "GET", path).toString().contains(userId(id));
            }
        });
    }

    @Test
    public void b5_nearbyFilterKeptAsShownFindsSameGender() throws Exception {
        // Georg and Greta are both placed at the same point, near the user's last-known location.
        String[] georg = AppHost.partner("Georg");
        String[] greta = AppHost.partner(AppHost.email(), "Greta", "f");
        for (String token : new String[]{georg[1], greta[1]}) {
            AppHost.http(token, "POST", "/user/coord", "latitude", "52.5210", "longitude", "13.4010");
        }
        placeMeNearby();
        MainActivity main = startMain();
        AppHost.openMenu(main, 5);
        Fragment nearby = AppHost.waitTop(main, PeopleNearFragment.class);
        AppHost.waitRow((RecyclerView) nearby.getView().findViewById(R.id.recyclerView), R.id.title, "Georg");

        // The nearby filter dialog must open with the male box ticked; confirming it unchanged and
        // idling 1 s must keep Georg listed and leave Greta out.
        AppHost.click(nearby.getView().findViewById(R.id.ic_filter));
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) filter.findViewById(R.id.checkBoxMale)).isChecked());
        AppHost.click(filter.getActionButton(DialogAction.POSITIVE));
        AppHost.idle(1000);
        RecyclerView list = (RecyclerView) nearby.getView().findViewById(R.id.recyclerView);
        assertNotNull(AppHost.findRow(list, R.id.title, "Georg"));
        assertNull(AppHost.findRow(list, R.id.title, "Greta"));
    }
}
