package com.evveto.android;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery and matching (jobs B1-B8): deck, match, filter, feed, nearby, hot users, profiles, photos. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    private static int seq;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    @Test
    public void b1_deckLikesAndSkipsShownUsers() throws Exception {
        String[] first = partner("Adam", null);
        String[] second = partner("Bruno", null);
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) waitTop(main, RateUserFragment.class);
        waitText(deck.getView(), R.id.name, "Bruno");

        click(deck.getView().findViewById(R.id.btn_dislike));
        waitText(deck.getView(), R.id.name, "Adam");
        click(deck.getView().findViewById(R.id.btn_like));

        waitServer(myToken(), "/user/favs?offset=0&limit=100", first[0]);
        assertFalse(http(myToken(), "GET", "/user/favs?offset=0&limit=100").toString().contains(userId(second[0])));
        assertFalse(http(myToken(), "GET", "/peoples?sympathy_list=").toString().contains(userId(second[0])));
    }

    @Test
    public void b2_mutualLikeShowsMatchThenChat() throws Exception {
        long me = AppHost.register(email(), "secret1", "Mia");
        String[] admirer = partner("Carl", null);
        http(admirer[1], "POST", "/user/like", "user_id", String.valueOf(me), "status", "1");
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) waitTop(main, RateUserFragment.class);
        waitText(deck.getView(), R.id.name, "Carl");

        click(deck.getView().findViewById(R.id.btn_like));
        Fragment match = waitTop(main, RateMatchFragment.class);
        click(match.getView().findViewById(R.id.write));

        Fragment chat = waitTop(main, ChatFragment.class);
        assertEquals(admirer[0], chat.getArguments().getString("user_id"));
        waitServer(myToken(), "/user/mutuals?offset=0&limit=100", admirer[0]);
    }

    @Test
    public void b3_filterCountryNeedsPremiumElsewhereAndFiltersDeck() throws Exception {
        AppHost.register(email(), "secret1", "Nina");
        http(myToken(), "POST", "/user", "country_id", "2");
        partner("Dan", "2");
        partner("Emil", "3");
        MainActivity main = startMain();
        click(waitTop(main, RateUserFragment.class).getView().findViewById(R.id.ic_filterButton));
        Fragment filter = waitTop(main, FilterRateFragment.class);

        click(filter.getView().findViewById(R.id.country));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 2;
            }
        });
        rows.performItemClick(null, 2, 0);
        waitFor(fragmentTagged(list.getSupportFragmentManager(), "PremiumPromoDialog"));
        rows.performItemClick(null, 1, 0);
        waitFor(finishing(list));
        assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("id"));

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        click(filter.getView().findViewById(R.id.confirm));
        RateUserFragment deck = (RateUserFragment) waitTop(main, RateUserFragment.class);
        waitText(deck.getView(), R.id.name, "Dan");
        assertEquals("2", PreferenceManagerUtils.FilterUserHelper.getFilterUser(main).countryId);
    }

    @Test
    public void b4_feedShowsOthersAndOpensAuthor() throws Exception {
        String[] author = partner("Felix", null);
        http(author[1], "POST", "/user", "about", "Felix writes here");
        addPhoto(author[1], 1);
        MainActivity main = startMain();
        openMenu(main, 4);
        Fragment feed = waitTop(main, FeedFragment.class);

        View row = waitRow((RecyclerView) feed.getView().findViewById(R.id.recyclerView), R.id.name, "Felix");
        assertEquals("Felix writes here", ((TextView) row.findViewById(R.id.text)).getText().toString());
        click(row.findViewById(R.id.userInfo));
        assertEquals(author[0], waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void b5_nearbyFindsPeopleAroundMyLocation() throws Exception {
        String[] near = partner("Georg", null);
        http(near[1], "POST", "/user/coord", "latitude", "52.5210", "longitude", "13.4010");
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
        MainActivity main = startMain();
        openMenu(main, 5);
        Fragment nearby = waitTop(main, PeopleNearFragment.class);

        View row = waitRow((RecyclerView) nearby.getView().findViewById(R.id.recyclerView), R.id.title, "Georg");
        click(row);
        assertEquals(near[0], waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void b6_hotUsersOpenOnlyForVip() throws Exception {
        String[] hot = partner("Hugo", null);
        for (String fan : new String[]{"Ida", "Ivo", "Lev"}) {
            http(partner(fan, null)[1], "POST", "/user/like", "user_id", hot[0], "status", "1");
        }
        MainActivity main = startMain();
        openMenu(main, 6);
        Fragment tabs = waitTop(main, HotTabFragment.class);
        View card = waitRow(tabs.getView(), R.id.title, "Hugo");

        click(card);
        waitFor(fragmentTagged(main.getSupportFragmentManager(), "PromoPremiumHotDialog"));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof UserProfileFragment);

        makeVip("tb-order-" + hot[0]);
        click(card);
        assertEquals(hot[0], waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void b7_profileLikeContactAndVisitRecorded() throws Exception {
        String[] other = partner("Jonas", null);
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) waitTop(main, RateUserFragment.class);
        waitText(deck.getView(), R.id.name, "Jonas");
        click(deck.getView().findViewById(R.id.nameView));
        Fragment profile = waitTop(main, UserProfileFragment.class);
        waitText(profile.getView(), R.id.status, "id:" + other[0]);

        click(profile.getView().findViewById(R.id.likeButton));
        click(profile.getView().findViewById(R.id.contactButton));

        waitServer(other[1], "/visitors?offset=0&limit=100", PreferenceManagerUtils.getUserId(main));
        waitServer(myToken(), "/user/favs?offset=0&limit=100", other[0]);
        waitServer(myToken(), "/messages/contacts?offset=0&limit=100", other[0]);
    }

    @Test
    public void b8_ownPhotoSetAsAvatarAndDeleted() throws Exception {
        AppHost.register(email(), "secret1", "Olga");
        final String first = addPhoto(myToken(), 0);
        String second = addPhoto(myToken(), 1);
        MainActivity main = startMain();
        click(main.findViewById(R.id.profileView));
        Fragment profile = waitTop(main, MyProfileFragment.class);

        click(openOwnPhoto(main, profile).getView().findViewById(R.id.avatar));
        waitTop(main, MyProfileFragment.class);
        assertEquals(first, http(myToken(), "GET", "/user").getAsJsonObject("data").getAsJsonObject("user")
                .getAsJsonObject("photo").get("hash").getAsString());

        click(openOwnPhoto(main, profile).getView().findViewById(R.id.delete));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return !http(myToken(), "GET", "/user").toString().contains("\"hash\":\"" + first + "\"");
            }
        });
        assertTrue(http(myToken(), "GET", "/user").toString().contains("\"hash\":\"" + second + "\""));
    }

    @Test
    public void b8_downloadOfAnotherUsersPhotoNeedsVip() throws Exception {
        String[] other = partner("Karl", null);
        addPhoto(other[1], 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        RateUserFragment deck = (RateUserFragment) waitTop(main, RateUserFragment.class);
        waitText(deck.getView(), R.id.name, "Karl");
        click(deck.getView().findViewById(R.id.photosView));
        Fragment photo = waitTop(main, PhotoFragment.class);

        click(photo.getView().findViewById(R.id.ic_more));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.download));
        waitFor(fragmentTagged(main.getSupportFragmentManager(), "PremiumDialog"));
        assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    // ---- helpers ----

    private static String email() {
        return "tb" + (++seq) + "-" + System.nanoTime() + "@example.com";
    }

    /** Registers the app's user (female, 25) and starts the app from the launcher. */
    private static MainActivity startMain() throws Exception {
        if (PreferenceManagerUtils.getToken(RuntimeEnvironment.getApplication()).equals("empty_android_token")) {
            AppHost.register(email(), "secret1", "Anna");
        }
        return (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
    }

    private static String myToken() {
        return PreferenceManagerUtils.getToken(RuntimeEnvironment.getApplication());
    }

    /** Another user (male, 30) registered over HTTP; returns {id, token}. */
    private static String[] partner(String name, String countryId) throws IOException {
        JsonObject data = http("", "POST", "/auth/registration", "type", "form", "email", email(), "pwd", "secret1",
                "name", name, "gender", "m", "age", "30", "device_id", "tb", "android_id", "tb").getAsJsonObject("data");
        String[] user = {data.get("user_id").getAsString(), data.get("token").getAsString()};
        if (countryId != null) {
            http(user[1], "POST", "/user", "country_id", countryId);
        }
        return user;
    }

    /** Uploads an image to the warmup photo_upload_url and attaches it (api.md 4.2); returns its hash. */
    private static String addPhoto(String token, int avatar) throws IOException {
        OkHttpClient client = new OkHttpClient();
        byte[] png = client.newCall(new Request.Builder().url(AppHost.server().url() + "/static/no-avatar-male-s.png").build())
                .execute().body().bytes();
        String upload = http("", "GET", "/warmup/android").getAsJsonObject("data").get("photo_upload_url").getAsString();
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image"), png)).build();
        String key = new JsonParser().parse(client.newCall(new Request.Builder().url(upload).post(body).build())
                .execute().body().string()).getAsJsonObject().get("key").getAsString();
        http(token, "POST", "/user/addphoto", "hash", key, "avatar", String.valueOf(avatar));
        return key;
    }

    /** Buys a week of VIP as the app's user, confirms the order as Google Play would, and refreshes the saved profile. */
    private static void makeVip(String orderId) throws Exception {
        try {
            http(myToken(), "POST", "/payment/android/transactions",
                    "data", "{\"productId\":\"vip_week\",\"orderId\":\"" + orderId + "\"}");
        } catch (IOException e) {
            // unpaid until confirmed
        }
        assertTrue(AppHost.server().confirmPurchase(orderId));
        Context context = RuntimeEnvironment.getApplication();
        AppHost.Reply<com.evveto.android.api.model.user.UserResponse> user = new AppHost.Reply<>();
        EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(context), "en", user);
        PreferenceManagerUtils.saveUserProfile(context, new com.google.gson.Gson().toJson(user.get()));
        EvvetoApp.rebuildAll();
        assertTrue(EvvetoApp.getUser().isVip());
    }

    private static JsonObject http(String token, String method, String path, String... form) throws IOException {
        String url = AppHost.server().url() + path + (path.contains("?") ? "&" : "?") + "token=" + token;
        Request.Builder request = new Request.Builder().url(url);
        if (method.equals("POST")) {
            FormEncodingBuilder body = new FormEncodingBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        String reply = new OkHttpClient().newCall(request.build()).execute().body().string();
        JsonElement json = new JsonParser().parse(reply);
        if (json.getAsJsonObject().has("error")) {
            throw new IOException(reply);
        }
        return json.getAsJsonObject();
    }

    /**
     * Opens the drawer and taps the menu row at pos, as the user does. Robolectric draws no frames, so the
     * drawer's slides are finished here without animation; the app's drawer listener then switches the screen.
     */
    private static void openMenu(MainActivity main, int pos) throws Exception {
        DrawerLayout drawer = findDrawer(main.getWindow().getDecorView());
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.idle(200);
        click(((RecyclerView) main.findViewById(R.id.recycleMenu)).findViewHolderForAdapterPosition(pos).itemView);
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.idle(200);
    }

    /** Taps a view and lets the main looper run, so that ButterKnife's click debouncing lets the next tap through. */
    private static void click(View view) throws InterruptedException {
        view.performClick();
        AppHost.idle(200);
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the first photo cell of my profile's grid and returns the full-screen photo. */
    private static Fragment openOwnPhoto(MainActivity main, Fragment profile) throws Exception {
        final ViewGroup pager = (ViewGroup) profile.getView().findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View line = pager.findViewById(R.id.line1);
                return line != null && ((ViewGroup) line).getChildCount() > 1;
            }
        });
        click(((ViewGroup) pager.findViewById(R.id.line1)).getChildAt(1));
        return waitTop(main, PhotoFragment.class);
    }

    private static Fragment waitTop(final MainActivity main, final Class<? extends Fragment> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
                return type.isInstance(top) && top.getView() != null;
            }
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void waitText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView view = (TextView) root.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    /** Waits for a row of the list (searched through nested lists) whose text view id shows text. */
    private static View waitRow(final View root, final int id, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = findRow(root, id, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static View findRow(View view, int id, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof RecyclerView) {
                    TextView label = (TextView) child.findViewById(id);
                    if (label != null && text.equals(label.getText().toString())) {
                        return child;
                    }
                }
                View inner = findRow(child, id, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> fragmentTagged(final FragmentManager manager, final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return manager.findFragmentByTag(tag) != null;
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static String userId(String id) {
        return "\"user_id\":\"" + id + "\"";
    }

    /** Waits until the server's reply to a GET with the given session lists the user id. */
    private static void waitServer(final String token, final String path, final String id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return http(token, "GET", path).toString().contains(userId(id));
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            AppHost.idle(50);
        }
    }
}
