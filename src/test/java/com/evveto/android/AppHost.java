package com.evveto.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.SplashActivity;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the stand-in backend on this machine, the app's settings pointed at
 * it, activities started as Android would start them, the main looper driven, screens saved.
 */
public class AppHost {

    private static StubServer server;

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("evveto.api.url", server.url());
        System.setProperty("evveto.giphy.url", server.url());
        System.setProperty("evveto.instagram.url", server.url());
        return server;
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
        Reply<UserResponse> user = new Reply<>();
        EvvetoApp.getApiService().getUser(String.valueOf(userId), "en", user);
        PreferenceManagerUtils.saveUserProfile(context, new Gson().toJson(user.get()));
        EvvetoApp.rebuildAll();
        return userId;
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

    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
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
