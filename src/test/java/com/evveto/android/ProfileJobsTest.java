/*
 * Robolectric tests check the app's own profile area against the hosted test server: profile
 * display and editing, photo upload, the Instagram picker, interests, settings, the menu badge,
 * the poll and app rating. Each test registers a user with its own email, launches MainActivity,
 * moves through screens by clicks and waits for either the screen or the server (read through
 * AppHost or the app's API) to show the expected change. openProfile and pickInstagram lead into
 * the editor and the photo-source dialog, and text and collectText read what is shown. galleryApp,
 * jpeg and location stand in for the gallery app, a picked image and the browser following a
 * redirect.
 */
package com.evveto.android;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.api.model.settings.SettingsResponse;
import com.evveto.android.ui.activities.InterestsListActivity;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.SplashActivity;
import com.evveto.android.ui.fragments.EditProfileFragment;
import com.evveto.android.ui.fragments.MyProfileFragment;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.ui.fragments.SettingsFragment;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.fragments.photopicker.InstagramAuthFragment;
import com.evveto.android.ui.fragments.photopicker.InstagramPhotoPickerFragment;
import com.evveto.android.util.PreferenceManagerUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D10: my profile, its edits and photos, interests, settings, menu counters, poll and app rating. */
public class ProfileJobsTest extends HostedTest {

    @Test
    public void d1_myProfileShowsServerProfileAndCounters() throws Exception {
        // Another user fetching this user's profile counts as a visit, so the visitors counter is
        // expected to reach "1".
        long me = AppHost.register("profile.d1@example.com", "secret1", "Dina");
        String other = AppHost.partner("profile.d1-other@example.com", "Oleg", "m")[1];
        AppHost.http(other, "GET", "/user?user_id=" + me);
        MainActivity main = AppHost.launchMain();

        final MyProfileFragment profile = openProfile(main);

        // Lambdas are used here as the Callable that waitFor polls.
        AppHost.waitFor(() -> "1".equals(text(profile, R.id.visitors)));
        assertTrue(text(profile, R.id.titleView).contains("Dina"));
        assertTrue(profile.getView().findViewById(R.id.premium).isEnabled());
    }

    @Test
    public void d2_editedProfileIsSavedAndShown() throws Exception {
        AppHost.register("profile.d2@example.com", "secret1", "Dana");
        MainActivity main = AppHost.launchMain();
        MyProfileFragment profile = openProfile(main);
        // The settings button on my profile opens EditProfileFragment.
        profile.getView().findViewById(R.id.settings).performClick();
        AppHost.idle(300);
        Fragment edit = AppHost.shown(main);
        assertTrue(edit instanceof EditProfileFragment);

        ((EditText) edit.getView().findViewById(R.id.editName)).setText("Daniela");
        ((EditText) edit.getView().findViewById(R.id.about)).setText("Likes hiking");
        edit.getView().findViewById(R.id.saveButton).performClick();

        // The test waits until the back stack returns to my profile and shows the new about text;
        // the server name is checked afterwards.
        AppHost.waitFor(() -> AppHost.shown(main) instanceof MyProfileFragment
                && "Likes hiking".equals(text(AppHost.shown(main), R.id.about)));
        assertEquals("Daniela", AppHost.myProfile().name);
    }

    /** A Save that the server refuses tells the user why, though the screen has closed. */
    @Test
    public void d2_refusedSaveTellsWhy() throws Exception {
        AppHost.register("profile.d2-refused@example.com", "secret1", "Dora");
        MainActivity main = AppHost.launchMain();
        openProfile(main).getView().findViewById(R.id.settings).performClick();
        AppHost.idle(300);
        Fragment edit = AppHost.shown(main);

        ((EditText) edit.getView().findViewById(R.id.editName)).setText("");
        // An empty name is saved; the server refuses it, so the test waits for the toast text and
        // expects the server name unchanged.
        edit.getView().findViewById(R.id.saveButton).performClick();

        AppHost.waitFor(() -> "Enter your name".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dora", AppHost.myProfile().name);
    }

    @Test
    public void d3_galleryPhotoIsUploadedAndAddedToProfile() throws Exception {
        AppHost.register("profile.d3@example.com", "secret1", "Dora");
        MainActivity main = AppHost.launchMain();
        final MyProfileFragment profile = openProfile(main);
        // Read permission is granted first, so the picker can proceed without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering a gallery activity lets the app's pick-image intent resolve.
        galleryApp(main);

        profile.getView().findViewById(R.id.uploadPhoto).performClick();
        // Row 0 of the source dialog picks the gallery.
        pick(0);
        // The test takes the for-result request from the shadow, writes a JPEG into the cache and
        // sends it back as RESULT_OK with the file's URI, as a gallery would.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File photo = new File(main.getCacheDir(), "picked.jpg");
        java.nio.file.Files.write(photo.toPath(), jpeg());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The upload button hides once the photo is on the profile; the server log must record an
        // upload whose size equals the file's length.
        AppHost.waitFor(() -> profile.getView().findViewById(R.id.uploadPhoto).getVisibility() == View.GONE);
        assertEquals(1, AppHost.myProfile().photos.size());
        assertTrue(AppHost.server().log().toString().contains("app=photo " + photo.length() + " bytes"));
    }

    @Test
    public void d5_instagramPickerSignsInAndListsMedia() throws Exception {
        AppHost.register("profile.d5@example.com", "secret1", "Ines");
        AppHost.addPhoto(AppHost.myToken(), 1);
        MainActivity main = AppHost.launchMain();
        pickInstagram(main);
        AppHost.idle(300);
        Fragment auth = AppHost.shown(main);
        assertTrue(auth instanceof InstagramAuthFragment);

        WebView web = (WebView) auth.getView().findViewById(R.id.web_view);
        // location fetches the sign-in URL without following redirects, and the Location header it
        // returns must carry an access-token fragment.
        String redirect = location(shadowOf(web).getLastLoadedUrl());
        assertTrue(redirect.contains("#access_token="));
        // Calling the WebViewClient's onPageStarted with that URL mimics the page arriving at the
        // redirect, which lets the sign-in fragment take the token.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);

        // The picker must show with exactly one media item.
        AppHost.waitFor(() -> AppHost.shown(main) instanceof InstagramPhotoPickerFragment
                && ((RecyclerView) AppHost.shown(main).getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void d6_chosenInterestIsSavedWhenListCloses() throws Exception {
        AppHost.register("profile.d6@example.com", "secret1", "Ida");
        MainActivity main = AppHost.launchMain();
        // Services started at launch are run here; the test then waits until the interests list is
        // stored in preferences, because the profile chips depend on it.
        AppHost.runStartedServices();
        AppHost.waitFor(() -> PreferenceManagerUtils.getInterests(main) != null);
        MyProfileFragment profile = openProfile(main);
        ViewGroup chips = (ViewGroup) profile.getView().findViewById(R.id.interests);
        // Tapping the first chip opens InterestsListActivity, which is built from that captured
        // intent.
        chips.getChildAt(0).findViewById(R.id.text).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InterestsListActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<InterestsListActivity> list = Robolectric.buildActivity(InterestsListActivity.class, next).setup();
        RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.recyclerView);
        // Row 0 and then row 1 are tapped, and the test expects exactly one interest saved
        // afterwards, the one named on row 1.
        AppHost.row(rows, 0).performClick();
        AppHost.row(rows, 1).performClick();
        String chosen = ((TextView) AppHost.row(rows, 1).findViewById(R.id.tvItem)).getText().toString();
        // Closing the list through pause, stop and destroy is when the choice is saved, as the
        // test name states.
        list.pause().stop().destroy();

        AppHost.waitFor(() -> AppHost.myProfile().interests.length == 1);
        AppHost.waitFor(() -> text(profile, R.id.interests).contains(chosen));
    }

    @Test
    public void d7_settingsSwitchAndLanguageReachServer() throws Exception {
        AppHost.register("profile.d7@example.com", "secret1", "Vera");
        MainActivity main = AppHost.launchMain();
        // Menu position 7 opens the settings.
        AppHost.openMenu(main, 7);
        Fragment settings = AppHost.shown(main);
        assertTrue(settings instanceof SettingsFragment);
        // loading reads the fragment's private isLoading flag, and clicks wait until it is false.
        AppHost.waitFor(() -> !loading(settings));
        AppHost.idle(200);

        settings.getView().findViewById(R.id.viewNotifVisit).performClick();
        // settings() reads the server's settings, so the test waits until the visitor push switch
        // is off there.
        AppHost.waitFor(() -> !settings().data.pushSettings.visitor);
        settings.getView().findViewById(R.id.viewLanguage).performClick();
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Language index 1 must give "de" both locally and on the server, and the activity must
        // restart through SplashActivity and finish.
        languages.setSelectedIndex(1);
        languages.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("de", PreferenceManagerUtils.HelperSettings.getLanguage(main));
        AppHost.waitFor(() -> "de".equals(AppHost.myProfile().language));
    }

    @Test
    public void d8_openingDrawerRefreshesNotificationBadge() throws Exception {
        long me = AppHost.register("profile.d8@example.com", "secret1", "Mira");
        MainActivity main = AppHost.launchMain();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycleMenu);
        // Row 3's badge starts invisible, before any like arrives.
        assertEquals(View.INVISIBLE, AppHost.row(menu, 3).findViewById(R.id.badge).getVisibility());
        String other = AppHost.partner("profile.d8-other@example.com", "Paul", "m")[1];
        // A partner's like after launch is what the refreshed badge should count as "1".
        AppHost.http(other, "POST", "/user/like", "user_id", String.valueOf(me), "status", "1");

        // The drawer opens without animation, so the refresh that opening it triggers starts at
        // once.
        AppHost.find(main.getWindow().getDecorView(), DrawerLayout.class).openDrawer(Gravity.START, false);

        AppHost.waitFor(() -> "1".equals(((TextView) AppHost.row(menu, 3).findViewById(R.id.badge)).getText().toString())
                && AppHost.row(menu, 3).findViewById(R.id.badge).getVisibility() == View.VISIBLE);
    }

    /** The own profile's reply at the app's start asks for the poll, which the user has not answered yet. */
    @Test
    public void d9_questionnaireAnswerIsSent() throws Exception {
        AppHost.register("profile.d9@example.com", "secret1", "Nora");
        MainActivity main = AppHost.launchMain();
        // The poll shows inside ad_container, so the test waits until a RadioButton appears there.
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.ad_container);
        AppHost.waitFor(() -> AppHost.find(ads, RadioButton.class) != null);

        // Open expands the poll, the first radio answer is checked and Send posts it.
        ads.findViewById(R.id.open).performClick();
        AppHost.find(ads, RadioButton.class).setChecked(true);
        ads.findViewById(R.id.send).performClick();

        // awaitLog waits until a server log line contains all the given fragments.
        AppHost.awaitLog("note ", "\"path\":\"/poll\"", "\"poll_id\":\"1\"", "\"answer_id\":\"1\"");
    }

    /** The reply to the like that gives the user a first mutual like asks for the app's rating. */
    @Test
    public void d10_rateAppSendsStarsAndOpensStore() throws Exception {
        long me = AppHost.register("profile.d10@example.com", "secret1", "Rita");
        String[] admirer = AppHost.partner("Carl");
        // The partner likes this user before launch, so liking them back from the deck makes a
        // mutual like.
        AppHost.http(admirer[1], "POST", "/user/like", "user_id", String.valueOf(me), "status", "1");
        MainActivity main = AppHost.launchMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Carl");
        AppHost.click(deck.getView().findViewById(R.id.btn_like));
        AppHost.waitFor(AppHost.fragmentTagged(main.getSupportFragmentManager(), "RateApplicationDialog"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.rate).performClick();

        // The rating must be logged with button=rate and stars=5, after which the app opens the
        // store page for its own package.
        AppHost.awaitLog("track POST /track/rate ", "button=rate", "stars=5");
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    // ---- helpers ----

    /** Whether a list screen still waits for its first reply (a switch set before it would be reset by it). */
    private static boolean loading(Fragment fragment) throws Exception {
        // isLoading is declared on AbstractBaseResponse, so the field is looked up there and read
        // from the subclass instance.
        java.lang.reflect.Field field = AbstractBaseResponse.class.getDeclaredField("isLoading");
        field.setAccessible(true);
        return field.getBoolean(fragment);
    }

    private static MyProfileFragment openProfile(MainActivity main) throws Exception {
        // The shown fragment is cast to MyProfileFragment, so any other screen throws
        // ClassCastException.
        main.findViewById(R.id.profileView).performClick();
        AppHost.idle(500);
        return (MyProfileFragment) AppHost.shown(main);
    }

    /**
     * A TextView gives its own text; any other view gives all TextViews beneath it, each followed
     * by a newline, which lets chip containers be searched with contains.
     */
    private static String text(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        collectText(view, all);
        return all.toString();
    }

    private static void collectText(View view, StringBuilder all) {
        // Children are visited depth-first in child order.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Clicks a row of the latest list dialog, as the user does. */
    /** Opens the profile editor from my profile, taps the avatar and picks Instagram as the photo source. */
    private static void pickInstagram(MainActivity main) throws Exception {
        // The editor's avatar opens the source dialog, and row 3 selects Instagram.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openProfile(main).getView().findViewById(R.id.settings).performClick();
        AppHost.idle(300);
        AppHost.shown(main).getView().findViewById(R.id.avatar).performClick();
        pick(3);
    }

    /**
     * idle before reading the latest dialog lets it appear, and idle after the click lets the
     * chosen action run.
     */
    private static void pick(int position) throws Exception {
        AppHost.idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppHost.row(dialog.getRecyclerView(), position).performClick();
        AppHost.idle(300);
    }

    /** The device's gallery app: something that answers the app's "pick an image" intent. */
    private static void galleryApp(Activity activity) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, filter);
    }

    private static byte[] jpeg() throws IOException {
        // A 64×64 RGB image with a filled square is JPEG-encoded by ImageIO; its bytes are the
        // picked photo whose length the upload check compares.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static SettingsResponse settings() throws Exception {
        // Reply turns the app's asynchronous settings callback into a blocking get.
        AppHost.Reply<SettingsResponse> reply = new AppHost.Reply<>();
        EvvetoApp.getApiService().getSettings(reply);
        return reply.get();
    }

    /** Where the sign-in page sends the browser: what the WebView would load next. */
    private static String location(String url) throws IOException {
        // A separate OkHttpClient with redirects turned off lets the redirect's Location header be
        // read rather than followed.
        OkHttpClient client = new OkHttpClient();
        client.setFollowRedirects(false);
        return client.newCall(new Request.Builder().url(url).build()).execute().header("Location");
    }

    /** A press of the back key on the Instagram sign-in (key down, then up) closes it and the picker, once. */
    @Test
    public void d5_backKeyClosesInstagramSignInOnce() throws Exception {
        AppHost.register("profile.d5-back@example.com", "secret1", "Iris");
        MainActivity main = AppHost.launchMain();
        pickInstagram(main);
        AppHost.idle(300);
        View auth = AppHost.shown(main).getView();
        assertTrue(AppHost.shown(main) instanceof InstagramAuthFragment);

        // Key down and key up go to the sign-in view, and after idle the editor must be on top, so
        // both the sign-in and the picker closed.
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle(300);

        assertTrue(AppHost.shown(main) instanceof EditProfileFragment);
    }

    /** A stored Instagram token that the API refuses (expired or revoked) brings the sign-in back. */
    @Test
    public void d5_refusedInstagramTokenOpensSignInAgain() throws Exception {
        AppHost.register("profile.d5-expired@example.com", "secret1", "Ilse");
        // A stored token is set before launch, and the picker's first API call is refused, so the
        // sign-in fragment must appear.
        PreferenceManagerUtils.setInstagramToken(RuntimeEnvironment.getApplication(), "expired");
        MainActivity main = AppHost.launchMain();
        pickInstagram(main);

        AppHost.waitFor(() -> AppHost.shown(main) instanceof InstagramAuthFragment);
    }
}
