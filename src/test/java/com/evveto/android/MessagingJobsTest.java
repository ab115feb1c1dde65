package com.evveto.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.service.DownloadService;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.dialogs.FastSpeakDialog;
import com.evveto.android.ui.fragments.BlacklistFragment;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.ui.fragments.ContactFragment;
import com.evveto.android.ui.fragments.FilterMessageFragment;
import com.evveto.android.ui.fragments.LikeFragment;
import com.evveto.android.ui.fragments.LikeMeFragment;
import com.evveto.android.ui.fragments.MessageFragment;
import com.evveto.android.ui.fragments.MutualFragment;
import com.evveto.android.ui.fragments.NotificationTabFragment;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.ui.fragments.SettingsFragment;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.fragments.VisitorsFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messaging and social lists (jobs C1-C9): threads, chat, filter, live events, contacts, notifications, blacklist, complaints. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    private static int seq;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    @Test
    public void c1_conversationListShowsThreadsAndDeletesSelected() throws Exception {
        String me = startUser();
        String[] boris = partner("Boris");
        http(boris[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hi from Boris");
        MainActivity main = startMain();
        openMenu(main, 1);
        Fragment list = waitTop(main, MessageFragment.class);
        View row = waitRow(list.getView(), R.id.title, "Boris");
        assertEquals("Hi from Boris", ((TextView) row.findViewById(R.id.text)).getText().toString());

        list.getView().findViewById(R.id.more).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        row.performClick();
        AppHost.idle(100);
        list.getView().findViewById(R.id.snackbar).findViewById(R.id.delete).performClick();
        AppHost.idle(500);

        assertFalse(http(myToken(), "GET", "/messages?offset=0&limit=15&type=1").toString().contains("Boris"));
        assertNull(findRow(list.getView(), R.id.title, "Boris"));
    }

    @Test
    public void c2_chatSendsTextAndGifReceivesMessagesAndReadReceipt() throws Exception {
        String me = startUser();
        String[] carl = partner("Carl");
        http(carl[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hello Anna");
        MainActivity main = startMain();
        Fragment chat = openChat(main, "Carl");
        waitRow(chat.getView(), R.id.messagesTextView, "Hello Anna");

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("Nice to meet you");
        chat.getView().findViewById(R.id.send).performClick();
        View mine = waitRow(chat.getView(), R.id.messagesTextView, "Nice to meet you");
        waitText(mine, R.id.messagesDateView, main.getString(R.string.delivered));
        http(carl[1], "POST", "/node/publish", "type", "was_read", "s", carl[0], "r", me);
        waitText(mine, R.id.messagesDateView, main.getString(R.string.read));
        http(carl[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "How are you?");
        waitRow(chat.getView(), R.id.messagesTextView, "How are you?");

        chat.getView().findViewById(R.id.attachGif).performClick();
        final RecyclerView gifs = (RecyclerView) chat.getView().findViewById(R.id.gifRecycle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gifs.getChildCount() > 0;
            }
        });
        gifs.getChildAt(0).performClick();
        AppHost.idle(1000);
        String thread = http(carl[1], "GET", "/messages/thread?user_id=" + me + "&offset=0&limit=30").toString();
        assertTrue(thread.contains("Nice to meet you"));
        assertTrue(thread.contains("\"t\":57"));
    }

    @Test
    public void c2_burstOfMessagesAsksForCaptchaAndWrongCodeIsRefused() throws Exception {
        String me = startUser();
        String[] dan = partner("Dan");
        http(dan[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hey");
        for (int i = 0; i < 10; i++) {
            http(myToken(), "POST", "/messages/thread", "user_id", dan[0], "type", "1", "message", "burst " + i);
        }
        MainActivity main = startMain();
        Fragment chat = openChat(main, "Dan");

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("one too many");
        chat.getView().findViewById(R.id.send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null;
            }
        });
        MaterialDialog captcha = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.editText)).setText("00000x");
        captcha.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong code, try again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(findRow(chat.getView(), R.id.messagesTextView, "one too many"));
    }

    @Test
    public void c3_messageFilterKeepsOutSendersWithoutPhoto() throws Exception {
        String me = startUser();
        MainActivity main = startMain();
        openMenu(main, 1);
        Fragment list = waitTop(main, MessageFragment.class);
        list.getView().findViewById(R.id.filter).performClick();
        Fragment filter = waitTop(main, FilterMessageFragment.class);
        AppHost.idle(500);

        filter.getView().findViewById(R.id.wasPhoto).performClick();
        filter.getView().findViewById(R.id.confirm).performClick();
        waitTop(main, MessageFragment.class);
        AppHost.idle(500);

        assertTrue(http(myToken(), "GET", "/user/filters").toString().contains("\"photo_only\":true"));
        String[] eric = partner("Eric");
        try {
            http(eric[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hi");
            throw new AssertionError("a sender without photo got through");
        } catch (IOException refused) {
            assertTrue(refused.getMessage().contains("filter"));
        }
    }

    @Test
    public void c4_incomingMessageShowsPopupThatOpensChat() throws Exception {
        String me = startUser();
        String[] fred = partner("Fred");
        MainActivity main = startMain();
        waitTop(main, RateUserFragment.class);

        http(fred[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Are you there?");
        final ViewGroup container = (ViewGroup) main.findViewById(R.id.ad_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return container.findViewById(R.id.popupView) != null;
            }
        });
        View popup = container.findViewById(R.id.popupView);
        assertEquals("Fred", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("Are you there?", ((TextView) popup.findViewById(R.id.text)).getText().toString());
        popup.performClick();
        assertEquals(fred[0], waitTop(main, ChatFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void c4_likeShowsPopupThatOpensLikedMeTab() throws Exception {
        String me = startUser();
        String[] olaf = partner("Olaf");
        MainActivity main = startMain();
        waitTop(main, RateUserFragment.class);

        http(olaf[1], "POST", "/user/like", "user_id", me, "status", "1");
        final ViewGroup container = (ViewGroup) main.findViewById(R.id.ad_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return container.findViewById(R.id.popupView) != null;
            }
        });
        View popup = container.findViewById(R.id.popupView);
        assertEquals(main.getString(R.string.like_me), ((TextView) popup.findViewById(R.id.text)).getText().toString());
        popup.performClick();
        Fragment tabs = waitTop(main, NotificationTabFragment.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) tabs.getView().findViewById(R.id.viewPager)).getCurrentItem());
        waitRow(page(tabs, LikeMeFragment.class), R.id.title, "Olaf");
    }

    @Test
    public void c5_contactsListOpensProfile() throws Exception {
        startUser();
        String[] gina = partner("Gino");
        http(myToken(), "POST", "/messages/contacts", "id", gina[0]);
        MainActivity main = startMain();
        openMenu(main, 2);
        Fragment contacts = waitTop(main, ContactFragment.class);

        waitRow(contacts.getView(), R.id.title, "Gino").performClick();
        assertEquals(gina[0], waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    @Test
    public void c6_notificationTabsListVisitorsLikesAndMutuals() throws Exception {
        String me = startUser();
        String[] visitor = partner("Hans");
        http(visitor[1], "GET", "/user?user_id=" + me);
        String[] admirer = partner("Igor");
        http(admirer[1], "POST", "/user/like", "user_id", me, "status", "1");
        String[] liked = partner("Jens");
        http(myToken(), "POST", "/user/like", "user_id", liked[0], "status", "1");
        String[] mutual = partner("Kurt");
        http(mutual[1], "POST", "/user/like", "user_id", me, "status", "1");
        http(myToken(), "POST", "/user/like", "user_id", mutual[0], "status", "1");
        MainActivity main = startMain();
        openMenu(main, 3);
        Fragment tabs = waitTop(main, NotificationTabFragment.class);

        waitRow(page(tabs, VisitorsFragment.class), R.id.title, "Hans");
        waitRow(page(tabs, LikeMeFragment.class), R.id.title, "Igor");
        waitRow(page(tabs, LikeFragment.class), R.id.title, "Jens");
        waitRow(page(tabs, MutualFragment.class), R.id.title, "Kurt");
        assertNull(findRow(page(tabs, LikeFragment.class), R.id.title, "Igor"));
    }

    @Test
    public void c7_blacklistUnblocksUser() throws Exception {
        startUser();
        String[] lars = partner("Lars");
        http(myToken(), "POST", "/complain?add_blacklist=1", "user_id", lars[0], "place_id", "5");
        MainActivity main = startMain();
        openMenu(main, 7);
        waitTop(main, SettingsFragment.class).getView().findViewById(R.id.viewBL).performClick();
        Fragment blacklist = waitTop(main, BlacklistFragment.class);

        waitRow(blacklist.getView(), R.id.text, "Lars").findViewById(R.id.remove).performClick();
        AppHost.idle(500);
        assertNull(findRow(blacklist.getView(), R.id.text, "Lars"));
        assertTrue(http(myToken(), "GET", "/user/blacklist?offset=0&limit=20").toString().contains("\"total\":0"));
    }

    @Test
    public void c8_complaintFromChatIsSentAndClosesChat() throws Exception {
        String me = startUser();
        String[] max = partner("Max");
        http(max[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Buy my stuff");
        MainActivity main = startMain();
        Fragment chat = openChat(main, "Max");

        chat.getView().findViewById(R.id.more).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.complain));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity complaint = Robolectric.buildActivity(ComplaintActivity.class, request).setup().get();
        AppHost.idle(300);
        View card = waitRow(complaint.findViewById(R.id.list), R.id.title, "Fake profile");
        card.findViewById(21).performClick();
        card.findViewById(R.id.send).performClick();
        AppHost.idle(300);
        View step2 = ((android.support.v7.app.AppCompatActivity) complaint).getSupportFragmentManager()
                .findFragmentByTag("ComplaintStep2Fragment").getView();
        ((EditText) step2.findViewById(R.id.input)).setText("Uses stolen photos");
        step2.findViewById(R.id.send).performClick();
        waitFor(finishing(complaint));

        assertEquals(Activity.RESULT_OK, shadowOf(complaint).getResultCode());
        assertTrue(logContains("complaint", "Uses stolen photos"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(complaint).getResultIntent());
        waitTop(main, MessageFragment.class);
        assertFalse(http(myToken(), "GET", "/messages?offset=0&limit=15&type=1").toString().contains("Max"));
    }

    /** Nothing in the app opens FastSpeakDialog (its opener is missing), so it is shown here with the arguments it requires. */
    @Test
    public void c9_fastSpeakSendsShownQuestionToOnlineUsers() throws Exception {
        startUser();
        partner("Nils");
        final MainActivity main = startMain();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> questions = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            images.add(AppHost.server().url() + "/static/no-avatar-male-s.png");
            questions.add("Question number " + i + "?");
        }
        Bundle args = new Bundle();
        args.putStringArrayList("images", images);
        args.putStringArrayList("questions", questions);
        FastSpeakDialog dialog = new FastSpeakDialog();
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), "FastSpeakDialog");
        AppHost.idle(300);

        View view = dialog.getView();
        String question = ((TextView) view.findViewById(R.id.textFastSpeak)).getText().toString();
        view.findViewById(R.id.send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.fastSendMessage).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String threads = http(myToken(), "GET", "/messages?offset=0&limit=15&type=1").toString();
        assertTrue(threads.contains("\"last_message\":\"" + question + "\"") && threads.contains("\"type\":20"));
    }

    // ---- helpers ----

    private static String email() {
        return "tc" + (++seq) + "-" + System.nanoTime() + "@example.com";
    }

    /** Registers the app's user (female, 25) with a profile photo; returns the user id. */
    private static String startUser() throws Exception {
        long id = AppHost.register(email(), "secret1", "Anna");
        addPhoto(myToken());
        return String.valueOf(id);
    }

    /** Starts the app from the launcher and runs the reference downloads it asks for, as Android would. */
    private static MainActivity startMain() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
            }
        }
        AppHost.idle(300);
        return main;
    }

    /** Opens the conversation list and taps the thread with the named partner. */
    private static Fragment openChat(MainActivity main, String name) throws Exception {
        openMenu(main, 1);
        waitRow(waitTop(main, MessageFragment.class).getView(), R.id.title, name).performClick();
        Fragment chat = waitTop(main, ChatFragment.class);
        AppHost.idle(500);
        return chat;
    }

    private static String myToken() {
        return PreferenceManagerUtils.getToken(RuntimeEnvironment.getApplication());
    }

    /** Another user (male, 30) registered over HTTP; returns {id, token}. */
    private static String[] partner(String name) throws IOException {
        JsonObject data = http("", "POST", "/auth/registration", "type", "form", "email", email(), "pwd", "secret1",
                "name", name, "gender", "m", "age", "30", "device_id", "tc", "android_id", "tc").getAsJsonObject("data");
        return new String[]{data.get("user_id").getAsString(), data.get("token").getAsString()};
    }

    /** Uploads an image to the warmup photo_upload_url and makes it the avatar (api.md 4.2). */
    private static void addPhoto(String token) throws IOException {
        OkHttpClient client = new OkHttpClient();
        byte[] png = client.newCall(new Request.Builder().url(AppHost.server().url() + "/static/no-avatar-female-s.png").build())
                .execute().body().bytes();
        String upload = http("", "GET", "/warmup/android").getAsJsonObject("data").get("photo_upload_url").getAsString();
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image"), png)).build();
        String key = new JsonParser().parse(client.newCall(new Request.Builder().url(upload).post(body).build())
                .execute().body().string()).getAsJsonObject().get("key").getAsString();
        http(token, "POST", "/user/addphoto", "hash", key, "avatar", "1");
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

    private static boolean logContains(String... parts) throws IOException {
        for (String line : AppHost.server().log()) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Opens the drawer and taps the menu row at pos; Robolectric draws no frames, so the drawer moves without animation. */
    private static void openMenu(MainActivity main, int pos) throws Exception {
        DrawerLayout drawer = findDrawer(main.getWindow().getDecorView());
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.idle(200);
        ((RecyclerView) main.findViewById(R.id.recycleMenu)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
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

    private static View page(final Fragment tabs, final Class<? extends Fragment> type) throws Exception {
        final View[] view = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        view[0] = f.getView();
                    }
                }
                return view[0] != null;
            }
        });
        return view[0];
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

    /** Waits for a row of a list (searched through nested lists) whose text view id shows text. */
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
                if (group instanceof RecyclerView || group.getId() == R.id.list) {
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

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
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
