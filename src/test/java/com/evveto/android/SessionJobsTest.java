/*
 * Drives the app end to end under Robolectric against the test server behind AppHost, covering
 * launch, sign-up, sign-in, password recovery, log-out, account removal and ban notices, SMS
 * unblocking, support and feedback. Each test builds its server-side state through AppHost calls,
 * then clicks through the real activities and fragments and checks the started intents, dialogs,
 * stored login status and server log lines. Several tests add OkHttp interceptors to the app's
 * shared client to rewrite or fail chosen requests. The helpers at the end poll against deadlines:
 * started waits for a wanted screen, dialogAfter for a showing MaterialDialog, loggedAfter for
 * server log text, and waitFor401 for a token to be rejected.
 */
package com.evveto.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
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
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.ui.fragments.EditProfileFragment;
import com.evveto.android.ui.fragments.FeedbackFragment;
import com.evveto.android.ui.fragments.MessageFragment;
import com.evveto.android.ui.fragments.MyProfileFragment;
import com.evveto.android.ui.fragments.SettingsFragment;
import com.evveto.android.util.PreferenceManagerUtils;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A13: launch, sign-up, sign-in, recovery, log-out, deletion, notices, SMS, support, feedback. */
public class SessionJobsTest extends HostedTest {

    /**
     * Message body for the support and feedback tests; the short-text test shows the support
     * screen refuses "Too short", so this text must stay long enough to pass that check.
     */
    private static final String LONG_TEXT = "The app closes whenever I open my messages list.";

    @Test
    public void a1_forcedUpdateAsksBeforeRoutingAndOpensStore() throws Exception {
        // The interceptor is added to the app's own client before the splash starts, so the very
        // first warmup reply is already rewritten.
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Response r = chain.proceed(chain.request());
                // Only URLs containing /warmup/ are altered; every other request gets the real
                // server reply.
                if (!chain.request().urlString().contains("/warmup/")) {
                    return r;
                }
                // A response body can be read only once, so it is read into a string, need_update
                // is flipped from false to true, and a new body with the original content type
                // replaces it. If the server wrote the field with other spacing, replace would
                // change nothing and the test would fail at the dialog wait.
                String body = r.body().string().replace("\"need_update\":false", "\"need_update\":true");
                return r.newBuilder().body(ResponseBody.create(r.body().contentType(), body)).build();
            }
        });
        Activity splash = AppHost.start(AppHost.launcherIntent());

        // Passing null accepts any showing MaterialDialog, here the update prompt.
        MaterialDialog dialog = dialogAfter(null);
        // Nothing may be started within 1000 ms while the prompt is open, proving routing waits
        // for the user's answer.
        assertNull(AppHost.nextStarted(splash, 1000));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must open the store page for the app's package through ACTION_VIEW.
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evveto.android", store.getDataString());
    }

    @Test
    public void a2_signUpInTwoStepsOpensMain() throws Exception {
        // Launching with the launcher intent is expected to land on LoginNormalActivity when no
        // one is logged in.
        Activity login = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);
        login.findViewById(R.id.sign_up).performClick();
        // The intent the login screen recorded is turned into a live activity by AppHost.start.
        Activity reg = AppHost.start(shadowOf(login).getNextStartedActivity());
        assertTrue(reg instanceof RegistrationActivity);
        ((EditText) reg.findViewById(R.id.ED_sign_name)).setText("Maria");
        ((RadioGroup) reg.findViewById(R.id.radio_group)).check(R.id.F);
        ((Spinner) reg.findViewById(R.id.age_spinner)).setSelection(8);
        // The first Next submits the name, gender and age step; the second, below, submits the
        // credentials step.
        AppHost.click(reg, R.id.next);
        // The address is kept so the test can later log in against the server directly with it.
        String email = AppHost.email();
        ((EditText) reg.findViewById(R.id.ED_sign_email)).setText(email);
        ((EditText) reg.findViewById(R.id.ED_sign_pass)).setText("secret1");
        ((EditText) reg.findViewById(R.id.ED_sign_pass_confirm)).setText("secret1");
        AppHost.click(reg, R.id.next);

        // started polls for up to ten seconds, letting the network round trips finish.
        started(reg, MainActivity.class);
        assertEquals(LoginStatus.LOGGED_IN, PreferenceManagerUtils.getLoginStatus(reg));
        assertEquals("Maria", EvvetoApp.getUser().name);
        // Spinner position 8, chosen above, is expected to become age 25.
        assertEquals(25, EvvetoApp.getUser().age);
        // Checks the account on the server itself, bypassing the UI; a "data" member in the reply
        // means the credentials were accepted.
        assertTrue(login("form", email, "secret1").has("data"));
    }

    @Test
    public void a3_signInWithEmailOpensMain() throws Exception {
        String email = AppHost.email();
        // user[0] is compared with the app user's id and user[1] is used as a token elsewhere; the
        // sign-in relies on this account accepting secret1.
        String[] user = AppHost.partner(email, "Test", "f");
        Activity activity = signIn(email, "secret1");

        started(activity, MainActivity.class);
        assertEquals(user[0], EvvetoApp.getUser().id);
        assertEquals(LoginStatus.LOGGED_IN, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a3_selfRemovedAccountIsRestoredFromTheDialog() throws Exception {
        String email = AppHost.email();
        String[] user = AppHost.partner(email, "Test", "f");
        // The account deactivates itself on the server before the app signs in, so the app sees a
        // self-removed user.
        AppHost.http(user[1], "POST", "/user/deactivate", "reason", "break");
        Activity activity = signIn(email, "secret1");

        MaterialDialog dialog = dialogAfter(null);
        // While the restore dialog is up, no screen may have been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getCustomView().findViewById(R.id.action).performClick();
        started(activity, MainActivity.class);
        // The server must log the restore, not just the app moving on.
        AppHost.awaitLog("user " + user[0] + " restored");
    }

    @Test
    public void a3_wrongPasswordShowsServerMessage() throws Exception {
        String email = AppHost.email();
        AppHost.partner(email, "Test", "f");
        Activity activity = signIn(email, "wrong-one");

        // The dialog text must be the server's message verbatim.
        MaterialDialog dialog = dialogAfter(null);
        assertEquals("Wrong e-mail or password", dialog.getContentView().getText().toString());
        // The enter button has to be enabled again so the user can retry, and the stored status
        // stays logged out.
        assertTrue(activity.findViewById(R.id.enter).isEnabled());
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a5_googleStandInFailureShowsErrorAndKeepsButtons() throws Exception {
        // The screen class is looked up by key from LoginActivitiesFabric; the test then expects
        // that screen to have a sign_gl button.
        Class<?> screen = LoginActivitiesFabric.createLoginActivity("signup_cheln");
        Activity login = AppHost.start(new Intent(EvvetoApp.getContext(), screen));
        login.findViewById(R.id.sign_gl).performClick();

        // A failed third-party sign-in must show an error dialog, keep its button visible, hide
        // the progress view and start nothing.
        MaterialDialog dialog = dialogAfter(null);
        assertEquals("Google Sign-In is not available", dialog.getContentView().getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_gl).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void a6_forgotPasswordSendsResetMail() throws Exception {
        String email = AppHost.email();
        String[] user = AppHost.partner(email, "Test", "f");
        Activity login = emailLogin();
        login.findViewById(R.id.recovery).performClick();
        Activity recovery = AppHost.start(shadowOf(login).getNextStartedActivity());
        assertTrue(recovery instanceof RecoveryPasswordActivity);
        ((EditText) recovery.findViewById(R.id.ED_recovery_email)).setText(email);
        // Sending the form is expected to trigger the server's reset mail, which shows up as a log
        // line naming the user id.
        AppHost.click(recovery, R.id.send);

        AppHost.awaitLog("password reset for user " + user[0] + ":");
        // Extra idle time lets the UI apply the reply before the visibility checks.
        AppHost.idle(300);
        // Success swaps the form for the mail placeholder.
        assertEquals(View.VISIBLE, recovery.findViewById(R.id.placeHolder_mail).getVisibility());
        assertEquals(View.GONE, recovery.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void a7_newPasswordFromLinkLogsInWithIt() throws Exception {
        String email = AppHost.email();
        // openResetLink creates the account, requests a reset and opens the deep link from the
        // server log.
        Activity activity = openResetLink(email);
        assertTrue(activity instanceof NewPasswordActivity);
        ((EditText) activity.findViewById(R.id.ED_recovery_pass)).setText("fresh42");
        ((EditText) activity.findViewById(R.id.ED_recovery_confirm_pass)).setText("fresh42");
        AppHost.click(activity, R.id.save);

        started(activity, MainActivity.class);
        assertEquals(LoginStatus.LOGGED_IN, PreferenceManagerUtils.getLoginStatus(activity));
        // The new password must work against the server directly, not only inside the app.
        assertTrue(login("form", email, "fresh42").has("data"));
    }

    @Test
    public void a8_logOutFromSettingsEndsSession() throws Exception {
        AppHost.register(AppHost.email(), "secret1", "Lena");
        // The token is captured before log-out so the test can later prove the server no longer
        // accepts it.
        String token = AppHost.myToken();
        MainActivity main = AppHost.launchMain();
        // Menu position 7 is expected to show SettingsFragment, as asserted below.
        AppHost.openMenu(main, 7);
        Fragment settings = AppHost.shown(main);
        assertTrue(settings instanceof SettingsFragment);
        settings.getView().findViewById(R.id.logOut).performClick();
        // Log-out asks for confirmation; its positive button performs it.
        dialogAfter(null).getActionButton(DialogAction.POSITIVE).performClick();

        started(main, LoginNormalActivity.class);
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(main));
        // Log-out stores an empty string as the token.
        assertEquals("", PreferenceManagerUtils.getToken(main));
        // The server may invalidate the token a little later, so /user is polled with the old
        // token until it answers 401.
        assertTrue(waitFor401("/user", token));
    }

    @Test
    public void a9_deleteAccountFromEditProfile() throws Exception {
        // register returns the numeric user id used in the log check below.
        long id = AppHost.register(AppHost.email(), "secret1", "Olga");
        MainActivity main = AppHost.launchMain();
        main.findViewById(R.id.profileView).performClick();
        // Each navigation step is given idle time for its fragment transaction before the shown
        // fragment is read.
        AppHost.idle(500);
        Fragment profile = AppHost.shown(main);
        assertTrue(profile instanceof MyProfileFragment);
        profile.getView().findViewById(R.id.settings).performClick();
        AppHost.idle(500);
        Fragment edit = AppHost.shown(main);
        assertTrue(edit instanceof EditProfileFragment);
        edit.getView().findViewById(R.id.deleteProfile).performClick();
        MaterialDialog dialog = dialogAfter(null);
        // The reason typed in the dialog must reach the server log verbatim.
        dialog.getInputEditText().setText("moving away");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        started(main, LoginNormalActivity.class);
        AppHost.awaitLog("user " + id + " deactivated, reason: moving away");
    }

    @Test
    public void a10_removedAccountNoticeThenLogout() throws Exception {
        long id = AppHost.register(AppHost.email(), "secret1", "Vera");
        // Deactivation happens before the main screen launches, so main sees the removed account
        // on its first load.
        AppHost.http(AppHost.myToken(), "POST", "/user/deactivate", "reason", "test");
        MainActivity main = AppHost.launchMain();

        // The notice intent is kept because the result is later delivered back to main against it.
        Intent notice = started(main, AccountDeleteActivity.class);
        Activity delete = AppHost.start(notice);
        // The notice text must contain the user's id.
        assertTrue(((TextView) delete.findViewById(R.id.text)).getText().toString().contains(String.valueOf(id)));
        AppHost.click(delete, R.id.accept);
        assertTrue(delete.isFinishing());
        // Robolectric does not deliver activity results by itself, so the OK result is handed to
        // main by hand; main must then log out and open the login screen.
        shadowOf(main).receiveResult(notice, Activity.RESULT_OK, null);
        started(main, LoginNormalActivity.class);
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(main));
    }

    @Test
    public void a10_bannedSignInShowsBlockNotice() throws Exception {
        String email = AppHost.email();
        String[] user = AppHost.partner(email, "Test", "f");
        // The ban is built through three complaints, see ban.
        ban(user[0]);
        Activity activity = signIn(email, "secret1");

        started(activity, AccountBlockActivity.class);
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a11_bannedUserUnblocksBySms() throws Exception {
        long id = AppHost.register(AppHost.email(), "secret1", "Nina");
        ban(String.valueOf(id));
        MainActivity main = AppHost.launchMain();
        // A banned user opening main is expected to be sent to SmsActivity.
        Intent sms = started(main, SmsActivity.class);
        Activity activity = AppHost.start(sms);
        // Gives the first SMS step time to appear before its input is used.
        AppHost.idle(1000);
        ((EditText) activity.findViewById(R.id.inputView)).setText("5551234");
        AppHost.click(activity, R.id.sendBtn);
        // The log line after this prefix is expected to hold the phone number, ": " and the code;
        // the next line keeps everything after the first ": ".
        String code = loggedAfter("sms code for user " + id + " to ");
        code = code.substring(code.indexOf(": ") + 2);

        AppHost.idle(300);
        // The code-entry step is found by its fragment tag; a null here means the phone step never
        // advanced.
        Fragment step = ((SmsActivity) activity).getSupportFragmentManager().findFragmentByTag("SmsVerificationCodeFragment");
        assertNotNull(step);
        ((EditText) step.getView().findViewById(R.id.inputView)).setText(code);
        step.getView().findViewById(R.id.sendBtn).performClick();
        // Entering the right code must close the SMS screen and unblock the user on the server.
        AppHost.waitFor(AppHost.finishing(activity));
        AppHost.awaitLog("user " + id + " unblocked by phone");
    }

    @Test
    public void a12_supportRequestFromSmsHelp() throws Exception {
        long id = AppHost.register(AppHost.email(), "secret1", "Ira");
        // The photo, the incoming thread and the single complaint below set up the account so that
        // sending a chat message leads to SmsActivity, as asserted at the next steps.
        AppHost.addPhoto(AppHost.myToken(), 1);
        String[] oleg = AppHost.partner("Oleg");
        // partner with one argument creates the sender; its token at [1] posts a thread to this
        // user.
        AppHost.http(oleg[1], "POST", "/messages/thread", "user_id", String.valueOf(id), "type", "1", "message", "Hi Ira");
        AppHost.http(AppHost.partner("Test")[1], "POST", "/complain", "user_id", String.valueOf(id), "type_id", "1", "place_id", "1");
        MainActivity main = AppHost.launchMain();
        // Menu position 1 is expected to show MessageFragment, where the row with the sender's
        // title is clicked.
        AppHost.openMenu(main, 1);
        AppHost.waitRow(AppHost.waitTop(main, MessageFragment.class).getView(), R.id.title, "Oleg").performClick();
        Fragment chat = AppHost.waitTop(main, ChatFragment.class);
        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("Hello Oleg");
        chat.getView().findViewById(R.id.send).performClick();
        Activity sms = AppHost.start(started(main, SmsActivity.class));
        // The SMS screen must be opened for profile validation, read from the "type" extra.
        assertEquals(SmsVerifyType.VALIDATE_PROFILE, sms.getIntent().getSerializableExtra("type"));
        AppHost.click(sms, R.id.helpBtn);
        Activity support = AppHost.start(shadowOf(sms).getNextStartedActivity());
        assertTrue(support instanceof SupportActivity);
        ((EditText) support.findViewById(R.id.inputView)).setText(LONG_TEXT);
        AppHost.click(support, R.id.accept);

        // After a successful send the support screen finishes and a toast with the fastSendMessage
        // string is shown.
        AppHost.waitFor(AppHost.finishing(support));
        assertEquals(support.getString(R.string.fastSendMessage), ShadowToast.getTextOfLatestToast());
        // The server logs the note as JSON; from the SMS help path the topic is expected to be
        // "7".
        String note = loggedAfter("note {\"user_id\":" + id + ",\"path\":\"/support\"");
        assertTrue(note.contains("\"message\":\"" + LONG_TEXT + "\"") && note.contains("\"topic\":\"7\""));
    }

    @Test
    public void a12_shortSupportTextIsRefusedLocally() throws Exception {
        AppHost.register(AppHost.email(), "secret1", "Ira");
        Activity support = AppHost.start(new Intent(EvvetoApp.getContext(), SupportActivity.class));
        ((EditText) support.findViewById(R.id.inputView)).setText("Too short");
        AppHost.click(support, R.id.accept);

        // Short text must be refused in place: an error on the field, the button still enabled and
        // the screen still open.
        assertNotNull(((EditText) support.findViewById(R.id.inputView)).getError());
        assertTrue(support.findViewById(R.id.accept).isEnabled());
        assertFalse(support.isFinishing());
    }

    @Test
    public void a13_feedbackFromSettingsIsSentAndThanked() throws Exception {
        long id = AppHost.register(AppHost.email(), "secret1", "Dina");
        MainActivity main = AppHost.launchMain();
        // Opens settings as in the log-out test, then the comment entry leads to FeedbackFragment.
        AppHost.openMenu(main, 7);
        AppHost.shown(main).getView().findViewById(R.id.viewComment).performClick();
        AppHost.idle(500);
        Fragment feedback = AppHost.shown(main);
        assertTrue(feedback instanceof FeedbackFragment);
        ((Spinner) feedback.getView().findViewById(R.id.spinner)).setSelection(2);
        ((EditText) feedback.getView().findViewById(R.id.inputView)).setText(LONG_TEXT);
        feedback.getView().findViewById(R.id.sendBtn).performClick();

        // Sending is expected to show a thank-you dialog.
        assertNotNull(dialogAfter(null));
        String note = loggedAfter("note {\"user_id\":" + id + ",\"path\":\"/support\"");
        assertTrue(note.contains("\"message\":\"" + LONG_TEXT + "\"") && note.contains("\"topic\":\"2\""));
        AppHost.idle(500);
        // After sending, the app goes back to settings.
        assertTrue(AppHost.shown(main) instanceof SettingsFragment);
    }

    // ---- helpers ----

    private static JsonObject login(String type, String email, String pwd) throws IOException {
        // Posts straight to /auth with no token and a fixed device id, returning the parsed JSON
        // reply.
        return AppHost.http(null, "POST", "/auth", "type", type, "email", email, "pwd", pwd, "device_id", "d");
    }

    /** Three fresh users report the user, which makes the server ban him. */
    private static void ban(String userId) throws IOException {
        // Each pass creates a new reporter through partner and complains with its token, giving
        // three distinct complaints.
        for (int i = 0; i < 3; i++) {
            AppHost.http(AppHost.partner("Test")[1], "POST", "/complain", "user_id", userId, "type_id", "1", "place_id", "1");
        }
    }

    /**
     * Polls for at most five seconds, returning true on the first 401 and false if it never comes.
     */
    private static boolean waitFor401(String path, String token) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The token goes in the query string of a request built from the server's URL.
            Request request = new Request.Builder().url(AppHost.server().url() + path + "?token=" + token).build();
            // A fresh OkHttpClient is used, so interceptors added to the app's client by other
            // tests cannot affect this check.
            if (new OkHttpClient().newCall(request).execute().code() == 401) {
                return true;
            }
            AppHost.idle(100);
        }
        return false;
    }

    /** The login screen of a logged-out launch, then its sign-in button: LoginEmailActivity. */
    private static Activity emailLogin() throws Exception {
        // Starts from a logged-out launch and opens the e-mail sign-in screen from the login
        // screen's sign_in button.
        Activity login = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);
        login.findViewById(R.id.sign_in).performClick();
        Activity email = AppHost.start(shadowOf(login).getNextStartedActivity());
        assertTrue(email instanceof LoginEmailActivity);
        return email;
    }

    /**
     * Fills the e-mail sign-in form and clicks enter without waiting; callers poll for the
     * outcome.
     */
    private static Activity signIn(String email, String pwd) throws Exception {
        Activity activity = emailLogin();
        ((EditText) activity.findViewById(R.id.ED_sign_email)).setText(email);
        ((EditText) activity.findViewById(R.id.ED_sign_pass)).setText(pwd);
        AppHost.click(activity, R.id.enter);
        return activity;
    }

    /** Lets the app run until the activity starts the wanted screen; the intent, or an assertion error. */
    private static Intent started(Activity from, Class<? extends Activity> wanted) throws InterruptedException {
        // Polls for ten seconds, each nextStarted call waiting up to 200 ms. Intents for other
        // components, or without a component, are passed over, so if a screen first starts X and
        // then the wanted one, the wanted intent is still found.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent next = AppHost.nextStarted(from, 200);
            if (next != null && next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(wanted.getSimpleName() + " not started");
    }

    /**
     * previous lets a caller ignore a dialog it has already handled; every caller here passes
     * null, so any showing MaterialDialog counts. The latest dialog is checked every 50 ms for ten
     * seconds.
     */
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

    /** Waits for a server log line holding the given text and returns what follows it. */
    /** Registers a user with this e-mail address, asks for a password reset and opens the link the server sent. */
    private static Activity openResetLink(String email) throws Exception {
        // The account is created with the given address so the reset request below has a user to
        // match.
        String[] user = AppHost.partner(email, "Test", "f");
        AppHost.http(null, "POST", "/auth/changepass", "email", email);
        // The reset token is read from the server log line that follows this prefix.
        String token = loggedAfter("password reset for user " + user[0] + ": changepass?token=");
        // The deep link is aimed at the launcher component, so it goes through the app's entry
        // screen, which must route it to NewPasswordActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evveto://changepass?token=" + token))
                .setComponent(AppHost.launcherIntent().getComponent());
        return AppHost.launch(link, NewPasswordActivity.class, null);
    }

    /**
     * Returns the rest of the first awaited log line after part; for example part "code: " in the
     * line "sms code: 42" yields "42".
     */
    private static String loggedAfter(String part) throws Exception {
        String line = AppHost.awaitLog(part);
        return line.substring(line.indexOf(part) + part.length());
    }

    @Test
    public void a3_serverErrorPageOnSignInKeepsTheForm() throws Exception {
        String email = AppHost.email();
        AppHost.partner(email, "Test", "f");
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Response r = chain.proceed(chain.request());
                // The exact path match leaves other paths such as /auth/changepass untouched; only
                // the sign-in call gets a 502 HTML page instead of JSON.
                if (!chain.request().httpUrl().encodedPath().equals("/auth")) {
                    return r;
                }
                return r.newBuilder().code(502).message("Bad Gateway")
                        .body(ResponseBody.create(MediaType.parse("text/html"), "<html><body>Bad Gateway</body></html>")).build();
            }
        });
        final Activity activity = signIn(email, "secret1");

        // The enter button being enabled again shows the failed request has been handled.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.enter).isEnabled();
            }
        });
        // No screen may start, and the status must stay logged out.
        assertNull(AppHost.nextStarted(activity, 500));
        assertEquals(LoginStatus.LOGGED_OUT, PreferenceManagerUtils.getLoginStatus(activity));
    }

    @Test
    public void a7_failedProfileLoadAfterNewPasswordLetsTheUserRetry() throws Exception {
        String email = AppHost.email();
        final Activity activity = openResetLink(email);
        // The interceptor is added after the link is opened, so only the steps after saving are
        // affected.
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                // Only /user fails, with an IOException, so the password change itself still
                // reaches the server, as the final assertion confirms.
                if (chain.request().httpUrl().encodedPath().equals("/user")) {
                    throw new IOException("network is unreachable");
                }
                return chain.proceed(chain.request());
            }
        });
        ((EditText) activity.findViewById(R.id.ED_recovery_pass)).setText("fresh42");
        ((EditText) activity.findViewById(R.id.ED_recovery_confirm_pass)).setText("fresh42");
        AppHost.click(activity, R.id.save);

        // Waits until the save button is enabled again, meaning the failure has been handled and
        // the user can retry.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.save).isEnabled();
            }
        });
        // The button label must be back to the saveButton string.
        assertEquals(activity.getString(R.string.saveButton), ((TextView) activity.findViewById(R.id.save)).getText().toString());
        assertTrue(login("form", email, "fresh42").has("data"));
    }

    @Test
    public void a2_signUpGoesOnAfterTheScreenTurns() throws Exception {
        Activity login = AppHost.launch(AppHost.launcherIntent(), LoginNormalActivity.class, null);
        login.findViewById(R.id.sign_up).performClick();
        // recreate destroys the activity and builds a new instance, as a screen turn would; the
        // form is then filled on the new instance.
        ActivityController<RegistrationActivity> turned = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().recreate();
        RegistrationActivity reg = turned.get();
        ((EditText) reg.findViewById(R.id.ED_sign_name)).setText("Rita");
        ((RadioGroup) reg.findViewById(R.id.radio_group)).check(R.id.F);
        ((Spinner) reg.findViewById(R.id.age_spinner)).setSelection(8);
        AppHost.click(reg, R.id.next);
        ((EditText) reg.findViewById(R.id.ED_sign_email)).setText(AppHost.email());
        ((EditText) reg.findViewById(R.id.ED_sign_pass)).setText("secret1");
        ((EditText) reg.findViewById(R.id.ED_sign_pass_confirm)).setText("secret1");
        AppHost.click(reg, R.id.next);

        started(reg, MainActivity.class);
        assertEquals("Rita", EvvetoApp.getUser().name);
        // Drives the recreated activity through the rest of its lifecycle after the test.
        turned.pause().stop().destroy();
    }
}
