package com.evveto.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.service.DownloadService;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.SplashActivity;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stub.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the stand-in backend on this machine, the app's settings pointed at
 * it, activities started as Android would start them, the main looper driven, screens saved.
 */
public class AppHost {

    private static StubServer server;
    private static int users;
    /** The activities this host started in the running test, to be destroyed after it. */
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("evveto.api.url", server.url());
        System.setProperty("evveto.giphy.url", server.url());
        System.setProperty("evveto.instagram.url", server.url());
        return server;
    }

    /**
     * The host's part before each test: Android runs the manifest's FacebookInitProvider before the app
     * (Robolectric does not), here with the SDK's background fetches and event uploads held back, and Branch
     * finds no network, so that nothing leaves this machine; ButterKnife's click debounce, which a test that
     * ended between a click and the next frame leaves shut, is opened again; the billing stand-in forgets what
     * a test set; JobIntentService forgets the job scheduler of an earlier test.
     */
    public static void reset() throws Exception {
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.evveto.android.FacebookInitProvider");
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        noBranchNetwork();
        InAppBillingService.resetForTest();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Branch (made in EvvetoApp.onCreate, its session started by SplashActivity) finds no network. */
    private static void noBranchNetwork() {
        Branch.getInstance().setBranchRemoteInterface(new BranchRemoteInterface() {
            @Override
            public BranchResponse doRestfulGet(String url) throws BranchRemoteException {
                throw new BranchRemoteException(-113);
            }

            @Override
            public BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
                throw new BranchRemoteException(-113);
            }
        });
    }

    /**
     * The host's part after each test: the activities it started are paused, stopped and destroyed, as Android
     * does when the app closes, so that none keeps working (MainActivity's long polling) into the next test.
     */
    public static void finish() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        controllers.clear();
    }

    /** The intent the Android launcher sends to the app's launcher activity. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Registers a user through the app's API and keeps the session and profile, as RegistrationActivity does. */
    public static long register(String email, String password, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Reply<LoginResponse> login = new Reply<>();
        EvvetoApp.getApiService().registration("", "form", email, password, name, "f", 25,
                Utils.getAndroidId(context), Utils.getAndroidId(context), login);
        long userId = login.get().data.userId;
        PreferenceManagerUtils.setLoginType(context, LoginType.FORM);
        PreferenceManagerUtils.setLoginStatus(context, LoginStatus.LOGGED_IN);
        PreferenceManagerUtils.setToken(context, login.get().data.token);
        PreferenceManagerUtils.setUserID(context, userId);
        saveProfile();
        return userId;
    }

    /** Fetches the app's user from the server and keeps it as the saved profile, as the app does after a sign-in. */
    public static void saveProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Reply<UserResponse> user = new Reply<>();
        EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(context), "en", user);
        PreferenceManagerUtils.saveUserProfile(context, new Gson().toJson(user.get()));
        EvvetoApp.rebuildAll();
    }

    /** The app's user as the server has it now. */
    public static User myProfile() throws Exception {
        Reply<UserResponse> reply = new Reply<>();
        EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(RuntimeEnvironment.getApplication()), reply);
        return reply.get().data.user;
    }

    public static String myToken() {
        return PreferenceManagerUtils.getToken(RuntimeEnvironment.getApplication());
    }

    /** A fresh e-mail address for a user of this run. */
    public static String email() {
        return "t" + (++users) + "-" + System.nanoTime() % 100000 + "@example.com";
    }

    /** Another user (male, 30) with a fresh e-mail address, registered over plain HTTP; returns {id, token}. */
    public static String[] partner(String name) throws IOException {
        return partner(email(), name, "m");
    }

    /**
     * Another user (age 30, password secret1), registered over plain HTTP as the app registers, without
     * touching the app's own session; returns {id, token}.
     */
    public static String[] partner(String email, String name, String gender) throws IOException {
        JsonObject data = http(null, "POST", "/auth/registration", "type", "form", "email", email, "pwd", "secret1",
                "name", name, "gender", gender, "age", "30", "device_id", "d-" + name, "android_id", "d-" + name)
                .getAsJsonObject("data");
        return new String[]{data.get("user_id").getAsString(), data.get("token").getAsString()};
    }

    /**
     * One call to the stand-in backend over plain HTTP with a user's token (null for none) and form fields as
     * name, value pairs; the reply, or an IOException that holds it when the server refuses.
     */
    public static JsonObject http(String token, String method, String path, String... form) throws IOException {
        String url = server().url() + path + (token == null ? "" : (path.contains("?") ? "&" : "?") + "token=" + token);
        Request.Builder request = new Request.Builder().url(url);
        if (method.equals("POST")) {
            FormEncodingBuilder body = new FormEncodingBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        com.squareup.okhttp.Response response = new OkHttpClient().newCall(request.build()).execute();
        String reply = response.body().string();
        JsonElement json = new JsonParser().parse(reply);
        if (!response.isSuccessful() || !json.isJsonObject() || json.getAsJsonObject().has("error")) {
            throw new IOException(method + " " + path + ": " + response.code() + " " + reply);
        }
        return json.getAsJsonObject();
    }

    /** Uploads an image to the warmup photo_upload_url and attaches it to the token's user, as PhotoUploadHelper does; returns its hash. */
    public static String addPhoto(String token, int avatar) throws IOException {
        OkHttpClient client = new OkHttpClient();
        byte[] png = client.newCall(new Request.Builder().url(server().url() + "/static/no-avatar-male-s.png").build())
                .execute().body().bytes();
        String upload = http(null, "GET", "/warmup/android").getAsJsonObject("data").get("photo_upload_url").getAsString();
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image"), png)).build();
        String key = new JsonParser().parse(client.newCall(new Request.Builder().url(upload).post(body).build())
                .execute().body().string()).getAsJsonObject().get("key").getAsString();
        http(token, "POST", "/user/addphoto", "hash", key, "avatar", String.valueOf(avatar));
        return key;
    }

    /** The server log line that holds every part, or null. */
    public static String logLine(String... parts) throws IOException {
        for (String line : server().log()) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return line;
            }
        }
        return null;
    }

    /** Waits for the server log line that holds every part, and returns it. */
    public static String awaitLog(String... parts) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String line;
        while ((line = logLine(parts)) == null && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertNotNull("No server log line with " + Arrays.toString(parts), line);
        return line;
    }

    /** A callback whose reply a test waits for, with the main looper running. */
    public static class Reply<T> implements Callback<T> {
        private T value;
        private RetrofitError error;
        private boolean done;

        @Override
        public void success(T t, Response response) {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
            done = true;
        }

        public T get() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                idle(50);
            }
            if (error != null) {
                throw error;
            }
            return value;
        }
    }

    /** Lets the main looper run, 100 ms of its clock at a time, until the activity is finishing or starts another. */
    public static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Starts the activity an intent names, as Android would, and follows what it starts until the wanted screen. */
    public static Activity launch(Intent intent, Class<? extends Activity> wanted, File screens) throws Exception {
        Activity activity = start(intent);
        idle(300);
        save(activity, screens);
        while (!wanted.isInstance(activity)) {
            Intent next = nextStarted(activity, 20000);
            if (next == null) {
                return activity;
            }
            activity = start(next);
            idle(300);
            save(activity, screens);
        }
        idle(1000);
        save(activity, screens);
        return activity;
    }

    /** Starts the app from the launcher, logged in, until MainActivity shows. */
    public static MainActivity launchMain() throws Exception {
        return (MainActivity) launch(launcherIntent(), MainActivity.class, null);
    }

    /** Starts the activity an intent names, as Android would; the host destroys it after the test (finish). */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        noBranchNetwork();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Runs the reference downloads (DownloadService) the app started, as Android would. */
    public static void runStartedServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
            }
        }
        idle(300);
    }

    /** Taps a view and lets the main looper run, so that ButterKnife's click debouncing lets the next tap through. */
    public static void click(View view) throws InterruptedException {
        view.performClick();
        idle(200);
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    /**
     * Opens the drawer and taps the menu row at pos, as the user does. Robolectric draws no frames, so the
     * drawer's slides are finished here without animation; the app's drawer listener then switches the screen.
     */
    public static void openMenu(MainActivity main, int pos) throws Exception {
        DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(GravityCompat.START, false);
        idle(200);
        click(((RecyclerView) main.findViewById(R.id.recycleMenu)).findViewHolderForAdapterPosition(pos).itemView);
        drawer.closeDrawer(GravityCompat.START, false);
        idle(200);
    }

    /** The screen MainActivity shows in its fragment frame. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until MainActivity shows a fragment of the type, with its view, and returns it. */
    public static Fragment waitTop(final MainActivity main, final Class<? extends Fragment> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment top = shown(main);
                return type.isInstance(top) && top.getView() != null;
            }
        });
        return shown(main);
    }

    public static void waitText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView view = (TextView) root.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    /** Waits for a row of a list (searched through nested lists) whose text view id shows text. */
    public static View waitRow(final View root, final int id, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = findRow(root, id, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The row of a list (a RecyclerView, or a layout with id list) under view whose text view id shows text, or null. */
    public static View findRow(View view, int id, String text) {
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

    /**
     * The row at a position of a list, scrolled into view; a list that no frame has laid out (one in a
     * dialog's window) is measured and laid out here first.
     */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        if (list.getWidth() == 0 || list.getHeight() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        }
        list.scrollToPosition(position);
        idle(200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The first view of the type in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Callable<Boolean> fragmentTagged(final FragmentManager manager, final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return manager.findFragmentByTag(tag) != null;
            }
        };
    }

    public static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Lets the main looper run until the condition holds; an assertion error after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(50);
        }
    }

    /** Runs the main looper for a while of real time, so that replies from the server arrive. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Saves the activity's window as target/screens/<n>-<Activity>.png (needs native graphics). */
    public static void save(Activity activity, File dir) throws IOException {
        if (dir == null) {
            return;
        }
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, dir.list().length + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
