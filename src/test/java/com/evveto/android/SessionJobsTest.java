package com.evveto.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.ui.activities.AccountBlockActivity;
import com.evveto.android.ui.activities.AccountDeleteActivity;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.SupportActivity;
import com.evveto.android.ui.activities.login.LoginActivitiesFabric;
import com.evveto.android.ui.activities.login.LoginEmailActivity;
import com.evveto.android.ui.activities.login.LoginNormalActivity;
import com.evveto.android.ui.activities.login.recovery.NewPasswordActivity;
import com.evveto.android.ui.activities.login.recovery.RecoveryPasswordActivity;
import com.evveto.android.ui.activities.signup.RegistrationActivity;
import com.evveto.android.ui.activities.sms.SmsActivity;
import com.evveto.android.ui.activities.sms.SmsVerifyType;
import com.evveto.android.ui.fragments.EditProfileFragment;
import com.evveto.android.ui.fragments.FeedbackFragment;
import com.evveto.android.ui.fragments.MyProfileFragment;
import com.evveto.android.ui.fragments.SettingsFragment;
import com.evveto.android.util.PreferenceManagerUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import butterknife.internal.DebouncingOnClickListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A13: launch, sign-up, sign-in, recovery, log-out, deletion, notices, SMS, support, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private static final AtomicInteger users = new AtomicInteger();
    private static final String LONG_TEXT = "The app closes whenever I open my messages list.";

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    /**
     * The host's part before each test: Android runs the manifest's FacebookInitProvider before the app
     * (Robolectric does not), here with the SDK's background fetches and event uploads held back so that
     * nothing leaves this machine; and ButterKnife's click debounce, which a test that ended between a
     * click and the next frame leaves shut, is opened again.
     */
    @Before
    public void host() throws Exception {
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
    }

    @Test
    public void a1_forcedUpdateAsksBeforeRoutingAndOpensStore() throws Exception {
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Response r = chain.proceed(chain.request());
                if (!chain.request().urlString().contains("/warmup/")) {
                    return r;
                }
                String body = r.body().string().replace("\"need_update\":false", "\"need_update\":true");
                return r.newBuilder().body(ResponseBody.create(r.body().contentType(), body)).build();
            }
        });
        Activity splash = AppHost.start(AppHost.launcherIntent());

        MaterialDialog dialog = dialogAfter(null);
        assertNull(AppHost.nextStarted(splash, 1000));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evveto.android", store.getDataString());
    }

    @Test
    public void a2_signUpInTwoStepsOpensMain() throws Exception {
        Activity login = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);
        login.findViewById(R.id.sign_up).performClick();
        Activity reg = AppHost.start(shadowOf(login).getNextStartedActivity());
        assertTrue(reg instanceof RegistrationActivity);
        ((EditText) reg.findViewById(R.id.ED_sign_name)).setText("Maria");
        ((RadioGroup) reg.findViewById(R.id.radio_group)).check(R.id.F);
        ((Spinner) reg.findViewById(R.id.age_spinner)).setSelection(8);
        click(reg, R.id.next);
        String email = email();
        ((EditText) reg.findViewById(R.id.ED_sign_email)).setText(email);
        ((EditText) reg.findViewById(R.id.ED_sign_pass)).setText("secret1");
        ((EditText) reg.findViewById(R.id.ED_sign_pass_confirm)).setText("secret1");
        click(reg, R.id.next);

        started(reg, MainActivity.class);
        assertEquals(LoginStatus.LOGGED_IN, PreferenceManagerUtils.getLoginStatus(reg));
        assertEquals("Maria", EvvetoApp.getUser().name);
        assertEquals(25, EvvetoApp.getUser().age);
        assertTrue(login("form", email, "secret1").has("data"));
    }

    @Test
    public void a3_signInWithEmailOpensMain() throws Exception {
        String email = email();
        JsonObject user = user(email);
        Activity activity = signIn(email, "secret1");

        started(activity, MainActivity.class);
        assertEquals(user.get("user_id").getAsString(), EvvetoApp.getUser().id);
        assertEquals(LoginStatus.LOGGED_IN, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a3_selfRemovedAccountIsRestoredFromTheDialog() throws Exception {
        String email = email();
        JsonObject user = user(email);
        post("/user/deactivate", user.get("token").getAsString(), "reason", "break");
        Activity activity = signIn(email, "secret1");

        MaterialDialog dialog = dialogAfter(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getCustomView().findViewById(R.id.action).performClick();
        started(activity, MainActivity.class);
        assertTrue(logged("user " + user.get("user_id").getAsString() + " restored"));
    }

    @Test
    public void a3_wrongPasswordShowsServerMessage() throws Exception {
        String email = email();
        user(email);
        Activity activity = signIn(email, "wrong-one");

        MaterialDialog dialog = dialogAfter(null);
        assertEquals("Wrong e-mail or password", dialog.getContentView().getText().toString());
        assertTrue(activity.findViewById(R.id.enter).isEnabled());
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a5_googleStandInFailureShowsErrorAndKeepsButtons() throws Exception {
        Class<?> screen = LoginActivitiesFabric.createLoginActivity("signup_cheln");
        Activity login = AppHost.start(new Intent(EvvetoApp.getContext(), screen));
        login.findViewById(R.id.sign_gl).performClick();

        MaterialDialog dialog = dialogAfter(null);
        assertEquals("Google Sign-In is not available", dialog.getContentView().getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_gl).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void a6_forgotPasswordSendsResetMail() throws Exception {
        String email = email();
        JsonObject user = user(email);
        Activity login = emailLogin();
        login.findViewById(R.id.recovery).performClick();
        Activity recovery = AppHost.start(shadowOf(login).getNextStartedActivity());
        assertTrue(recovery instanceof RecoveryPasswordActivity);
        ((EditText) recovery.findViewById(R.id.ED_recovery_email)).setText(email);
        click(recovery, R.id.send);

        assertTrue(logged("password reset for user " + user.get("user_id").getAsString() + ":"));
        AppHost.idle(300);
        assertEquals(View.VISIBLE, recovery.findViewById(R.id.placeHolder_mail).getVisibility());
        assertEquals(View.GONE, recovery.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void a7_newPasswordFromLinkLogsInWithIt() throws Exception {
        String email = email();
        JsonObject user = user(email);
        post("/auth/changepass", null, "email", email);
        String token = loggedAfter("password reset for user " + user.get("user_id").getAsString() + ": changepass?token=");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evveto://changepass?token=" + token))
                .setComponent(AppHost.launcherIntent().getComponent());
        Activity activity = AppHost.launch(link, NewPasswordActivity.class, null);
        assertTrue(activity instanceof NewPasswordActivity);
        ((EditText) activity.findViewById(R.id.ED_recovery_pass)).setText("fresh42");
        ((EditText) activity.findViewById(R.id.ED_recovery_confirm_pass)).setText("fresh42");
        click(activity, R.id.save);

        started(activity, MainActivity.class);
        assertEquals(LoginStatus.LOGGED_IN, PreferenceManagerUtils.getLoginStatus(activity));
        assertTrue(login("form", email, "fresh42").has("data"));
    }

    @Test
    public void a8_logOutFromSettingsEndsSession() throws Exception {
        AppHost.register(email(), "secret1", "Lena");
        String token = PreferenceManagerUtils.getToken(EvvetoApp.getContext());
        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
        menu(main, 7);
        Fragment settings = shown(main);
        assertTrue(settings instanceof SettingsFragment);
        settings.getView().findViewById(R.id.logOut).performClick();
        dialogAfter(null).getActionButton(DialogAction.POSITIVE).performClick();

        started(main, LoginNormalActivity.class);
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(main));
        assertEquals("", PreferenceManagerUtils.getToken(main));
        assertTrue(waitFor401("/user", token));
    }

    @Test
    public void a9_deleteAccountFromEditProfile() throws Exception {
        long id = AppHost.register(email(), "secret1", "Olga");
        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
        main.findViewById(R.id.profileView).performClick();
        AppHost.idle(500);
        Fragment profile = shown(main);
        assertTrue(profile instanceof MyProfileFragment);
        profile.getView().findViewById(R.id.settings).performClick();
        AppHost.idle(500);
        Fragment edit = shown(main);
        assertTrue(edit instanceof EditProfileFragment);
        edit.getView().findViewById(R.id.deleteProfile).performClick();
        MaterialDialog dialog = dialogAfter(null);
        dialog.getInputEditText().setText("moving away");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        started(main, LoginNormalActivity.class);
        assertTrue(logged("user " + id + " deactivated, reason: moving away"));
    }

    @Test
    public void a10_removedAccountNoticeThenLogout() throws Exception {
        long id = AppHost.register(email(), "secret1", "Vera");
        post("/user/deactivate", PreferenceManagerUtils.getToken(EvvetoApp.getContext()), "reason", "test");
        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);

        Intent notice = started(main, AccountDeleteActivity.class);
        Activity delete = AppHost.start(notice);
        assertTrue(((TextView) delete.findViewById(R.id.text)).getText().toString().contains(String.valueOf(id)));
        click(delete, R.id.accept);
        assertTrue(delete.isFinishing());
        shadowOf(main).receiveResult(notice, Activity.RESULT_OK, null);
        started(main, LoginNormalActivity.class);
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(main));
    }

    @Test
    public void a10_bannedSignInShowsBlockNotice() throws Exception {
        String email = email();
        JsonObject user = user(email);
        ban(user.get("user_id").getAsString());
        Activity activity = signIn(email, "secret1");

        started(activity, AccountBlockActivity.class);
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a11_bannedUserUnblocksBySms() throws Exception {
        long id = AppHost.register(email(), "secret1", "Nina");
        ban(String.valueOf(id));
        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
        Intent sms = started(main, SmsActivity.class);
        Activity activity = AppHost.start(sms);
        AppHost.idle(1000);
        ((EditText) activity.findViewById(R.id.inputView)).setText("5551234");
        click(activity, R.id.sendBtn);
        String code = loggedAfter("sms code for user " + id + " to ");
        code = code.substring(code.indexOf(": ") + 2);

        AppHost.idle(300);
        Fragment step = ((SmsActivity) activity).getSupportFragmentManager().findFragmentByTag("SmsVerificationCodeFragment");
        assertNotNull(step);
        ((EditText) step.getView().findViewById(R.id.inputView)).setText(code);
        step.getView().findViewById(R.id.sendBtn).performClick();
        waitFinishing(activity);
        assertTrue(logged("user " + id + " unblocked by phone"));
    }

    @Test
    public void a12_supportRequestFromSmsHelp() throws Exception {
        long id = AppHost.register(email(), "secret1", "Ira");
        Intent intent = new Intent(EvvetoApp.getContext(), SmsActivity.class).putExtra("type", SmsVerifyType.VALIDATE_PROFILE);
        Activity sms = AppHost.start(intent);
        click(sms, R.id.helpBtn);
        Activity support = AppHost.start(shadowOf(sms).getNextStartedActivity());
        assertTrue(support instanceof SupportActivity);
        ((EditText) support.findViewById(R.id.inputView)).setText(LONG_TEXT);
        click(support, R.id.accept);

        waitFinishing(support);
        assertEquals(support.getString(R.string.fastSendMessage), ShadowToast.getTextOfLatestToast());
        String note = loggedAfter("note {\"user_id\":" + id + ",\"path\":\"/support\"");
        assertTrue(note.contains("\"message\":\"" + LONG_TEXT + "\"") && note.contains("\"topic\":\"7\""));
    }

    @Test
    public void a12_shortSupportTextIsRefusedLocally() throws Exception {
        AppHost.register(email(), "secret1", "Ira");
        Activity support = AppHost.start(new Intent(EvvetoApp.getContext(), SupportActivity.class));
        ((EditText) support.findViewById(R.id.inputView)).setText("Too short");
        click(support, R.id.accept);

        assertNotNull(((EditText) support.findViewById(R.id.inputView)).getError());
        assertTrue(support.findViewById(R.id.accept).isEnabled());
        assertFalse(support.isFinishing());
    }

    @Test
    public void a13_feedbackFromSettingsIsSentAndThanked() throws Exception {
        long id = AppHost.register(email(), "secret1", "Dina");
        MainActivity main = (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
        menu(main, 7);
        shown(main).getView().findViewById(R.id.viewComment).performClick();
        AppHost.idle(500);
        Fragment feedback = shown(main);
        assertTrue(feedback instanceof FeedbackFragment);
        ((Spinner) feedback.getView().findViewById(R.id.spinner)).setSelection(2);
        ((EditText) feedback.getView().findViewById(R.id.inputView)).setText(LONG_TEXT);
        feedback.getView().findViewById(R.id.sendBtn).performClick();

        assertNotNull(dialogAfter(null));
        String note = loggedAfter("note {\"user_id\":" + id + ",\"path\":\"/support\"");
        assertTrue(note.contains("\"message\":\"" + LONG_TEXT + "\"") && note.contains("\"topic\":\"2\""));
        AppHost.idle(500);
        assertTrue(shown(main) instanceof SettingsFragment);
    }

    // ---- helpers ----

    private static String email() {
        return "ta" + users.incrementAndGet() + "-" + System.nanoTime() % 100000 + "@example.com";
    }

    /** Another user, registered over plain HTTP with password secret1: the reply's data (token, user_id). */
    private static JsonObject user(String email) throws IOException {
        return post("/auth/registration", null, "type", "form", "email", email, "pwd", "secret1",
                "name", "Test", "gender", "f", "age", "30", "device_id", "d", "android_id", "d")
                .getAsJsonObject("data");
    }

    private static JsonObject login(String type, String email, String pwd) throws IOException {
        return post("/auth", null, "type", type, "email", email, "pwd", pwd, "device_id", "d");
    }

    /** Three fresh users report the user, which makes the server ban him. */
    private static void ban(String userId) throws IOException {
        for (int i = 0; i < 3; i++) {
            post("/complain", user(email()).get("token").getAsString(), "user_id", userId, "type_id", "1", "place_id", "1");
        }
    }

    private static JsonObject post(String path, String token, String... kv) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(AppHost.server().url() + path + (token != null ? "?token=" + token : ""))
                .post(form.build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static boolean waitFor401(String path, String token) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Request request = new Request.Builder().url(AppHost.server().url() + path + "?token=" + token).build();
            if (new OkHttpClient().newCall(request).execute().code() == 401) {
                return true;
            }
            AppHost.idle(100);
        }
        return false;
    }

    /** The login screen of a logged-out launch, then its sign-in button: LoginEmailActivity. */
    private static Activity emailLogin() throws Exception {
        Activity login = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);
        login.findViewById(R.id.sign_in).performClick();
        Activity email = AppHost.start(shadowOf(login).getNextStartedActivity());
        assertTrue(email instanceof LoginEmailActivity);
        return email;
    }

    private static Activity signIn(String email, String pwd) throws Exception {
        Activity activity = emailLogin();
        ((EditText) activity.findViewById(R.id.ED_sign_email)).setText(email);
        ((EditText) activity.findViewById(R.id.ED_sign_pass)).setText(pwd);
        click(activity, R.id.enter);
        return activity;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppHost.idle(100);
    }

    /** Clicks the drawer menu's row, as a tap in the open drawer does. */
    private static void menu(MainActivity main, int pos) throws InterruptedException {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycleMenu);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        AppHost.idle(500);
    }

    /** Lets the app run until the activity starts the wanted screen; the intent, or an assertion error. */
    private static Intent started(Activity from, Class<? extends Activity> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent next = AppHost.nextStarted(from, 200);
            if (next != null && next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(wanted.getSimpleName() + " not started");
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static MaterialDialog dialogAfter(Dialog previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof MaterialDialog && latest != previous && latest.isShowing()) {
                return (MaterialDialog) latest;
            }
            AppHost.idle(50);
        }
        throw new AssertionError("no dialog shown");
    }

    private static void waitFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            AppHost.idle(50);
        }
        assertTrue(activity.isFinishing());
    }

    private static boolean logged(String part) throws Exception {
        return loggedAfter(part) != null;
    }

    /** Waits for a server log line holding the given text and returns what follows it. */
    private static String loggedAfter(String part) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String line : AppHost.server().log()) {
                int at = line.indexOf(part);
                if (at >= 0) {
                    return line.substring(at + part.length());
                }
            }
            AppHost.idle(50);
        }
        return null;
    }
}
