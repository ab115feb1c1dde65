/*
 * Shows the user's conversation list, loaded page by page for one of four tab filters, with ad
 * items mixed in for users who are not VIP. Server pages come in through updateData and go to
 * updateUI, updateFailedUI or updateEmptyUI. Otto bus subscribers for socket and chat events patch
 * the same messages list in place and then notify the adapter. When ads show, the code treats
 * index 0 as the ad header slot and moves new or updated chats to index 1. Delete mode with a
 * bottom bar, a premium promo button, a filter tutorial and scroll-driven banner events complete
 * the screen.
 */
package com.evveto.android.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.Crashlytics;
import com.evveto.android.ui.adapters.ChatRecyclerAdapter;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.message.Message;
import com.evveto.android.api.model.message.MessageResponse;
import com.evveto.android.event.AdsEvent;
import com.evveto.android.event.ChatEvent;
import com.evveto.android.event.SocketEvent;
import com.evveto.android.listeners.IFragmentCycleListener;
import com.evveto.android.listeners.ILoadAdListener;
import com.evveto.android.listeners.IMessageOnItemListener;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.model.AdMessage;
import com.evveto.android.ui.adapters.MessageRecyclerAdapter;
import com.evveto.android.ui.dialogs.PromoPremiumMessageDialog;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.ui.view.tutorial.OnAnchorViewTouchListener;
import com.evveto.android.ui.view.tutorial.TutorialView;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.VoluumTrackingUtils;
import com.evveto.android.util.counter.StepType;
import com.evveto.android.util.counter.UserEventCounterUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

import retrofit.RetrofitError;

public class MessageFragment extends AbstractBaseResponse<MessageResponse> implements IMessageOnItemListener, IFragmentCycleListener {
    @SuppressWarnings("unused")
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @SuppressWarnings("unused")
    @BindView(R.id.spinner_nav)
    protected Spinner spinner_nav;
    @SuppressWarnings("unused")
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @SuppressWarnings("unused")
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @SuppressWarnings("unused")
    @BindView(R.id.promo)
    protected ImageButton promo;
    @SuppressWarnings("unused")
    @BindView(R.id.frameView)
    protected FrameLayout frameView;
    @SuppressWarnings("unused")
    @BindView(R.id.snackbar)
    protected View snackbar;
    @SuppressWarnings("unused")
    @BindView(R.id.rootView)
    protected RelativeLayout rootView;
    /**
     * Tab filter codes sent to getMessages. They equal the spinner position plus one, so position
     * 0 (messages) gives 1 and position 3 (contact) gives 4; getDescription maps them back to
     * empty-state titles.
     */
    private final int TYPE_TABS_ALL = 1;
    private final int TYPE_TABS_DIALOGS = 2;
    private final int TYPE_TABS_UNREAD = 3;
    private final int TYPE_TABS_FAV = 4;
    /**
     * Holds the current empty or error overlay so that hideEmptyScreen can remove it before a
     * reload.
     */
    private ViewResponseControl viewControl;
    private LinearLayoutManager linearLayoutManager;
    private MessageRecyclerAdapter adapter;
    /**
     * Mixed list of Message rows and ad items, handed to the adapter at construction. Each
     * mutation in this class is followed by an adapter notification for the same index or range.
     */
    private ArrayList<Object> messages;
    /**
     * Toggled only by deleteMode. While true, the bottom bar is shown and the adapter collects
     * selected ids.
     */
    boolean isDeleteMode;
    /**
     * Runs the delayed reset of the typing indicator in wasTyping.
     */
    private WeakHandler weakHandler;
    /**
     * Active tab filter code, starting at TYPE_TABS_ALL. The spinner listener compares against it
     * to skip reloading the tab that is already shown.
     */
    private int type = TYPE_TABS_ALL;
    private TutorialView tutorialView;

    public static MessageFragment newInstance(@Nullable Bundle bundle) {
        MessageFragment instance = new MessageFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration changes, so messages, adapter and
        // type survive rotation and this method runs only once per instance.
        setRetainInstance(true);
        messages = new ArrayList<>();
        weakHandler = new WeakHandler();
        adapter = new MessageRecyclerAdapter(getActivity(), messages);
        adapter.setListener(this);
        // When the adapter reports that an ad has loaded, the visible rows are checked again so
        // that the banner event matches what is on screen.
        adapter.setLoadAdListener(new ILoadAdListener() {
            @Override
            public void onAdLoaded() {
                checkAdsOnDisplay();
            }
        });
        EvvetoApp.openDialogCount++;
        // Counts an ad impression only for users who are not VIP, the same test isShowAds uses
        // everywhere else.
        if (isShowAds()) {
            VoluumTrackingUtils.trackImpr("messages_app_of_the_day");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        // The fragment itself is the refresh listener, so a pull-to-refresh goes through the base
        // class refresh path.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);
        UserEventCounterUtil.getInstance().trackStep(this, StepType.SHOW);
        return view;
    }

    private void addTutorialView(final View view) {
        // Posting defers building the overlay until the anchor view is attached and laid out, so
        // the tutorial can position itself against it.
        view.post(new Runnable() {
            @Override
            public void run() {
                tutorialView = new TutorialView.Builder(getContext(), (FrameLayout) getActivity().findViewById(R.id.ad_container))
                        .setAnchorView(view)
                        .withAnimation(true)
                        .setAnimationDuration(300)
                        .setTitleText(R.string.tutorial_message_title)
                        .setDescriptionText(R.string.tutorial_message_text)
                        .setButtonText(R.string.tutorial_message_action)
                        .setAnchorViewTouchedListener(new OnAnchorViewTouchListener() {
                            @Override
                            public void onAnchorViewTouched() {
                                // Touching the anchor clears the preference flag, so the check in
                                // onViewCreated stops creating the tutorial on later visits.
                                PreferenceManagerUtils.TutorialHelper.setShowMessageFilterTutorial(getContext(), false);
                            }
                        })
                        .build();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both scroll listeners share this layout manager to read visible positions: one loads
        // further pages and one drives banner visibility.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(linearLayoutManager));
        recyclerView.addOnScrollListener(new AdsHandleScrollListener(linearLayoutManager));
        recyclerView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
        // The order of these four labels must match the tab codes, because the listener below uses
        // position + 1 as the filter type.
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_title, new String[]{
                getString(R.string.messages),
                getString(R.string.dialogues),
                getString(R.string.unread),
                getString(R.string.contact)
        });
        spinnerAdapter.setDropDownViewResource(android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item);
        spinner_nav.setAdapter(spinnerAdapter);
        spinner_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners usually report the initial selection at position 0. Because type
                // already starts at 1, this guard stops that first callback from clearing and
                // reloading the list.
                if (type != position + 1) {
                    type = position + 1;
                    // A tab switch empties the list, reattaches the adapter, shows the spinner,
                    // drops any empty-state overlay and then requests the first page for the new
                    // type.
                    messages.clear();
                    recyclerView.setAdapter(MessageFragment.this.adapter);
                    progressBar.setVisibility(View.VISIBLE);
                    hideEmptyScreen();
                    refreshData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (EvvetoApp.getUser_2().isAllowedFiltersMessage) {
            view.findViewById(R.id.filter).setVisibility(View.VISIBLE);
            // The filter tutorial appears only when the preference flag is still set and
            // getUserDayLifetime returns more than 1.
            if (PreferenceManagerUtils.TutorialHelper.isShowMessageFilterTutorial(getContext()) && Utils.getUserDayLifetime() > 1) {
                addTutorialView(view.findViewById(R.id.filter));
            }
        }
    }

    private void createPromo() {
        // Only users who are not VIP see the promo. It grows and fades in from zero over 300 ms
        // after a 500 ms delay, with all three properties animated together.
        if (!EvvetoApp.getUser_2().isVip()) {
            promo.setVisibility(View.VISIBLE);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(promo, View.SCALE_X, 0f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(promo, View.SCALE_Y, 0f, 1f);
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(promo, View.ALPHA, 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY, animatorA);
            animatorSet.setDuration(300);
            animatorSet.setStartDelay(500);
            animatorSet.start();
        }
    }

    private void hidePromo() {
        // The null check lets this run when no view is bound.
        if (promo != null) promo.setVisibility(View.GONE);
    }

    @OnClick(R.id.filter)
    @SuppressWarnings("unused")
    void filter() {
        getFragmentManagerHelper().onChangeFragmentStack(FilterMessageFragment.newInstance());
    }

    @SuppressWarnings("unused")
    void deleteMode() {
        // XOR with true flips the flag. Entering delete mode shows the bar. Leaving it clears the
        // selected ids and slides the bar away. The adapter is then redrawn and told the new mode.
        isDeleteMode ^= true;
        if (isDeleteMode) {
            showSnack();
        } else {
            adapter.getIdSelected().clear();
            hideSnack();
        }
        adapter.notifyDataSetChanged();
        adapter.setDeleteMode(isDeleteMode, new IOnItemClickListener() {
            // The adapter reports a number here and it is written straight into the bar's count
            // label.
            @Override
            public void onItemClick(int id) {
                ((TextView) snackbar.findViewById(R.id.count)).setText(String.valueOf(id));
            }
        });
    }

    @OnClick(R.id.more)
    @SuppressWarnings("unused")
    void more() {
        PopupMenu popup = new PopupMenu(getActivity(), getView().findViewById(R.id.more));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_message, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        deleteMode();
                        break;
                }
                // Returning false means the click is not reported as consumed. The only action
                // taken is for the delete item.
                return false;
            }
        });
        popup.show();
    }

    @OnClick(R.id.delete)
    @SuppressWarnings("unused")
    void deleteSelected() {
        // One API call deletes all selected chats, using the ids joined by Utils.convertToString.
        // The local list is then pruned separately without waiting for the server response.
        if (adapter.getIdSelected().size() > 0) {
            EvvetoApp.getApiService().deleteChat(Utils.convertToString(adapter.getIdSelected()), EvvetoApp.defaultResponse);
            Iterator<?> iterator;
            Object object;
            int index;
            // For each selected user id, the first Message with that userId is removed. The index
            // is read and the removal is notified before iterator.remove, so the adapter gets the
            // position the row held before removal. The break moves on to the next id after the
            // first match.
            for (long idSelected : adapter.getIdSelected()) {
                iterator = messages.iterator();
                while (iterator.hasNext()) {
                    object = iterator.next();
                    if (object != null && object instanceof Message) {
                        if (idSelected == (((Message) object).userId)) {
                            index = messages.indexOf(object);
                            if (index != -1) {
                                adapter.notifyItemRemoved(index);
                                iterator.remove();
                                AnalyticUtils.sendEvent("Messages", "Delete");
                            }
                            break;
                        }
                    }
                }
            }
            adapter.getIdSelected().clear();
            // Once two or fewer items remain, the whole list is redrawn and deleteMode is called
            // again, which turns delete mode off because it toggles the flag.
            if (messages.size() <= 2) {
                adapter.notifyDataSetChanged();
                deleteMode();
            }
        }
        ((TextView) snackbar.findViewById(R.id.count)).setText(String.valueOf(0));
    }

    @OnClick(R.id.close)
    @SuppressWarnings("unused")
    void closeSnack() {
        deleteMode();
    }

    private void showSnack() {
        snackbar.setVisibility(View.VISIBLE);
        // Sliding to translationY 0 brings the bar into its laid-out place over 350 ms. The count
        // label is reset to 0 because no chats are selected yet.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(snackbar, View.TRANSLATION_Y, 0);
        objectAnimator.setDuration(350);
        objectAnimator.start();
        ((TextView) snackbar.findViewById(R.id.count)).setText(String.valueOf(0));
    }

    private void hideSnack() {
        // Slides the bar down by its own height over 350 ms instead of hiding it, so showSnack can
        // slide it back to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(snackbar, View.TRANSLATION_Y, snackbar.getHeight());
        objectAnimator.setDuration(350);
        objectAnimator.start();
    }

    @OnClick(R.id.promo)
    @SuppressWarnings("unused")
    void promoPremium() {
        PromoPremiumMessageDialog dialog = new PromoPremiumMessageDialog();
        // If the dialog cannot be shown, the IllegalStateException is caught and sent to
        // Crashlytics instead of crashing the screen.
        try {
            dialog.show(getFragmentManagerHelper().getCurrentFragmentManager());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void wasTyping(SocketEvent.Typing event) {
        // Events can arrive while the fragment is detached. Without the isAdded check, getString
        // and adapter updates here would run against a fragment with no host.
        if (!isAdded() || event == null) return;

        final String senderId = event.senderId;

        // Only the first chat whose userId matches the sender is marked. The break leaves the
        // for-each loop right after the list is touched.
        for (Object object : messages) {
            if (object != null && object instanceof Message) {
                Message message = (Message) object;
                if (senderId.equals(String.valueOf(message.userId))) {
                    message.isTyping = true;
                    final int index = messages.indexOf(object);
                    messages.set(index, object);
                    adapter.notifyItemChanged(index);

                    // Clear the typing indicator after 3 seconds if the item is still the same chat
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The index was captured 3 seconds earlier, so before clearing the
                            // flag the check confirms the index is still within range and still
                            // holds a Message from the same sender.
                            if (messages.size() > index && messages.get(index) instanceof Message) {
                                Message message = (Message) messages.get(index);
                                if (senderId.equals(String.valueOf(message.userId))) {
                                    message.isTyping = false;
                                    messages.set(index, message);
                                    adapter.notifyItemChanged(index);
                                }
                            }
                        }
                    }, 3000);
                    break;
                }
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void wasRead(SocketEvent.WasRead event) {
        if (!isAdded() || event == null) return;

        for (Object object : messages) {
            if (object != null && object instanceof Message) {
                if (event.senderId.equals(String.valueOf(((Message) object).userId))) {
                    ((Message) object).tsLastRead = System.currentTimeMillis() / 1000L;
                    int index = messages.indexOf(object);
                    messages.set(index, object);
                    adapter.notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void newSendMessage(SocketEvent.SendMessage event) throws JSONException {
        if (!isAdded() || event == null) return;

        // Only payloads whose type field equals "was_read" are handled. The r field carries the
        // user id to match, and a missing field throws JSONException out of the subscriber.
        if ("was_read".equals(event.data.getString("type"))) {
            for (Object object : messages) {
                if (object != null && object instanceof Message) {
                    if (event.data.getString("r").equals(String.valueOf(((Message) object).userId))) {
                        ((Message) object).read = true;
                        int index = messages.indexOf(object);
                        messages.set(index, object);
                        adapter.notifyItemChanged(index);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void newMessage(SocketEvent.Message event) {
        if (!isAdded() || event == null) return;

        // If the sender already has a row, a fresh Message replaces it with counter 1, unread, and
        // online. The method returns right after changing the list, so the for-each iterator never
        // moves past the modification.
        for (Object object : messages) {
            if (object != null && object instanceof Message) {
                if (event.message.s.equals(String.valueOf(((Message) object).userId))) {
                    Message message = new Message();
                    message.ts = event.message.ts;
                    message.lastUserId = Long.valueOf(event.message.s);
                    message.read = false;
                    message.online = true;
                    message.counter = 1;
                    message.thumb = event.message.p;
                    message.name = event.message.n;
                    message.userId = Long.parseLong(event.message.s);

                    // Stickers and gifts show a fixed localized label instead of the raw message
                    // text.
                    if (event.message.type == ChatRecyclerAdapter.STICKER_TYPE) {
                        message.lastMessage = getString(R.string.sendSticker);
                    } else if (event.message.type == ChatRecyclerAdapter.GIFT_TYPE) {
                        message.lastMessage = getString(R.string.sendGift);
                    } else {
                        message.lastMessage = event.message.m;
                    }

                    int index = messages.indexOf(object);
                    // When ads show, index 1 is the top chat slot, so a chat already there is
                    // updated in place instead of being moved.
                    int headerAdPosition = isShowAds() ? 1 : 0;
                    if (index == headerAdPosition) {
                        messages.set(index, message);
                        adapter.notifyItemChanged(index);
                    } else {
                        messages.remove(index);
                        adapter.notifyItemRemoved(index);
                        // The call to addHeaderAdsList runs only when removing the row left the
                        // list empty. If it adds a header, the chat goes to headerAdPosition.
                        // Otherwise it goes to 0.
                        int position = messages.isEmpty() && !addHeaderAdsList() ? 0 : headerAdPosition;
                        messages.add(position, message);
                        adapter.notifyItemInserted(position);
                        // Jumps to the top only when the list is not scrolling and is scrolled
                        // less than half the view height. For example, with a height of 1200 px an
                        // offset of 500 scrolls up but 700 does not.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE &&
                                recyclerView.computeVerticalScrollOffset() <= recyclerView.getMeasuredHeight() / 2)
                            recyclerView.scrollToPosition(0);
                    }
                    return;
                }
            }
        }

        // This path runs only when no row matched the sender, so the chat is new and gets its own
        // row.
        Message message = new Message();
        message.ts = event.message.ts;
        message.lastUserId = Long.valueOf(event.message.s);
        message.read = false;
        message.online = true;
        message.counter = 1;
        message.thumb = event.message.p;
        message.name = event.message.n;
        message.userId = Long.parseLong(event.message.s);

        if (event.message.type == ChatRecyclerAdapter.STICKER_TYPE) {
            message.lastMessage = getString(R.string.sendSticker);
        } else if (event.message.type == ChatRecyclerAdapter.GIFT_TYPE) {
            message.lastMessage = getString(R.string.sendGift);
        } else {
            message.lastMessage = event.message.m;
        }

        // A new chat goes to index 1 when ads show, or index 0 otherwise. On an empty list, index
        // 1 is used only if addHeaderAdsList actually added a header, and the empty-state overlay
        // is removed.
        int position = isShowAds() ? 1 : 0;
        if (messages.isEmpty()) {
            position = addHeaderAdsList() ? 1 : 0;
            hideEmptyScreen();
        }
        messages.add(position, message);
        adapter.notifyItemInserted(position);
    }

    @UiThread
    @Subscribe
    @SuppressWarnings("unused")
    public void changeChatData(ChatEvent.ChangeData event) {
        if (!isAdded() || event == null) return;

        for (Object object : messages) {
            if (object != null && object instanceof Message) {
                // A null user_id is skipped. A matching chat keeps its object and is marked read,
                // because this event updates the row with data supplied by the event itself.
                if (event.user_id != null && event.user_id.equals(String.valueOf(((Message) object).userId))) {
                    Message message = (Message) object;
                    message.ts = event.message.ts;
                    message.lastUserId = Long.valueOf(event.message.s);
                    message.read = true;

                    if (event.message.t == ChatRecyclerAdapter.STICKER_TYPE) {
                        message.lastMessage = getString(R.string.sendSticker);
                    } else if (event.message.t == ChatRecyclerAdapter.GIFT_TYPE) {
                        message.lastMessage = getString(R.string.sendGift);
                    } else {
                        message.lastMessage = event.message.m;
                    }

                    // The same move-to-top rule as newMessage applies, but the whole list is then
                    // redrawn with notifyDataSetChanged instead of per-item notifications.
                    int index = messages.indexOf(object);
                    int headerAdPosition = isShowAds() ? 1 : 0;
                    if (index == headerAdPosition) {
                        messages.set(index, object);
                    } else {
                        messages.remove(index);
                        int position = messages.isEmpty() && !addHeaderAdsList() ? 0 : headerAdPosition;
                        messages.add(position, object);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void removeChat(ChatEvent.RemoveData event) {
        if (!isAdded() || event == null) return;

        // Removes only the first row for that user id. The break stops iteration immediately after
        // the removal.
        for (Object object : messages) {
            if (object instanceof Message && event.user_id.equals(String.valueOf(((Message) object).userId))) {
                int index = messages.indexOf(object);
                messages.remove(index);
                adapter.notifyItemRemoved(index);
                break;
            }
        }
    }

    @Override
    protected void updateData(int offset, int per_page) {
        // The current tab code is sent as the filter, and this fragment is passed as the response
        // callback.
        EvvetoApp.getApiService().getMessages(offset, per_page, type, this);
    }

    @Override
    protected void updateUI(MessageResponse response, boolean isNextPage) {
        notifyUI();
        // findViewWithTag returns only the first match, so the loop keeps removing views until no
        // view tagged "empty_state" is left.
        while (frameView.findViewWithTag("empty_state") != null) {
            frameView.removeView(frameView.findViewWithTag("empty_state"));
        }

        if (isNextPage) {
            messages.addAll(response.data.messages);
            // An appended page is announced as a range. For example, with 20 rows plus a new page
            // of 10, the size becomes 30 and rows 20 through 29 are inserted.
            adapter.notifyItemRangeInserted(messages.size() - response.data.messages.size(),
                    response.data.messages.size());
        } else {
            // A first page replaces everything. The promo is shown only when chats exist, and the
            // ad header is requested before the full redraw.
            messages.clear();
            messages.addAll(response.data.messages);
            if (!messages.isEmpty()) {
                PreferenceManagerUtils.HelperOpen.isShowMessageDelete(getActivity());
                createPromo();
            }

            addHeaderAdsList();
            adapter.notifyDataSetChanged();
        }
    }

    private boolean addHeaderAdsList() {
        if (isShowAds()) {
            adapter.addAdHeader();
            return true;
        }
        return false;
    }

    private void addRectangleBanner() {
        // The rectangle ad, with argument 10, is added only when the isTablet resource is false.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            adapter.addAdRectangle(10);
        }
    }

    private void checkAdsOnDisplay() {
        // The check runs only while the fragment is attached and no fragment is stacked above it
        // in the current manager's back stack.
        if (isAdded() &&
                getFragmentManagerHelper().getCurrentFragmentManager().getBackStackEntryCount() == 0) {

            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            // With no rows laid out, both positions are -1 and isAd(-1) is false, so nothing is
            // posted. If any visible row is an ad, a single GONE banner event is sent.
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                if (isAd(i)) {
                    EvvetoApp.getBus().post(new AdsEvent.Banner(View.GONE, false));
                    break;
                }
            }
        }
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        notifyUI();
        hidePromo();
        // Builds the error overlay for the failure. Retry removes that overlay by its index, shows
        // the spinner and reloads.
        viewControl = new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.MESSAGE)
                .setError(error)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int frameIndex) {
                        frameView.removeViewAt(frameIndex);
                        progressBar.setVisibility(View.VISIBLE);
                        refreshData();
                    }
                })
                .build();
    }

    @Override
    protected void updateEmptyUI() {
        super.updateEmptyUI();
        notifyUI();
        hidePromo();
        // The empty-state title depends on the active tab. Retry reloads without showing the
        // spinner, and the overlay's click opens the rating screen as the menu fragment.
        @StringRes int description = getDescription();
        viewControl = new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.MESSAGE)
                .setCustomTitle(description)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int frameIndex) {
                        frameView.removeViewAt(frameIndex);
                        refreshData();
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
                    }
                })
                .build();
    }

    @StringRes
    private int getDescription() {
        @StringRes int description;
        // Any code outside 1 to 4 falls back to the general empty title.
        switch (type) {
            case TYPE_TABS_ALL:
                description = R.string.empty_message_title;
                break;
            case TYPE_TABS_DIALOGS:
                description = R.string.empty_message_dialog_title;
                break;
            case TYPE_TABS_UNREAD:
                description = R.string.empty_message_new_title;
                break;
            case TYPE_TABS_FAV:
                description = R.string.empty_message_contacts_title;
                break;
            default:
                description = R.string.empty_message_title;
        }
        return description;
    }

    @Override
    public void onItemClick(int position) {
        // Rejects -1 and positions past the end, which can come from stale clicks. Ad rows are
        // ignored by the type check.
        if (messages.size() <= position || position == -1) return;
        if (messages.get(position) instanceof Message) {
            Message message = (Message) messages.get(position);
            Bundle bundle = new Bundle();
            // These bundle keys pass the chat partner's id, name, online state and image to
            // ChatFragment.
            bundle.putString("user_id", String.valueOf(message.userId));
            bundle.putString("name", message.name);
            bundle.putBoolean("online", message.online);
            bundle.putString("image", message.thumb);
            getFragmentManagerHelper().onChangeFragmentStack(ChatFragment.newInstance(bundle));

            // The row is marked read locally as soon as the chat opens, without waiting for the
            // server.
            if (!message.read) {
                message.read = true;
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void inItemDelete(Object object, int position) {
        if (messages.size() <= position) return;
        if (object instanceof Message) {
            // The server delete is sent even if the object is no longer in the list. The local
            // removal and the analytics event happen only when the object is found.
            int index = messages.indexOf(object);
            EvvetoApp.getApiService().deleteChat(String.valueOf(((Message) object).userId), EvvetoApp.defaultResponse);
            if (index != -1) {
                messages.remove(index);
                adapter.notifyItemRemoved(index);
                AnalyticUtils.sendEvent("Messages", "Delete");
            }
        }
    }

    private void notifyUI() {
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored state can leave the spinner or refresh indicator showing, so both are
        // cleared.
        if (savedInstanceState != null) {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
        }
    }

    private void hideEmptyScreen() {
        if (viewControl != null) viewControl.removeView();
    }

    private boolean isShowAds() {
        // Ads show exactly when the user is not VIP, so the result depends on the user object at
        // the time of each call.
        return !EvvetoApp.getUser_2().isVip();
    }

    /**
     * Posts banner visibility events to the app bus when ad rows enter or leave the visible range
     * during scrolling.
     */
    private class AdsHandleScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;
        private int firstVisibleItemPosition;
        private int lastVisibleItemPosition;

        public AdsHandleScrollListener(LinearLayoutManager layoutManager) {
            super();
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // On a downward scroll (dy > 0), an ad appearing at the bottom posts GONE. An ad just
            // above the first visible row posts VISIBLE. For example, with the first visible row
            // at 5 and an ad at 4, VISIBLE is posted.
            if (dy > 0) {
                if (isAd(lastVisibleItemPosition)) {
                    EvvetoApp.getBus().post(new AdsEvent.Banner(View.GONE, false));
                } else if (isAd(firstVisibleItemPosition - 1)) {
                    EvvetoApp.getBus().post(new AdsEvent.Banner(View.VISIBLE, false));
                }
            } else if (dy < 0) {
                if (isAd(firstVisibleItemPosition)) {
                    EvvetoApp.getBus().post(new AdsEvent.Banner(View.GONE, false));
                } else if (isAd(lastVisibleItemPosition + 1)) {
                    EvvetoApp.getBus().post(new AdsEvent.Banner(View.VISIBLE, false));
                }
            }
        }
    }

    @Override
    public void onResumeCycle() {
        // Re-checks the visible ads and records a SHOW step each time the fragment resumes,
        // matching the step tracked in onCreateView.
        checkAdsOnDisplay();
        UserEventCounterUtil.getInstance().trackStep(this, StepType.SHOW);
    }

    @Override
    public void onPauseCycle() {

    }

    @Override
    public void onDetach() {
        // The tutorial overlay is destroyed before the fragment detaches.
        if (tutorialView != null) tutorialView.destroyView();
        super.onDetach();
    }

    private boolean isAd(int position) {
        boolean isAd = false;
        // The index is bounds-checked against messages but the item is read from the
        // RecyclerView's current adapter. Only AdBanner and AdHeader items count as ads.
        if (position >= 0 && position < messages.size()) {
            Object item = getCurrentItem(position);
            if (item instanceof AdMessage.AdBanner || item instanceof AdMessage.AdHeader) {
                isAd = true;
            }
        }
        return isAd;
    }

    private Object getCurrentItem(int position) {
        // Reads from whichever adapter the RecyclerView currently holds, cast to
        // MessageRecyclerAdapter.
        MessageRecyclerAdapter adapter = ((MessageRecyclerAdapter) recyclerView.getAdapter());
        return adapter.getItem(position);
    }
}
