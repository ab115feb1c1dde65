/*
 * Drives the app's messaging and social-list screens end to end under Robolectric, against the
 * backend that HostedTest starts before each class. Each test seeds server state through
 * AppHost.http, using the user's token from AppHost.myToken or a partner's pair from
 * AppHost.partner (index 0 is passed as a user id, index 1 as a token). It then launches
 * MainActivity with startMain, taps views, and checks both the screen and the server's JSON. Most
 * tests seed before startMain, so the first loads already see that data. Screen updates arrive
 * asynchronously, so steps poll with AppHost.waitFor, waitRow and waitTop, or idle for fixed
 * times, instead of asserting at once.
 */
package com.evveto.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.ui.activities.MainActivity;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messaging and social lists (jobs C1-C9): threads, chat, filter, live events, contacts, notifications, blacklist, complaints. */
public class MessagingJobsTest extends HostedTest {

    /**
     * The partner opens a thread before launch so the list has a row. The test enters delete mode
     * from the more menu, selects the row, and confirms in the snackbar. It then checks that the
     * thread is gone on the server and from the list.
     */
    @Test
    public void c1_conversationListShowsThreadsAndDeletesSelected() throws Exception {
        String me = startUser();
        String[] boris = AppHost.partner("Boris");
        AppHost.http(boris[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hi from Boris");
        MainActivity main = startMain();
        AppHost.openMenu(main, 1);
        Fragment list = AppHost.waitTop(main, MessageFragment.class);
        View row = AppHost.waitRow(list.getView(), R.id.title, "Boris");
        assertEquals("Hi from Boris", ((TextView) row.findViewById(R.id.text)).getText().toString());

        list.getView().findViewById(R.id.more).performClick();
        // Robolectric does not show a popup menu that can be tapped, so the listener registered on
        // the latest popup is called directly with the delete item.
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        // In delete mode this tap is expected to select the row. The snackbar button looked up
        // next only exists once a row is selected.
        row.performClick();
        // The short idle lets the snackbar appear before its delete button is looked up.
        AppHost.idle(100);
        list.getView().findViewById(R.id.snackbar).findViewById(R.id.delete).performClick();
        AppHost.idle(500);

        // The server is checked first, with the same paging query the list uses, so a row that
        // only lingers in the view cannot pass the check.
        assertFalse(AppHost.http(AppHost.myToken(), "GET", "/messages?offset=0&limit=15&type=1").toString().contains("Boris"));
        assertNull(AppHost.findRow(list.getView(), R.id.title, "Boris"));
    }

    /**
     * Covers the full life of a chat. An incoming message is shown, a typed message goes from
     * delivered to read, a later incoming message appears live, and a picked GIF reaches the
     * server.
     */
    @Test
    public void c2_chatSendsTextAndGifReceivesMessagesAndReadReceipt() throws Exception {
        final String me = startUser();
        final String[] carl = AppHost.partner("Carl");
        AppHost.http(carl[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hello Anna");
        MainActivity main = startMain();
        Fragment chat = openChat(main, "Carl");
        AppHost.waitRow(chat.getView(), R.id.messagesTextView, "Hello Anna");

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("Nice to meet you");
        chat.getView().findViewById(R.id.send).performClick();
        View mine = AppHost.waitRow(chat.getView(), R.id.messagesTextView, "Nice to meet you");
        AppHost.waitText(mine, R.id.messagesDateView, main.getString(R.string.delivered));
        // The read status comes only from this published was_read event, which names the partner
        // and the user. Until it arrives, the row must keep showing delivered.
        AppHost.http(carl[1], "POST", "/node/publish", "type", "was_read", "s", carl[0], "r", me);
        AppHost.waitText(mine, R.id.messagesDateView, main.getString(R.string.read));
        AppHost.http(carl[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "How are you?");
        AppHost.waitRow(chat.getView(), R.id.messagesTextView, "How are you?");

        AppHost.click(chat.getView().findViewById(R.id.attachGif));
        final RecyclerView gifs = (RecyclerView) chat.getView().findViewById(R.id.gifRecycle);
        // The GIF panel fills asynchronously. Tapping getChildAt(0) before any item exists would
        // fail with a null view.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gifs.getChildCount() > 0;
            }
        });
        gifs.getChildAt(0).performClick();
        // Polls the partner's view of the thread until it contains the "t":57 entry. This proves
        // the GIF send reached the server before the final fetch.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return AppHost.http(carl[1], "GET", "/messages/thread?user_id=" + me + "&offset=0&limit=30").toString().contains("\"t\":57");
            }
        });
        // A fresh fetch for the last check that the typed text was also stored, not only shown.
        String thread = AppHost.http(carl[1], "GET", "/messages/thread?user_id=" + me + "&offset=0&limit=30").toString();
        assertTrue(thread.contains("Nice to meet you"));
    }

    /**
     * Ten messages sent through the API as the user, before launch, set up the case where the next
     * send from the chat screen is answered with a captcha instead of being posted.
     */
    @Test
    public void c2_burstOfMessagesAsksForCaptchaAndWrongCodeIsRefused() throws Exception {
        String me = startUser();
        String[] dan = AppHost.partner("Dan");
        AppHost.http(dan[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hey");
        // These go out with the user's own token to the partner's id, so the burst counts against
        // the user, not the partner.
        for (int i = 0; i < 10; i++) {
            AppHost.http(AppHost.myToken(), "POST", "/messages/thread", "user_id", dan[0], "type", "1", "message", "burst " + i);
        }
        MainActivity main = startMain();
        Fragment chat = openChat(main, "Dan");

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("one too many");
        chat.getView().findViewById(R.id.send).performClick();
        // Requires both a MaterialDialog and an editText inside it, so another dialog shown at
        // this point cannot be mistaken for the captcha.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null;
            }
        });
        MaterialDialog captcha = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.editText)).setText("00000x");
        captcha.getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal is detected only through the exact toast text. After it, the held-back
        // message must not have been added to the chat.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong code, try again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(AppHost.findRow(chat.getView(), R.id.messagesTextView, "one too many"));
    }

    /**
     * Turns on the photo-only filter through the filter screen. It checks that the setting is
     * saved on the server and that a partner's message is then refused.
     */
    @Test
    public void c3_messageFilterKeepsOutSendersWithoutPhoto() throws Exception {
        String me = startUser();
        MainActivity main = startMain();
        AppHost.openMenu(main, 1);
        Fragment list = AppHost.waitTop(main, MessageFragment.class);
        list.getView().findViewById(R.id.filter).performClick();
        Fragment filter = AppHost.waitTop(main, FilterMessageFragment.class);
        // Gives the filter screen time to load before its toggle is tapped.
        AppHost.idle(500);

        filter.getView().findViewById(R.id.wasPhoto).performClick();
        filter.getView().findViewById(R.id.confirm).performClick();
        AppHost.waitTop(main, MessageFragment.class);
        // Idles after returning to the list so the save request can finish before the server is
        // queried.
        AppHost.idle(500);

        assertTrue(AppHost.http(AppHost.myToken(), "GET", "/user/filters").toString().contains("\"photo_only\":true"));
        // The partner is created after the filter is saved. Only startUser adds a photo, so this
        // partner has none.
        String[] eric = AppHost.partner("Eric");
        try {
            // The send must fail with an IOException that mentions the filter. The AssertionError
            // below is not an IOException, so if the message is accepted it escapes the catch and
            // fails the test.
            AppHost.http(eric[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hi");
            throw new AssertionError("a sender without photo got through");
        } catch (IOException refused) {
            assertTrue(refused.getMessage().contains("filter"));
        }
    }

    /**
     * An incoming message while the app is open must show a banner with the sender's name and
     * text. The whole avatar must fit inside it, and a tap must open the chat with that sender.
     */
    @Test
    public void c4_incomingMessageShowsPopupThatOpensChat() throws Exception {
        String me = startUser();
        String[] fred = AppHost.partner("Fred");
        MainActivity main = startMain();
        // Waits for the rating screen so the app has settled on its start page before the message
        // is posted.
        AppHost.waitTop(main, RateUserFragment.class);

        AppHost.http(fred[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Are you there?");
        // The banner is expected to be added inside ad_container, which is polled for a popupView.
        final ViewGroup container = (ViewGroup) main.findViewById(R.id.ad_container);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return container.findViewById(R.id.popupView) != null;
            }
        });
        View popup = container.findViewById(R.id.popupView);
        assertEquals("Fred", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("Are you there?", ((TextView) popup.findViewById(R.id.text)).getText().toString());
        // The idle lets the banner finish layout. Without it, the avatar's top and bottom would
        // not yet reflect the final sizes checked below.
        AppHost.idle(200);
        View avatar = popup.findViewById(R.id.avatar);
        assertTrue("the banner shows the whole avatar", avatar.getTop() >= 0 && avatar.getBottom() <= popup.getHeight());
        popup.performClick();
        // The chat is identified by the user_id argument it was opened with, which must be the
        // sender's id.
        assertEquals(fred[0], AppHost.waitTop(main, ChatFragment.class).getArguments().getString("user_id"));
    }

    /** Once the closed app reports it, a partner sees the user offline, also after the poll the app left returns. */
    @Test
    public void c4_closedAppShowsTheUserOfflineToOthers() throws Exception {
        // While the app runs, the partner's thread list must report the user online. After the
        // activities are destroyed, it must report offline.
        String me = startUser();
        final String[] vidar = AppHost.partner("Vidar");
        AppHost.http(vidar[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Hej");
        startMain();
        assertTrue(AppHost.http(vidar[1], "GET", "/messages?offset=0&limit=15&type=1").toString().contains("\"online\":true"));

        // Destroys the activities inside the test. The @After finish from HostedTest then runs
        // again on an app that is already closed.
        AppHost.finish();
        final Callable<Boolean> offline = new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return AppHost.http(vidar[1], "GET", "/messages?offset=0&limit=15&type=1").toString().contains("\"online\":false");
            }
        };
        AppHost.waitFor(offline);
        // A new message after the offline state is reached, plus a one-second idle, lets any late
        // reply from the app's earlier poll arrive. The offline check must still hold after it.
        AppHost.http(vidar[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Still there?");
        AppHost.idle(1000);
        assertTrue(offline.call());
    }

    /**
     * A like while the app is open shows a banner with the like_me text. Tapping it must open the
     * notification tabs on page 1 with the admirer listed.
     */
    @Test
    public void c4_likeShowsPopupThatOpensLikedMeTab() throws Exception {
        String me = startUser();
        String[] olaf = AppHost.partner("Olaf");
        MainActivity main = startMain();
        AppHost.waitTop(main, RateUserFragment.class);

        AppHost.http(olaf[1], "POST", "/user/like", "user_id", me, "status", "1");
        final ViewGroup container = (ViewGroup) main.findViewById(R.id.ad_container);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return container.findViewById(R.id.popupView) != null;
            }
        });
        View popup = container.findViewById(R.id.popupView);
        assertEquals(main.getString(R.string.like_me), ((TextView) popup.findViewById(R.id.text)).getText().toString());
        popup.performClick();
        Fragment tabs = AppHost.waitTop(main, NotificationTabFragment.class);
        // Page 1 of the ViewPager must be current, the page that holds the liked-me list checked
        // next.
        assertEquals(1, ((android.support.v4.view.ViewPager) tabs.getView().findViewById(R.id.viewPager)).getCurrentItem());
        AppHost.waitRow(page(tabs, LikeMeFragment.class), R.id.title, "Olaf");
    }

    /**
     * A contact added through the API must be listed, and tapping it must open the profile whose
     * user_id argument is that partner's id.
     */
    @Test
    public void c5_contactsListOpensProfile() throws Exception {
        startUser();
        String[] gina = AppHost.partner("Gino");
        AppHost.http(AppHost.myToken(), "POST", "/messages/contacts", "id", gina[0]);
        MainActivity main = startMain();
        AppHost.openMenu(main, 2);
        Fragment contacts = AppHost.waitTop(main, ContactFragment.class);

        AppHost.waitRow(contacts.getView(), R.id.title, "Gino").performClick();
        assertEquals(gina[0], AppHost.waitTop(main, UserProfileFragment.class).getArguments().getString("user_id"));
    }

    /**
     * Seeds four partners, one per relation: one visits the profile, one likes the user, one is
     * liked by the user, and one likes and is liked back. Each must appear on the matching tab.
     */
    @Test
    public void c6_notificationTabsListVisitorsLikesAndMutuals() throws Exception {
        String me = startUser();
        String[] visitor = AppHost.partner("Hans");
        AppHost.http(visitor[1], "GET", "/user?user_id=" + me);
        String[] admirer = AppHost.partner("Igor");
        AppHost.http(admirer[1], "POST", "/user/like", "user_id", me, "status", "1");
        String[] liked = AppHost.partner("Jens");
        AppHost.http(AppHost.myToken(), "POST", "/user/like", "user_id", liked[0], "status", "1");
        String[] mutual = AppHost.partner("Kurt");
        AppHost.http(mutual[1], "POST", "/user/like", "user_id", me, "status", "1");
        AppHost.http(AppHost.myToken(), "POST", "/user/like", "user_id", mutual[0], "status", "1");
        MainActivity main = startMain();
        AppHost.openMenu(main, 3);
        Fragment tabs = AppHost.waitTop(main, NotificationTabFragment.class);

        AppHost.waitRow(page(tabs, VisitorsFragment.class), R.id.title, "Hans");
        AppHost.waitRow(page(tabs, LikeMeFragment.class), R.id.title, "Igor");
        AppHost.waitRow(page(tabs, LikeFragment.class), R.id.title, "Jens");
        AppHost.waitRow(page(tabs, MutualFragment.class), R.id.title, "Kurt");
        // The admirer must not appear on the user's own likes tab, so the tabs are split by who
        // liked whom, not merged.
        assertNull(AppHost.findRow(page(tabs, LikeFragment.class), R.id.title, "Igor"));
    }

    /**
     * The blacklist entry is created through the complaint endpoint with add_blacklist=1. The
     * remove button on its row must clear it from both the list and the server.
     */
    @Test
    public void c7_blacklistUnblocksUser() throws Exception {
        startUser();
        String[] lars = AppHost.partner("Lars");
        AppHost.http(AppHost.myToken(), "POST", "/complain?add_blacklist=1", "user_id", lars[0], "place_id", "5");
        MainActivity main = startMain();
        AppHost.openMenu(main, 7);
        AppHost.waitTop(main, SettingsFragment.class).getView().findViewById(R.id.viewBL).performClick();
        Fragment blacklist = AppHost.waitTop(main, BlacklistFragment.class);

        AppHost.waitRow(blacklist.getView(), R.id.text, "Lars").findViewById(R.id.remove).performClick();
        AppHost.idle(500);
        assertNull(AppHost.findRow(blacklist.getView(), R.id.text, "Lars"));
        // The server's total must drop to 0, not just the row disappear.
        assertTrue(AppHost.http(AppHost.myToken(), "GET", "/user/blacklist?offset=0&limit=20").toString().contains("\"total\":0"));
    }

    /**
     * A complaint sent from the chat's menu runs in its own activity over two steps. On success it
     * returns RESULT_OK, and the chat closes back to a list that no longer has the thread.
     */
    @Test
    public void c8_complaintFromChatIsSentAndClosesChat() throws Exception {
        String me = startUser();
        String[] max = AppHost.partner("Max");
        AppHost.http(max[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Buy my stuff");
        MainActivity main = startMain();
        Fragment chat = openChat(main, "Max");

        chat.getView().findViewById(R.id.more).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.complain));
        // Robolectric records the request instead of starting the activity, so the intent is taken
        // from the shadow and started by hand.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity complaint = AppHost.start(request);
        AppHost.idle(300);
        // The card is found by its title, and its views are looked up inside it so a control on
        // another card is not hit.
        View card = AppHost.waitRow(complaint.findViewById(R.id.list), R.id.title, "Fake profile");
        card.findViewById(21).performClick();
        card.findViewById(R.id.send).performClick();
        AppHost.idle(300);
        // The second step is found by its fragment tag, after the idle lets the transaction run.
        View step2 = ((android.support.v7.app.AppCompatActivity) complaint).getSupportFragmentManager()
                .findFragmentByTag("ComplaintStep2Fragment").getView();
        ((EditText) step2.findViewById(R.id.input)).setText("Uses stolen photos");
        step2.findViewById(R.id.send).performClick();
        // Waits until the complaint activity is finishing, which is when its result code and
        // intent are set.
        AppHost.waitFor(AppHost.finishing(complaint));

        assertEquals(Activity.RESULT_OK, shadowOf(complaint).getResultCode());
        // Checks the server logged the complaint with the typed text.
        assertNotNull(AppHost.logLine("complaint", "Uses stolen photos"));
        // Robolectric does not return the result to the caller, so it is handed to MainActivity by
        // hand. That makes the chat close.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(complaint).getResultIntent());
        AppHost.waitTop(main, MessageFragment.class);
        assertFalse(AppHost.http(AppHost.myToken(), "GET", "/messages?offset=0&limit=15&type=1").toString().contains("Max"));
    }

    /** The app's first start opens fast speak with five online men who may get the user's message. */
    @Test
    public void c9_fastSpeakSendsShownQuestionToOnlineUsers() throws Exception {
        // Five partners are created before launch so there are online users for fast speak to
        // reach.
        startUser();
        for (int i = 0; i < 5; i++) {
            AppHost.partner("Nils" + i);
        }
        final MainActivity main = startMain();
        // The dialog is found by its tag once the first start has added it.
        AppHost.waitFor(AppHost.fragmentTagged(main.getSupportFragmentManager(), "FastSpeakDialog"));

        View view = main.getSupportFragmentManager().findFragmentByTag("FastSpeakDialog").getView();
        // The question is read before sending so the server's last_message can be compared against
        // it.
        String question = ((TextView) view.findViewById(R.id.textFastSpeak)).getText().toString();
        view.findViewById(R.id.send).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.fastSendMessage).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String threads = AppHost.http(AppHost.myToken(), "GET", "/messages?offset=0&limit=15&type=1").toString();
        // Both contains checks run over the whole list, so they pass if any thread, not
        // necessarily every one, carries the question and "type":20.
        assertTrue(threads.contains("\"last_message\":\"" + question + "\"") && threads.contains("\"type\":20"));
    }

    // ---- helpers ----

    /** Registers the app's user (female, 25) with a profile photo; returns the user id. */
    private static String startUser() throws Exception {
        // register returns the new id as a long. The id is turned into a String because tests pass
        // it as a form field or query value.
        long id = AppHost.register(AppHost.email(), "secret1", "Anna");
        AppHost.addPhoto(AppHost.myToken(), 1);
        return String.valueOf(id);
    }

    /** Starts the app from the launcher and runs the reference downloads it asks for, as Android would. */
    private static MainActivity startMain() throws Exception {
        MainActivity main = AppHost.launchMain();
        // Services started during launch are not run by Robolectric on their own, so they are run
        // here before any screen is used.
        AppHost.runStartedServices();
        return main;
    }

    /** Opens the conversation list and taps the thread with the named partner. */
    private static Fragment openChat(MainActivity main, String name) throws Exception {
        AppHost.openMenu(main, 1);
        AppHost.waitRow(AppHost.waitTop(main, MessageFragment.class).getView(), R.id.title, name).performClick();
        Fragment chat = AppHost.waitTop(main, ChatFragment.class);
        // The idle gives the chat time to load its history before the caller types or checks rows.
        AppHost.idle(500);
        return chat;
    }

    /**
     * Returns the view of the tab page of the given class. ViewPager creates its pages lazily, so
     * it polls the child fragments until one of that class has a view. A one-element array carries
     * the result out of the anonymous Callable, which cannot assign a local. If several pages
     * match, the last one in the list wins.
     */
    private static View page(final Fragment tabs, final Class<? extends Fragment> type) throws Exception {
        final View[] view = new View[1];
        AppHost.waitFor(new Callable<Boolean>() {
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

    /** A GIF search without a match says so, and a later search that matches takes the notice away again. */
    @Test
    public void c2_gifSearchWithoutMatchSaysSoUntilASearchMatches() throws Exception {
        // With the GIF panel open, the send button runs a search on the input text. A search
        // without results must show a notice, and a later matching search must hide it.
        String me = startUser();
        String[] gina = AppHost.partner("Gina");
        AppHost.http(gina[1], "POST", "/messages/thread", "user_id", me, "type", "1", "message", "Send a gif");
        Fragment chat = openChat(startMain(), "Gina");
        AppHost.click(chat.getView().findViewById(R.id.attachGif));
        final RecyclerView gifs = (RecyclerView) chat.getView().findViewById(R.id.gifRecycle);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gifs.getChildCount() > 0;
            }
        });

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("zzzz");
        AppHost.click(chat.getView().findViewById(R.id.send));
        final ViewGroup frame = (ViewGroup) chat.getView().findViewById(R.id.gifFrame);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The frame must have exactly two children, with the second, the notice, visible.
                // Its text is checked next.
                return frame.getChildCount() == 2 && frame.getChildAt(1).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No GIFs!", ((TextView) frame.getChildAt(1)).getText().toString());

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("love");
        AppHost.click(chat.getView().findViewById(R.id.send));
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A search for love is expected to give exactly two results, with the notice set
                // to GONE again.
                return gifs.getAdapter().getItemCount() == 2 && frame.getChildAt(1).getVisibility() == View.GONE;
            }
        });
    }

    /** The first message of a new chat shows "read" once the partner reads it. */
    @Test
    public void c2_firstMessageOfNewChatShowsRead() throws Exception {
        // Unlike the read-receipt check in the earlier chat test, this chat starts empty. It is
        // opened from a contact's profile, so the first message is also the one that creates the
        // thread.
        String me = startUser();
        String[] olle = AppHost.partner("Olle");
        AppHost.http(AppHost.myToken(), "POST", "/messages/contacts", "id", olle[0]);
        MainActivity main = startMain();
        AppHost.openMenu(main, 2);
        AppHost.waitRow(AppHost.waitTop(main, ContactFragment.class).getView(), R.id.title, "Olle").performClick();
        Fragment profile = AppHost.waitTop(main, UserProfileFragment.class);
        // The idle lets the profile load before its sendMessage button is tapped.
        AppHost.idle(500);
        AppHost.click(profile.getView().findViewById(R.id.sendMessage));
        Fragment chat = AppHost.waitTop(main, ChatFragment.class);
        AppHost.idle(500);

        ((EditText) chat.getView().findViewById(R.id.inputText)).setText("Hi Olle");
        chat.getView().findViewById(R.id.send).performClick();
        View mine = AppHost.waitRow(chat.getView(), R.id.messagesTextView, "Hi Olle");
        AppHost.waitText(mine, R.id.messagesDateView, main.getString(R.string.delivered));
        AppHost.http(olle[1], "POST", "/node/publish", "type", "was_read", "s", olle[0], "r", me);
        AppHost.waitText(mine, R.id.messagesDateView, main.getString(R.string.read));
    }

    /**
     * The blacklist first loads empty. An entry added on the server afterwards must show up after
     * a refresh, so the empty first state must not block later rows.
     */
    @Test
    public void c7_blacklistShowsUserBlockedAfterEmptyLoad() throws Exception {
        startUser();
        String[] lars = AppHost.partner("Lars");
        MainActivity main = startMain();
        AppHost.openMenu(main, 7);
        AppHost.waitTop(main, SettingsFragment.class).getView().findViewById(R.id.viewBL).performClick();
        final BlacklistFragment blacklist = (BlacklistFragment) AppHost.waitTop(main, BlacklistFragment.class);
        // The progress bar going to GONE marks the end of the first, empty load. Adding the entry
        // before that could let the first load already include it.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return blacklist.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });

        AppHost.http(AppHost.myToken(), "POST", "/complain?add_blacklist=1", "user_id", lars[0], "place_id", "5");
        // onRefresh is called directly, as a pull-to-refresh gesture would, to load the list
        // again.
        blacklist.onRefresh();
        AppHost.waitRow(blacklist.getView(), R.id.text, "Lars");
    }
}
