package com.evveto.android;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingService;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.service.PurchaseDataService;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.invite.InviteFriendActivity;
import com.evveto.android.ui.activities.pet.PetActivity;
import com.evveto.android.ui.activities.pet.QuestFragment;
import com.evveto.android.ui.activities.pet.RewardsFragment;
import com.evveto.android.ui.activities.pet.ShopFragment;
import com.evveto.android.ui.activities.pet.SplashPetActivity;
import com.evveto.android.ui.adapters.VisitorsRecyclerAdapter;
import com.evveto.android.ui.dialogs.PremiumDialog;
import com.evveto.android.ui.dialogs.PremiumPromoDialog;
import com.evveto.android.ui.dialogs.RewardedVideoDialog;
import com.evveto.android.ui.fragments.NotificationTabFragment;
import com.evveto.android.ui.fragments.PremiumFragment;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.ui.fragments.ads.AdOnStartNativeFragment;
import com.evveto.android.ui.view.ads.MoPubBannerAdView;
import com.evveto.android.util.PreferenceManagerUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import butterknife.internal.DebouncingOnClickListener;

import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Monetisation (E1-E5), the virtual pet (F1-F5) and the referred-friend invite (G1). */
@RunWith(RobolectricTestRunner.class)
public class MonetisationPetInviteJobsTest {

    private static int users;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    /**
     * The host's part before each test: Android runs the manifest's FacebookInitProvider before the app
     * (Robolectric does not), here with the SDK's background fetches held back, and Branch finds no network,
     * so that nothing leaves this machine; ButterKnife's click debounce is opened again; the billing
     * stand-in forgets what a test set; JobIntentService forgets the job scheduler of an earlier test.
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
        InAppBillingService.resetForTest();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void e1_buyingASubscriptionIsRefusedByUnpaidBillingAndGrantsNoVip() throws Exception {
        InAppBillingService.listProductForTest("subs", "vip_month", "{\"productId\":\"vip_month\",\"type\":\"subs\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"title\":\"VIP\"}");
        me("Eve");
        List<String> sent = record();
        final MainActivity main = main();
        runPurchaseJob();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return EvvetoApp.getInventory() != null; }
        });

        main.onChangeFragmentStack(PremiumFragment.newInstance("evveto_profile"));
        AppHost.idle(300);
        main.findViewById(R.id.button3).performClick();
        AppHost.idle(300);
        PremiumDialog dialog = (PremiumDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        ViewGroup plans = (ViewGroup) dialog.getView().findViewById(R.id.group);
        assertEquals(1, plans.getChildCount());
        plans.getChildAt(0).findViewById(R.id.action).performClick();
        AppHost.idle(500);

        assertTrue(sent.toString().contains("step=7"));
        assertFalse(sent.toString().contains("/payment/android/transactions"));
        assertEquals(0, PreferenceManagerUtils.getVipTo(main));
        assertFalse(ownProfile().isVip());
    }

    @Test
    public void e2_startRevalidatesWithoutAPurchaseWhoseSignatureFails() throws Exception {
        InAppBillingService.markPaidForTest("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"vip_month\","
                + "\"purchaseToken\":\"t1\",\"purchaseState\":0}", "Zm9yZ2Vk");
        me("Vera");
        final List<String> sent = record();
        main();
        runPurchaseJob();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return sent.toString().contains("/payment/android/validation"); }
        });

        String validation = null;
        for (String s : sent) {
            validation = s.contains("/payment/android/validation") ? s : validation;
        }
        assertFalse(validation, validation.contains("data="));
        assertFalse(EvvetoApp.getInventory().hasPurchase("vip_month"));
        assertFalse(ownProfile().isVip());
    }

    @Test
    public void e3_aFilterRefusalOpensThePremiumPromoAndItsButtonThePlans() throws Exception {
        String[] picky = other("Zed", "m");
        http("POST", "/user/filters", picky[1], "gender=m");
        me("Fay");
        MainActivity main = main();

        AppHost.Reply<retrofit.client.Response> send = new AppHost.Reply<>();
        EvvetoApp.getApiService().sendMessageChat(picky[0], "Hi", null, null, 1, send);
        retrofit.RetrofitError refused = null;
        try {
            send.get();
        } catch (retrofit.RetrofitError e) {
            refused = e;
        }
        assertEquals(418, refused.getResponse().getStatus());
        AppHost.idle(300);

        PremiumPromoDialog promo = (PremiumPromoDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumPromoDialog");
        assertEquals(main.getString(R.string.premium_promo_dialog_title_filter),
                ((TextView) promo.getView().findViewById(R.id.title)).getText().toString());
        promo.getView().findViewById(R.id.button).performClick();
        AppHost.idle(300);
        PremiumDialog plans = (PremiumDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        assertEquals(PremiumDialog.CONTEXT_FILTER, plans.getArguments().getString("context"));
    }

    @Test
    public void e4_adsWithNoFillStayHiddenAndTheDeckCarriesOn() throws Exception {
        me("Gia");
        PreferenceManagerUtils.HelperOpen.setAppOpen(RuntimeEnvironment.getApplication());
        List<String> sent = record();
        MainActivity main = main();
        AppHost.idle(500);

        MoPubBannerAdView banner = (MoPubBannerAdView) find(main.findViewById(R.id.rootView), MoPubBannerAdView.class);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isAdLoaded());
        Fragment onStart = main.getSupportFragmentManager().findFragmentByTag("ads");
        assertTrue(onStart instanceof AdOnStartNativeFragment);
        assertEquals(View.GONE, onStart.getView().getVisibility());
        assertFalse(sent.toString().contains("/ad/show"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof RateUserFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void e5_aLockedVisitorOpensAfterTheRewardedVideoOffer() throws Exception {
        String[] visitor = other("Hal", "m");
        final long myId = me("Ida");
        http("GET", "/user?user_id=" + myId, visitor[1], null);
        final MainActivity main = main();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return main.getSupportFragmentManager().findFragmentByTag("PromoPetDialog") != null; }
        });
        // The server's lock of new visitors for this user (the stand-in backend never locks them)
        EvvetoApp.getDataUser().isVisitorsLocked = true;

        main.onChangeFragmentStack(NotificationTabFragment.newInstance(new Bundle(), 0));
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = (RecyclerView) findList(main.getWindow().getDecorView(), VisitorsRecyclerAdapter.class);
                return list[0] != null && list[0].getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(VisitorsRecyclerAdapter.TYPE_USER_BLOCK, list[0].getAdapter().getItemViewType(0));
        row(list[0], 0).performClick();
        AppHost.idle(500);

        assertEquals(VisitorsRecyclerAdapter.TYPE_USER, list[0].getAdapter().getItemViewType(0));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RewardedVideoDialog"));
    }

    @Test
    public void f1_aNewPetIsChosenNamedAndOpened() throws Exception {
        me("Jo");
        final Activity splash = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashPetActivity.class));
        final LinearLayout tiles = (LinearLayout) splash.findViewById(R.id.parentSelect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return tiles.getChildCount() > 0; }
        });

        ((ViewGroup) tiles.getChildAt(0)).getChildAt(1).performClick();
        splash.findViewById(R.id.select).performClick();
        ((EditText) splash.findViewById(R.id.editName)).setText("Rex");
        splash.findViewById(R.id.start).performClick();
        Intent next = AppHost.nextStarted(splash, 10000);

        assertEquals(PetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("isCreated"));
        JsonObject pet = http("GET", "/pet", token(), null).getAsJsonObject("pet");
        assertEquals("Rex", pet.get("name").getAsString());
        assertEquals("dog", pet.get("template").getAsString());
    }

    @Test
    public void f2_feedingTheHungryPetThanksAndFillsIt() throws Exception {
        me("Kim");
        http("POST", "/pet?method=add", token(), "pet_id=1&name=Tom");
        final PetActivity pet = openPet();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return pet.findViewById(R.id.feedPet).getVisibility() == View.VISIBLE; }
        });

        pet.findViewById(R.id.feedPet).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pet.getString(R.string.pet_message_hungry_done_text)
                        .equals(((TextView) pet.findViewById(R.id.petMessage)).getText().toString());
            }
        });
        assertFalse(http("GET", "/pet", token(), null).getAsJsonObject("pet").get("is_hungry").getAsBoolean());
    }

    @Test
    public void f3_questsStartAndAFinishedOneIsClaimed() throws Exception {
        me("Lou");
        http("POST", "/pet?method=add", token(), "pet_id=1&name=Tom");
        http("POST", "/user/quest", token(), "method=start&quest_id=5");
        http("POST", "/user/interest", token(), "interest_id=101");
        PetActivity pet = openPet();
        RecyclerView quests = (RecyclerView) fragment(pet, QuestFragment.class).getView().findViewById(R.id.recyclerView);

        row(quests, 0).findViewById(R.id.action).performClick();
        row(quests, 4).findViewById(R.id.action).performClick();
        AppHost.idle(500);

        JsonArray list = http("GET", "/user/quest", token(), null).getAsJsonArray("list");
        assertEquals("in_progress", list.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("completed", list.get(4).getAsJsonObject().get("status").getAsString());
        assertEquals(10, http("GET", "/pet", token(), null).getAsJsonObject("pet").get("hearts").getAsInt());
        assertEquals("10", ((TextView) pet.findViewById(R.id.counter)).getText().toString());
    }

    @Test
    public void f4_anAccessoryIsBoughtWithHeartsAndEquipped() throws Exception {
        me("Max");
        earnTenHearts();
        PetActivity pet = openPet();
        RecyclerView shop = (RecyclerView) fragment(pet, ShopFragment.class).getView().findViewById(R.id.recyclerView);

        row(shop, 0).findViewById(R.id.buy).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle(500);
        row(shop, 0).findViewById(R.id.buy).performClick();
        AppHost.idle(500);

        JsonObject server = http("GET", "/pet", token(), null).getAsJsonObject("pet");
        assertEquals(0, server.get("hearts").getAsInt());
        JsonObject cap = server.getAsJsonArray("accessories").get(0).getAsJsonObject();
        assertEquals(11, cap.get("template_id").getAsInt());
        assertTrue(cap.get("equipped").getAsBoolean());
        assertEquals(pet.getString(R.string.pet_remove_text), ((TextView) row(shop, 0).findViewById(R.id.buy)).getText().toString());
    }

    @Test
    public void f5_anEarnedRewardIsGrabbed() throws Exception {
        me("Nia");
        earnTenHearts();
        PetActivity pet = openPet();
        RecyclerView rewards = (RecyclerView) fragment(pet, RewardsFragment.class).getView().findViewById(R.id.recycler);

        final View first = row(rewards, 0);
        first.findViewById(R.id.button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return first.findViewById(R.id.imageCheck).getVisibility() == View.VISIBLE; }
        });

        JsonObject reward = http("GET", "/pet/rewards", token(), null).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("completed", reward.get("status").getAsString());
        assertEquals(30, http("GET", "/pet", token(), null).getAsJsonObject("pet").get("hearts").getAsInt());
    }

    @Test
    public void g1_aReferredFriendSeesTheInviterAndAdvancesTheirInviteQuest() throws Exception {
        String[] inviter = other("Ola", "f");
        http("POST", "/user/quest", inviter[1], "method=start&quest_id=6");
        me("Pia");
        User person = new User();
        person.id = inviter[0];
        person.name = "Ola";
        person.photo = new Photo("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("user", person).putExtra("invite_in", true);
        MainActivity main = (MainActivity) AppHost.start(intent);

        Intent next = AppHost.nextStarted(main, 10000);
        assertEquals(InviteFriendActivity.class.getName(), next.getComponent().getClassName());
        Activity invite = AppHost.start(next);
        AppHost.idle(500);
        assertEquals(invite.getString(R.string.branch_invite_in_title_text, "Ola"),
                ((TextView) invite.findViewById(R.id.title)).getText().toString());
        JsonObject quest = http("GET", "/user/quest", inviter[1], null).getAsJsonArray("list").get(5).getAsJsonObject();
        assertEquals(1, quest.get("step").getAsInt());
        invite.findViewById(R.id.button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        assertTrue(invite.isFinishing());
    }

    // ---- helpers ----

    /** Registers the app's own user (female, 25) and keeps the session, as the app does. */
    private static long me(String name) throws Exception {
        return AppHost.register("te" + (++users) + System.nanoTime() + "@example.com", "secret1", name);
    }

    private static String token() {
        return PreferenceManagerUtils.getToken(RuntimeEnvironment.getApplication());
    }

    /** Another user, registered over plain HTTP: {id, token}. */
    private static String[] other(String name, String gender) throws IOException {
        JsonObject data = http("POST", "/auth/registration", null, "type=form&email=te" + (++users) + System.nanoTime()
                + "%40example.com&pwd=secret1&name=" + name + "&gender=" + gender + "&age=30&device_id=d&android_id=d");
        return new String[]{data.get("user_id").getAsString(), data.get("token").getAsString()};
    }

    /** One call to the stand-in backend with a user's token; the reply's "data". */
    private static JsonObject http(String method, String path, String token, String form) throws IOException {
        String url = AppHost.server().url() + path + (token == null ? "" : (path.contains("?") ? "&" : "?") + "token=" + token);
        RequestBody body = form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form);
        Response reply = new OkHttpClient().newCall(new Request.Builder().url(url).method(method, body).build()).execute();
        String text = reply.body().string();
        assertTrue(method + " " + path + ": " + reply.code() + " " + text, reply.isSuccessful());
        JsonElement json = new JsonParser().parse(text);
        return json.isJsonObject() && json.getAsJsonObject().has("data") ? json.getAsJsonObject().getAsJsonObject("data") : null;
    }

    /** Each request the app sends from now on, as "METHOD url body". */
    private static List<String> record() {
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request r = chain.request();
                Buffer body = new Buffer();
                if (r.body() != null) {
                    r.body().writeTo(body);
                }
                sent.add(r.method() + " " + r.urlString() + " " + body.readUtf8());
                return chain.proceed(r);
            }
        });
        return sent;
    }

    private static MainActivity main() throws Exception {
        return (MainActivity) AppHost.launch(AppHost.launcherIntent(), MainActivity.class, null);
    }

    /** Runs the payments job that MainActivity enqueued, as the platform's job scheduler would, on a worker thread. */
    private static void runPurchaseJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(PurchaseDataService.JOB_ID));
        final PurchaseDataService service = Robolectric.buildService(PurchaseDataService.class).create().get();
        final Method work = PurchaseDataService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread job = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.invoke(service, new Intent());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        job.start();
        job.join(10000);
    }

    /** The pet screen, opened as the app opens it: SplashPetActivity hands over to PetActivity. */
    private static PetActivity openPet() throws Exception {
        Activity splash = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashPetActivity.class));
        PetActivity pet = (PetActivity) AppHost.start(AppHost.nextStarted(splash, 10000));
        AppHost.idle(1500);
        return pet;
    }

    /** Completes the interest quest over HTTP, which gives the pet 10 hearts and opens the first reward. */
    private static void earnTenHearts() throws IOException {
        http("POST", "/pet?method=add", token(), "pet_id=1&name=Tom");
        http("POST", "/user/quest", token(), "method=start&quest_id=5");
        http("POST", "/user/interest", token(), "interest_id=101");
        http("POST", "/user/quest", token(), "method=complete&quest_id=5");
    }

    private static Fragment fragment(PetActivity pet, Class<? extends Fragment> type) {
        for (Fragment f : pet.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        AppHost.idle(200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findList(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findList(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.idle(50);
        }
    }

    private static User ownProfile() throws InterruptedException {
        AppHost.Reply<UserResponse> reply = new AppHost.Reply<>();
        EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(RuntimeEnvironment.getApplication()), reply);
        return reply.get().data.user;
    }
}
