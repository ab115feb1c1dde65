/*
 * Robolectric tests drive the app against the hosted test server for in-app billing and plans,
 * premium promos, ads, the visitors list, the virtual pet and the referred-friend invite. Each
 * test first registers the app's user with me and sets up server state through AppHost.http. It
 * then launches an activity, clicks views, waits through AppHost and checks both the screen and
 * the server's state read back over HTTP. record installs an OkHttp interceptor on the app's
 * client, so a test can inspect the requests the app sent. runPurchaseJob performs the payments
 * job by reflection, and openPlans needs that job to have loaded the inventory before the plans
 * dialog can be opened.
 */
package com.evveto.android;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Monetisation (E1-E5), the virtual pet (F1-F5) and the referred-friend invite (G1). */
public class MonetisationPetInviteJobsTest extends HostedTest {

    @Test
    public void e1_buyingASubscriptionIsRefusedByUnpaidBillingAndGrantsNoVip() throws Exception {
        // One subscription product is registered with the billing service before launch, so the
        // inventory the payments job loads holds one plan and the plans group is expected to have
        // exactly one child.
        InAppBillingService.listProductForTest("subs", "vip_month", "{\"productId\":\"vip_month\",\"type\":\"subs\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"title\":\"VIP\"}");
        me("Eve");
        // Recording starts before launch, so requests sent during start-up are captured as well.
        List<String> sent = record();
        final MainActivity main = AppHost.launchMain();
        openPlans(main);
        PremiumDialog dialog = (PremiumDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        ViewGroup plans = (ViewGroup) dialog.getView().findViewById(R.id.group);
        assertEquals(1, plans.getChildCount());
        // Tapping the only plan's action starts the purchase flow, and idle gives it time to reach
        // its outcome.
        plans.getChildAt(0).findViewById(R.id.action).performClick();
        AppHost.idle(500);

        // The recorded traffic must include a request carrying step=7 and no transactions request,
        // the stored VIP-until value must stay 0 and the server profile must not be VIP.
        assertTrue(sent.toString().contains("step=7"));
        assertFalse(sent.toString().contains("/payment/android/transactions"));
        assertEquals(0, PreferenceManagerUtils.getVipTo(main));
        assertFalse(AppHost.myProfile().isVip());
    }

    @Test
    public void e2_startRevalidatesWithoutAPurchaseWhoseSignatureFails() throws Exception {
        // A paid subscription is set up with its purchase JSON and a signature string; per the
        // test name this signature fails its check.
        InAppBillingService.markPaidForTest("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"vip_month\","
                + "\"purchaseToken\":\"t1\",\"purchaseState\":0}", "Zm9yZ2Vk");
        me("Vera");
        final List<String> sent = record();
        AppHost.launchMain();
        // The payments job runs only when the test invokes it here, and waitFor then polls the
        // recorded list until a validation request shows up.
        runPurchaseJob();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() { return sent.toString().contains("/payment/android/validation"); }
        });

        // The loop keeps the last validation request; waitFor has already ensured at least one was
        // recorded.
        String validation = null;
        for (String s : sent) {
            validation = s.contains("/payment/android/validation") ? s : validation;
        }
        // The request text is passed as the assertion message, so a failure prints what was sent;
        // the request must carry no data= field.
        assertFalse(validation, validation.contains("data="));
        assertFalse(EvvetoApp.getInventory().hasPurchase("vip_month"));
        assertFalse(AppHost.myProfile().isVip());
    }

    @Test
    public void e3_aFilterRefusalOpensThePremiumPromoAndItsButtonThePlans() throws Exception {
        // partner returns an array used with index 0 as the partner's user id and index 1 as that
        // partner's token.
        String[] picky = AppHost.partner(AppHost.email(), "Zed", "m");
        // The partner sets a gender filter of "m", so a message from the app's user (registered by
        // me as female) is refused.
        AppHost.http(picky[1], "POST", "/user/filters", "gender", "m");
        me("Fay");
        MainActivity main = AppHost.launchMain();

        // Reply receives the asynchronous Retrofit callback, and its get rethrows the
        // RetrofitError, which is caught so its HTTP status can be checked.
        AppHost.Reply<retrofit.client.Response> send = new AppHost.Reply<>();
        EvvetoApp.getApiService().sendMessageChat(picky[0], "Hi", null, null, 1, send);
        retrofit.RetrofitError refused = null;
        try {
            send.get();
        } catch (retrofit.RetrofitError e) {
            refused = e;
        }
        // Status 418 is the refusal the test expects for a filter mismatch.
        assertEquals(418, refused.getResponse().getStatus());
        // idle gives the app time to react to the refusal by showing the promo dialog.
        AppHost.idle(300);

        PremiumPromoDialog promo = (PremiumPromoDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumPromoDialog");
        assertEquals(main.getString(R.string.premium_promo_dialog_title_filter),
                ((TextView) promo.getView().findViewById(R.id.title)).getText().toString());
        promo.getView().findViewById(R.id.button).performClick();
        AppHost.idle(300);
        PremiumDialog plans = (PremiumDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        // The promo's button opens the plans dialog with the filter context in its arguments.
        assertEquals(PremiumDialog.CONTEXT_FILTER, plans.getArguments().getString("context"));
    }

    @Test
    public void e3_pastTheDailyLikeLimitTheDeckOffersThePromoAndSendsNoFurtherLike() throws Exception {
        me("Lea");
        // The day's likes used up over HTTP, until the server refuses one
        try {
            // Likes go to a new partner each time, up to 100; once the server refuses one, http
            // throws IOException and the loop ends.
            for (int i = 0; i < 100; i++) {
                String[] liked = AppHost.partner(AppHost.email(), "Max", "m");
                AppHost.http(AppHost.myToken(), "POST", "/user/like", "user_id", liked[0], "status", "1");
            }
        } catch (IOException refused) {
            // The refusal is recognised by ": 420 " in the exception message.
            assertTrue(refused.getMessage(), refused.getMessage().contains(": 420 "));
        }
        AppHost.partner(AppHost.email(), "Nils", "m");
        // Recording starts only after this setup, so the count below covers only requests the app
        // sends itself.
        List<String> sent = record();
        MainActivity main = AppHost.launchMain();
        RateUserFragment deck = (RateUserFragment) AppHost.waitTop(main, RateUserFragment.class);
        AppHost.waitText(deck.getView(), R.id.name, "Nils");

        // The first like from the deck is refused by the server, and that refusal brings up the
        // promo with the like-timer title.
        AppHost.click(deck.getView().findViewById(R.id.btn_like));
        AppHost.waitFor(AppHost.fragmentTagged(main.getSupportFragmentManager(), "PremiumPromoDialog"));
        PremiumPromoDialog promo = (PremiumPromoDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumPromoDialog");
        assertEquals(main.getString(R.string.premium_promo_dialog_title_like_timer),
                ((TextView) promo.getView().findViewById(R.id.title)).getText().toString());
        AppHost.waitText(deck.getView(), R.id.name, "Max");
        // A second like is pressed after the promo, and the like count below still expects exactly
        // one like request, so this press must not reach the server.
        AppHost.click(deck.getView().findViewById(R.id.btn_like));
        AppHost.idle(500);

        int likes = 0;
        // The synchronized list is copied before iterating, because the interceptor may still add
        // entries from a network thread and iterating it directly would need a lock.
        for (String s : new ArrayList<>(sent)) {
            likes += s.contains("/peoples") && s.contains("action=like") ? 1 : 0;
        }
        assertEquals(1, likes);
    }

    @Test
    public void e4_adsWithNoFillStayHiddenAndTheDeckCarriesOn() throws Exception {
        me("Gia");
        // The app-open flag is set before launch; the test then expects the start ad fragment
        // tagged "ads" to exist.
        PreferenceManagerUtils.HelperOpen.setAppOpen(RuntimeEnvironment.getApplication());
        List<String> sent = record();
        MainActivity main = AppHost.launchMain();
        AppHost.idle(500);

        // With no ad fill, both the banner and the start ad fragment's view must be GONE, no
        // /ad/show request may be sent, and the deck must stay in the frame container with the
        // activity still running.
        MoPubBannerAdView banner = AppHost.find(main.findViewById(R.id.rootView), MoPubBannerAdView.class);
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
        String[] visitor = AppHost.partner(AppHost.email(), "Hal", "m");
        final long myId = me("Ida");
        // The partner fetching the app user's profile records a visit, which gives the visitors
        // list one row.
        AppHost.http(visitor[1], "GET", "/user?user_id=" + myId);
        final MainActivity main = AppHost.launchMain();
        // Start-up shows the pet promo dialog first, and the test waits for it before opening the
        // menu.
        AppHost.waitFor(AppHost.fragmentTagged(main.getSupportFragmentManager(), "PromoPetDialog"));

        // Menu position 3 opens the notifications tab.
        AppHost.openMenu(main, 3);
        AppHost.waitTop(main, NotificationTabFragment.class);
        // A one-element array lets the anonymous Callable store the list it finds, because locals
        // it captures must be final.
        final RecyclerView[] list = new RecyclerView[1];
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // findList searches the whole window on each poll, because the list may be
                // attached after the tab fragment appears.
                list[0] = (RecyclerView) findList(main.getWindow().getDecorView(), VisitorsRecyclerAdapter.class);
                return list[0] != null && list[0].getAdapter().getItemCount() > 0;
            }
        });
        // The visitor first shows as a locked row; after the tap it must be a plain user row, and
        // no rewarded-video dialog may remain.
        assertEquals(VisitorsRecyclerAdapter.TYPE_USER_BLOCK, list[0].getAdapter().getItemViewType(0));
        AppHost.row(list[0], 0).performClick();
        AppHost.idle(500);

        assertEquals(VisitorsRecyclerAdapter.TYPE_USER, list[0].getAdapter().getItemViewType(0));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RewardedVideoDialog"));
    }

    @Test
    public void f1_aNewPetIsChosenNamedAndOpened() throws Exception {
        me("Jo");
        // The splash loads the pet templates into parentSelect asynchronously, so the test waits
        // until tiles exist.
        final Activity splash = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashPetActivity.class));
        final LinearLayout tiles = (LinearLayout) splash.findViewById(R.id.parentSelect);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() { return tiles.getChildCount() > 0; }
        });

        ((ViewGroup) tiles.getChildAt(0)).getChildAt(1).performClick();
        // Tile 0's second child is chosen first; Select then reveals the name field, and Start
        // creates the pet.
        splash.findViewById(R.id.select).performClick();
        ((EditText) splash.findViewById(R.id.editName)).setText("Rex");
        splash.findViewById(R.id.start).performClick();
        // nextStarted waits, with a limit of 10000, for the next activity the splash starts and
        // returns its intent.
        Intent next = AppHost.nextStarted(splash, 10000);

        assertEquals(PetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("isCreated"));
        // The server's pet must have the typed name and the "dog" template for the first tile.
        JsonObject pet = pet();
        assertEquals("Rex", pet.get("name").getAsString());
        assertEquals("dog", pet.get("template").getAsString());
    }

    @Test
    public void f2_feedingTheHungryPetThanksAndFillsIt() throws Exception {
        me("Kim");
        // Pet 1 named Tom is created over HTTP, so PetActivity opens an existing pet whose feed
        // button becomes visible.
        AppHost.http(AppHost.myToken(), "POST", "/pet?method=add", "pet_id", "1", "name", "Tom");
        final PetActivity pet = openPet();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() { return pet.findViewById(R.id.feedPet).getVisibility() == View.VISIBLE; }
        });

        pet.findViewById(R.id.feedPet).performClick();
        // The test polls until the message view shows the "hungry done" text; the server must then
        // report the pet as not hungry.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pet.getString(R.string.pet_message_hungry_done_text)
                        .equals(((TextView) pet.findViewById(R.id.petMessage)).getText().toString());
            }
        });
        assertFalse(pet().get("is_hungry").getAsBoolean());
    }

    @Test
    public void f3_questsStartAndAFinishedOneIsClaimed() throws Exception {
        me("Lou");
        AppHost.http(AppHost.myToken(), "POST", "/pet?method=add", "pet_id", "1", "name", "Tom");
        // Quest 5 is started and interest 101 is added over HTTP, which lets the app claim that
        // quest from the list.
        AppHost.http(AppHost.myToken(), "POST", "/user/quest", "method", "start", "quest_id", "5");
        AppHost.http(AppHost.myToken(), "POST", "/user/interest", "interest_id", "101");
        PetActivity pet = openPet();
        RecyclerView quests = (RecyclerView) fragment(pet, QuestFragment.class).getView().findViewById(R.id.recyclerView);
        // The first two rows must carry the special and daily section titles.
        assertEquals(pet.getString(R.string.pet_task_special_text), ((TextView) AppHost.row(quests, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(pet.getString(R.string.pet_task_daily_text), ((TextView) AppHost.row(quests, 1).findViewById(R.id.title)).getText().toString());

        // The actions on rows 0 and 4 are checked afterwards against server quest entries 0 and 4:
        // the first becomes in_progress and the fifth becomes completed.
        AppHost.row(quests, 0).findViewById(R.id.action).performClick();
        AppHost.row(quests, 4).findViewById(R.id.action).performClick();
        AppHost.idle(500);

        JsonArray list = AppHost.http(AppHost.myToken(), "GET", "/user/quest").getAsJsonObject("data").getAsJsonArray("list");
        assertEquals("in_progress", list.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("completed", list.get(4).getAsJsonObject().get("status").getAsString());
        // Claiming the completed quest gives 10 hearts, and the counter view must show the same
        // "10".
        assertEquals(10, pet().get("hearts").getAsInt());
        assertEquals("10", ((TextView) pet.findViewById(R.id.counter)).getText().toString());
    }

    @Test
    public void f4_anAccessoryIsBoughtWithHeartsAndEquipped() throws Exception {
        me("Max");
        earnTenHearts();
        PetActivity pet = openPet();
        // The pet screen hosts several fragments, and fragment picks the shop among them to read
        // its list.
        RecyclerView shop = (RecyclerView) fragment(pet, ShopFragment.class).getView().findViewById(R.id.recyclerView);

        // The first Buy opens a confirmation dialog, and its positive button buys the item; the
        // second tap on the same row equips the item now owned.
        AppHost.row(shop, 0).findViewById(R.id.buy).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle(500);
        AppHost.row(shop, 0).findViewById(R.id.buy).performClick();
        AppHost.idle(500);

        JsonObject server = pet();
        // Hearts go from 10 to 0, so this accessory costs all 10; template 11 must be owned and
        // equipped, and the row's button must then read the remove text.
        assertEquals(0, server.get("hearts").getAsInt());
        JsonObject cap = server.getAsJsonArray("accessories").get(0).getAsJsonObject();
        assertEquals(11, cap.get("template_id").getAsInt());
        assertTrue(cap.get("equipped").getAsBoolean());
        assertEquals(pet.getString(R.string.pet_remove_text), ((TextView) AppHost.row(shop, 0).findViewById(R.id.buy)).getText().toString());
    }

    @Test
    public void f5_anEarnedRewardIsGrabbed() throws Exception {
        me("Nia");
        earnTenHearts();
        PetActivity pet = openPet();
        // The rewards list uses the id recycler, unlike the quest and shop lists.
        final RecyclerView rewards = (RecyclerView) fragment(pet, RewardsFragment.class).getView().findViewById(R.id.recycler);

        // The second reward is not yet earned, so its button is hidden, while the first reward's
        // button claims it.
        assertEquals(View.GONE, AppHost.row(rewards, 1).findViewById(R.id.button).getVisibility());
        AppHost.row(rewards, 0).findViewById(R.id.button).performClick();
        // The test waits until the first row shows its check mark and hides its button.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws InterruptedException {
                View first = AppHost.row(rewards, 0);
                return first.findViewById(R.id.imageCheck).getVisibility() == View.VISIBLE
                        && first.findViewById(R.id.button).getVisibility() == View.GONE;
            }
        });

        JsonObject reward = AppHost.http(AppHost.myToken(), "GET", "/pet/rewards").getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("completed", reward.get("status").getAsString());
        // Hearts rise from the 10 earned to 30, so grabbing this reward adds 20.
        assertEquals(30, pet().get("hearts").getAsInt());
    }

    @Test
    public void g1_aReferredFriendSeesTheInviterAndAdvancesTheirInviteQuest() throws Exception {
        String[] inviter = AppHost.partner(AppHost.email(), "Ola", "f");
        // The inviter starts quest 6 over HTTP, and the referral advances it.
        AppHost.http(inviter[1], "POST", "/user/quest", "method", "start", "quest_id", "6");
        me("Pia");
        // A User carrying the inviter's id and name and an empty photo is passed with
        // invite_in=true, as extras for MainActivity.
        User person = new User();
        person.id = inviter[0];
        person.name = "Ola";
        person.photo = new Photo("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("user", person).putExtra("invite_in", true);
        MainActivity main = (MainActivity) AppHost.start(intent);

        // MainActivity hands over to InviteFriendActivity, which the test then starts itself from
        // the captured intent.
        Intent next = AppHost.nextStarted(main, 10000);
        assertEquals(InviteFriendActivity.class.getName(), next.getComponent().getClassName());
        Activity invite = AppHost.start(next);
        AppHost.idle(500);
        assertEquals(invite.getString(R.string.branch_invite_in_title_text, "Ola"),
                ((TextView) invite.findViewById(R.id.title)).getText().toString());
        // Entry 5 of the inviter's quest list is read as quest 6, and its step of 1 shows that the
        // referral advanced it.
        JsonObject quest = AppHost.http(inviter[1], "GET", "/user/quest").getAsJsonObject("data").getAsJsonArray("list").get(5).getAsJsonObject();
        assertEquals(1, quest.get("step").getAsInt());
        invite.findViewById(R.id.button).performClick();
        // The button finishes the invite screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        assertTrue(invite.isFinishing());
    }

    // ---- helpers ----

    /** Registers the app's own user (female, 25) and keeps the session, as the app does. */
    private static long me(String name) throws Exception {
        // Every user gets the same password, and the returned long is the new user's id.
        return AppHost.register(AppHost.email(), "secret1", name);
    }

    /** Each request the app sends from now on, as "METHOD url body". */
    private static List<String> record() {
        // The list is synchronized because the interceptor runs on OkHttp's threads while the test
        // reads the list on its own thread.
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        // The interceptor is added to the client that EvvetoApp returns, so only requests made
        // through that client after this call are recorded.
        EvvetoApp.getOkHttpClient().interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request r = chain.request();
                // writeTo copies the request body into a Buffer so it can be read as UTF-8 text; a
                // request without a body is recorded with an empty body.
                Buffer body = new Buffer();
                if (r.body() != null) {
                    r.body().writeTo(body);
                }
                sent.add(r.method() + " " + r.urlString() + " " + body.readUtf8());
                // proceed passes the unchanged request on, so recording never alters what the
                // server receives.
                return chain.proceed(r);
            }
        });
        return sent;
    }

    /** Runs the payments job that MainActivity enqueued, as the platform's job scheduler would, on a worker thread. */
    /** Lets the payments job load the inventory, then opens the plans dialog from the profile's premium screen. */
    private static void openPlans(MainActivity main) throws Exception {
        // The plans dialog reads the inventory, so the job runs first and the test polls until
        // EvvetoApp has an inventory.
        runPurchaseJob();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() { return EvvetoApp.getInventory() != null; }
        });
        // PremiumFragment is pushed directly with the "evveto_profile" source, and its button3
        // then opens the plans dialog.
        main.onChangeFragmentStack(PremiumFragment.newInstance("evveto_profile"));
        AppHost.idle(300);
        main.findViewById(R.id.button3).performClick();
        AppHost.idle(300);
    }

    /**
     * The assertion requires that MainActivity has already scheduled the job under
     * PurchaseDataService.JOB_ID. The service is then built through Robolectric, and its
     * onHandleWork is called on a new thread, as the job scheduler would run it. join waits at
     * most 10000 ms; if the work takes longer, the test carries on while it is still running.
     */
    private static void runPurchaseJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(PurchaseDataService.JOB_ID));
        final PurchaseDataService service = Robolectric.buildService(PurchaseDataService.class).create().get();
        // getDeclaredMethod finds onHandleWork only because PurchaseDataService declares it
        // itself, and setAccessible allows the call although the method is not public.
        final Method work = PurchaseDataService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread job = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.invoke(service, new Intent());
                } catch (ReflectiveOperationException e) {
                    // Checked reflection failures are rethrown as unchecked exceptions, which end
                    // the worker thread rather than the test.
                    throw new RuntimeException(e);
                }
            }
        });
        job.start();
        job.join(10000);
    }

    /** The pet screen, opened as the app opens it: SplashPetActivity hands over to PetActivity. */
    private static PetActivity openPet() throws Exception {
        // The splash runs first, and the PetActivity intent it starts is then started by the test;
        // idle lets the pet's data and fragments load.
        Activity splash = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashPetActivity.class));
        PetActivity pet = (PetActivity) AppHost.start(AppHost.nextStarted(splash, 10000));
        AppHost.idle(1500);
        return pet;
    }

    /** Completes the interest quest over HTTP, which gives the pet 10 hearts and opens the first reward. */
    private static void earnTenHearts() throws IOException {
        // Pet 1 is added, quest 5 is started, interest 101 meets that quest and quest 5 is
        // completed, all over HTTP and in this order, leaving 10 hearts.
        AppHost.http(AppHost.myToken(), "POST", "/pet?method=add", "pet_id", "1", "name", "Tom");
        AppHost.http(AppHost.myToken(), "POST", "/user/quest", "method", "start", "quest_id", "5");
        AppHost.http(AppHost.myToken(), "POST", "/user/interest", "interest_id", "101");
        AppHost.http(AppHost.myToken(), "POST", "/user/quest", "method", "complete", "quest_id", "5");
    }

    /** The app user's pet as the server has it. */
    private static JsonObject pet() throws IOException {
        // The reply's data.pet object is unwrapped.
        return AppHost.http(AppHost.myToken(), "GET", "/pet").getAsJsonObject("data").getAsJsonObject("pet");
    }

    /**
     * Returns the first support fragment of the given type; null entries fail isInstance and are
     * skipped, and when no fragment matches an AssertionError names the type.
     */
    private static Fragment fragment(PetActivity pet, Class<? extends Fragment> type) {
        for (Fragment f : pet.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A depth-first search returns the first RecyclerView whose adapter is an instance of the
     * given class, or null; a list without an adapter never matches.
     */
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

    @Test
    public void f4_anAccessoryOwnedInTheSecondCategoryIsPutOn() throws Exception {
        // The returned id is used below as the referrer id.
        long id = me("Ora");
        earnTenHearts();
        AppHost.http(AppHost.myToken(), "POST", "/user/quest", "method", "start", "quest_id", "6");
        // A new partner posts a quest event naming this user as referrer, which advances quest 6,
        // so the following complete call can finish it.
        AppHost.http(AppHost.partner("Ugo")[1], "POST", "/user/quest?method=event", "referrer_id", String.valueOf(id));
        AppHost.http(AppHost.myToken(), "POST", "/user/quest", "method", "complete", "quest_id", "6");
        // Accessory 21 is bought over HTTP, so it is already owned when the shop opens.
        AppHost.http(AppHost.myToken(), "POST", "/pet/shop", "accessorize_id", "21");
        PetActivity pet = openPet();
        View shop = fragment(pet, ShopFragment.class).getView();

        ((ViewGroup) shop.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Tab 1 selects the shop's second category, and Buy on its first, already owned row puts
        // the item on without a purchase dialog.
        AppHost.row((RecyclerView) shop.findViewById(R.id.recyclerView), 0).findViewById(R.id.buy).performClick();
        AppHost.idle(500);

        JsonObject glasses = pet().getAsJsonArray("accessories").get(0).getAsJsonObject();
        // The server must list accessory 21 as equipped.
        assertEquals(21, glasses.get("template_id").getAsInt());
        assertTrue(glasses.get("equipped").getAsBoolean());
    }

    /** Plans that MainActivity's payments job posts again while the plans dialog is open are listed once. */
    @Test
    public void e1_plansPostedAgainWhileTheDialogIsOpenAreListedOnce() throws Exception {
        InAppBillingService.listProductForTest("subs", "vip_month", "{\"productId\":\"vip_month\",\"type\":\"subs\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"title\":\"VIP\"}");
        me("Ida");
        final MainActivity main = AppHost.launchMain();
        openPlans(main);

        // Running the job a second time posts the plans again while the dialog is open, and the
        // group must still hold exactly one row.
        runPurchaseJob();
        AppHost.idle(300);
        PremiumDialog dialog = (PremiumDialog) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        assertEquals(1, ((ViewGroup) dialog.getView().findViewById(R.id.group)).getChildCount());
    }
}
