/*
 * Runs a one-to-one chat screen for the partner whose id is in the fragment arguments under
 * "user_id". History pages come from the API through the base class's updateData and updateUI
 * hooks. Messages sent from here or received over the socket bus are appended to one LinkedList
 * that the recycler adapter reads by reference, and addMessage keeps a typing placeholder at its
 * end. Outgoing messages pass through sendMessage, which throttles them, appends them at once,
 * posts them to the API and then updates their read mark, flags them for retry or removes them.
 * The same class drives the input bar (sticker pager, GIF search, attach-block hints), a native ad
 * banner that slides with the keyboard, and bus subscriptions that are live between onAttach and
 * onDetach.
 */
package com.evveto.android.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.ChatResponse;
import com.evveto.android.api.model.chat.ErrorResponse;
import com.evveto.android.api.model.chat.Message;
import com.evveto.android.api.model.chat.MessageSocket;
import com.evveto.android.api.model.stickers.Sticker;
import com.evveto.android.api.model.stickers.StickersResponse;
import com.evveto.android.api.model.stickers.recent.RecentSticker;
import com.evveto.android.api.model.stickers.recent.RecentStickersList;
import com.evveto.android.api.model.user.AdType;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.event.AdsEvent;
import com.evveto.android.event.ChatEvent;
import com.evveto.android.event.SocketEvent;
import com.evveto.android.listeners.IFragmentCycleListener;
import com.evveto.android.model.MessageReadType;
import com.evveto.android.model.MessageViewType;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.adapters.ChatRecyclerAdapter;
import com.evveto.android.ui.adapters.sticker.RecentStickerAdapter;
import com.evveto.android.ui.adapters.sticker.StickerAdapter;
import com.evveto.android.ui.dialogs.UploadPhotoDialog;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.fragments.base.UploadPhotoPresenter;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.KeyboardDetectorLinearLayout;
import com.evveto.android.ui.view.transformation.NewBounceInterpolator;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.EndlessTopRecyclerOnScrollListener;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.evveto.android.util.ads.ScreenNative;
import com.evveto.android.util.counter.StepType;
import com.evveto.android.util.counter.UserEventCounterUtil;
import com.evveto.android.util.gif.Giphy;
import com.evveto.android.util.gif.api.ImplInteractor;
import com.evveto.android.util.gif.interfaces.Callback;
import com.evveto.android.util.gif.model.Gif;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The base class supplies paging (setLimit, moreData, isLoading) and calls back into updateData,
 * updateUI and updateEmptyUI. The keyboard listener drives the ad banner, and the Giphy Callback
 * delivers picked GIFs to onGifSelected.
 */
public class ChatFragment extends AbstractBaseResponse<ChatResponse>
        implements KeyboardDetectorLinearLayout.IKeyboardChanged,
        IFragmentCycleListener, Callback {
    /**
     * Passed to showAttachBlockText to choose which attach button the hint bubble lines up with:
     * the photo button (TYPE_ATTACH) or the GIF button (TYPE_GIF).
     */
    public static final int TYPE_ATTACH = 1;
    public static final int TYPE_GIF = 2;

    @BindView(R.id.send)
    protected ImageButton sendButton;
    @BindView(R.id.titleView)
    protected TextView titleView;
    @BindView(R.id.image)
    protected CircleImageView imageView;
    @BindView(R.id.onlineView)
    protected LinearLayout onlineView;
    @BindView(R.id.inputView)
    protected LinearLayout inputView;
    @BindView(R.id.frameView)
    protected RelativeLayout frameView;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.inputText)
    protected EditText inputText;
    @BindView(R.id.background)
    protected ImageView background;
    @BindView(R.id.stickerView)
    protected LinearLayout stickerView;
    /**
     * Handed to the Giphy builder as its root view, so the GIF search panel lives inside this
     * layout.
     */
    @BindView(R.id.gifFrame)
    protected LinearLayout gidFrame;
    @BindView(R.id.inputSticker)
    protected ImageButton inputSticker;
    @BindView(R.id.tabPager)
    protected PagerSlidingTabStrip tabPager;
    @BindView(R.id.viewPager)
    protected ViewPager viewPager;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    @BindView(R.id.attachFile)
    protected ImageButton attachFile;
    @BindView(R.id.attachGif)
    protected ImageButton attachGif;
    @BindView(R.id.attachContainer)
    protected LinearLayout attachContainer;
    /**
     * Hint bubble shown when a photo or GIF attachment is refused. Typing any text or tapping
     * closeBlock hides it.
     */
    @BindView(R.id.rewardBlock)
    protected TextView attachBlockHint;
    /**
     * Result grid for GIF search, given to the Giphy builder.
     */
    @BindView(R.id.gifRecycle)
    protected RecyclerView gifRecyclerView;


    /**
     * Loaded from preferences in rebuild. StickersPageAdapter inserts the recent-sticker set at
     * index 0 of its list, so pager page 0 always shows recents and the later pages show packs.
     */
    private StickersResponse stickerResponse;
    /**
     * Falls back to an empty list when nothing is stored, and is written back to preferences in
     * onDestroy.
     */
    private RecentStickersList recentStickersList;
    private StickersPageAdapter stickersPageAdapter;
    /**
     * Shared with ChatRecyclerAdapter by reference, so each change here must be followed by a
     * matching notify call. Once loaded, the last entry is normally the typing placeholder, so the
     * last real message sits at size - 2.
     */
    private LinkedList<Message> messages;
    /**
     * Runs the delayed sticker-panel and typing-reset runnables. onDestroy clears it so none fire
     * after teardown.
     */
    private WeakHandler weakHandler = new WeakHandler();
    private ChatRecyclerAdapter adapter;
    /**
     * Time the last typing event was sent. The text watcher sends at most one every 3000 ms.
     */
    private long timeTyping = System.currentTimeMillis();
    /**
     * Records whether the keyboard or the sticker panel is open. The back key, list taps and the
     * sticker button all branch on it.
     */
    private STATE_KEYBOARD state_keyboard = STATE_KEYBOARD.NONE;
    /**
     * Inflated banner layout. It stays null until a native ad loads, and showAd and hideAd do
     * nothing while it is null.
     */
    private View adView;
    private AdChoicesView adChoicesView;
    /**
     * Starts true, so showAd and hideAd do nothing until an ad is added. Each slide sets it true
     * again and the animation end clears it, so a new slide cannot start during a running one.
     */
    private boolean lockAnim = true;
    /**
     * Set true when the slide-in ends and false when the slide-out ends. The keyboard callbacks
     * read it to decide whether to hide or show.
     */
    private boolean hasVisible = false;
    private NativeAd nativeAd;
    /**
     * Thread read time taken from each page response. setStatusArray compares own message
     * timestamps with it.
     */
    private long lastReadTime;
    /**
     * Time of the last accepted send, for the 500 ms throttle in hasSendMessage.
     */
    private long lastSendTS;
    /**
     * How many more sender changes are needed before photo attachment is allowed. It is set from
     * the server's deepDialog value and lowered by downDeepMessage, and zero means attachment is
     * allowed.
     */
    private int deepMessages;
    private Giphy giphy;
    private boolean isAdClosedByUser = false;
    private boolean isBlock = false;
    /**
     * Reference message for downDeepMessage. It stays null until the first count, then becomes the
     * latest message whose sender differed.
     */
    private Message lastSenderMessage;
    /**
     * Checked together with the user's noPhoto flag before a text or sticker is sent.
     */
    private int counterNoPhoto = 0;

    /**
     * Puts id, name with age, online flag and medium photo into the arguments, so onCreateView can
     * fill the header without a user request.
     */
    public static ChatFragment newInstance(UserLight user) {
        Bundle b = new Bundle();
        b.putString("user_id", String.valueOf(user.id));
        b.putString("name", user.nameAge());
        b.putBoolean("online", user.isOnline);
        b.putString("image", user.getPhotoMiddle());
        return newInstance(b);
    }

    /**
     * The arguments must hold "user_id". An empty or missing "name" makes onCreateView load the
     * header from the API.
     */
    public static ChatFragment newInstance(Bundle args) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the id is known here, so the header is loaded through getUserInfo.
     */
    public static ChatFragment newInstance(String userId) {
        ChatFragment fragment = new ChatFragment();
        Bundle b = new Bundle();
        b.putString("user_id", userId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive a configuration change, so onCreate and rebuild run
        // once, while onViewCreated runs for every new view.
        setRetainInstance(true);
        rebuild();
    }

    /**
     * Creates an empty message list and an adapter bound to it, loads sticker data, and records
     * this partner as the open chat (onDestroy resets it to "-1"). It also sets the history page
     * size to 30.
     */
    private void rebuild() {
        messages = new LinkedList<>();
        adapter = new ChatRecyclerAdapter(getActivity(), getFragmentManagerHelper(), messages);
        stickerResponse = PreferenceManagerUtils.getStickers(getActivity());
        if (PreferenceManagerUtils.getRecentStickers(getActivity()) != null) {
            recentStickersList = PreferenceManagerUtils.getRecentStickers(getActivity());
        } else {
            this.recentStickersList = new RecentStickersList();
        }
        PreferenceManagerUtils.setLastChatId(getActivity(), getArguments().getString("user_id"));
        setLimit(30);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.bind(this, view);
        // Without a name in the arguments, the title, online dot and avatar come from a
        // getUserInfo call. With a name, they come straight from the arguments.
        if (TextUtils.isEmpty(getArguments().getString("name", ""))) {
            EvvetoApp.getApiService().getUserInfo(getArguments().getString("user_id"), new retrofit.Callback<UserResponse>() {
                @Override
                public void success(UserResponse userResponse, Response response) {
                    // The response can arrive after the fragment has left its activity, and
                    // isAdded keeps the header views and Picasso's context from being used then.
                    if (userResponse.validate() && isAdded()) {
                        titleView.setText(userResponse.data.user.nameAge());
                        onlineView.setVisibility(userResponse.data.user.isOnline ? View.VISIBLE : View.GONE);
                        Picasso.with(getActivity()).load(userResponse.data.user.getPhotoThumb())
                                .placeholder(R.drawable.image_holder_message).into(imageView);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            titleView.setText(getArguments().getString("name", ""));
            onlineView.setVisibility(getArguments().getBoolean("online", false) ? View.VISIBLE : View.GONE);
            Picasso.with(getActivity()).load(getArguments().getString("image", "empty"))
                    .placeholder(R.drawable.image_holder_message).into(imageView);
        }
        // The keyboard's Send action behaves like the send button, and other actions are passed on
        // by returning false.
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessageButton();
                    return true;
                }
                return false;
            }
        });
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input closes the sticker panel. The sticker icon is reset only
                // outside GIF mode, because in GIF mode that button shows the close icon set by
                // GIF_SHOW.
                if (hasFocus && !giphy.isShow()) {
                    closeSticker(true);
                } else if (hasFocus && giphy.isShow()) {
                    closeSticker(false);
                }
            }
        });
        ((KeyboardDetectorLinearLayout) view).addKeyboardStateChangedListener(this);
        return view;
    }

    /**
     * The banner is hidden only when it is fully shown, because hideAd would be a no-op otherwise.
     */
    @Override
    public void onKeyboardShown() {
        if (hasVisible)
            hideAd();
    }

    /**
     * When the keyboard closes, the banner comes back unless it is already shown or the user
     * closed it. Otherwise a Banner event with VISIBLE is posted. showAd posts INVISIBLE and
     * hideAd posts VISIBLE, so this event always carries the opposite of this screen's banner
     * state.
     */
    @Override
    public void onKeyboardHidden() {
        if (!hasVisible & !isAdClosedByUser) {
            showAd();
        } else {
            EvvetoApp.getBus().post(new AdsEvent.Banner(View.VISIBLE, false));
        }
    }

    /**
     * Switches from the sticker panel to the soft keyboard: state, visibility and focus are set
     * first, then the keyboard is forced open for the input's window.
     */
    void openInput() {
        state_keyboard = STATE_KEYBOARD.KEYBOARD_OPENED;
        inputView.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.GONE);
        hideAd();
        inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(inputText.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Runs for each new view of the retained instance. It rebuilds state only if a field is
     * missing, then points the adapter at the current fragment manager helper before wiring the
     * list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (adapter == null || messages == null || stickerResponse == null || recentStickersList == null) {
            rebuild();
        }
        adapter.setFragmentManagerHelper(getFragmentManagerHelper());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        // Asks for an older page when the list is scrolled toward the top. The isLoading guard
        // from the base class keeps two page requests from running at once.
        recyclerView.addOnScrollListener(new EndlessTopRecyclerOnScrollListener(getActivity(), linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (!isLoading) {
                    moreData();
                }
            }
        });
        // Stacks items from the bottom, so the newest message and the typing placeholder show
        // first.
        linearLayoutManager.setStackFromEnd(true);
        String versionFont;
        // The medium sans-serif family is used only from API 21, and older versions fall back to
        // plain sans-serif for the sticker tabs.
        if (Build.VERSION.SDK_INT >= 21) {
            versionFont = "sans-serif-medium";
        } else {
            versionFont = "sans-serif";
        }
        tabPager.setTypeface(Typeface.create(versionFont, Typeface.NORMAL), 0);
        tabPager.setTextColorStateListResource(R.drawable.tab_text_color);
        recyclerView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
        // On finger up the input loses focus, the keyboard closes and an open sticker panel is
        // hidden. Returning false still lets the list scroll and handle item taps.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputText.clearFocus();
                    Utils.closeKeyboard(getActivity());
                    if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED) {
                        state_keyboard = STATE_KEYBOARD.NONE;
                        stickerView.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        // The focus listener, the text watcher, the send button and openSticker all call
        // giphy.isShow, and the builder needs the bound GIF frame and recycler from this view.
        giphy = new Giphy.Builder()
                .setInteractor(new ImplInteractor())
                .setOnSelectedCallback(this)
                .setRootView(gidFrame)
                .setRecycler(gifRecyclerView)
                .build();
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Sends at most one typing event every 3000 ms. For example, keystrokes at 0, 1000
                // and 3500 ms after the last send result in one event, at 3500. getTyping returns
                // an empty JSON object instead of null on failure, and that object is still
                // posted.
                if (isAdded() && System.currentTimeMillis() - timeTyping > 3000) {
                    JSONObject object = getTyping();
                    SocketEvent.SendMessage event = new SocketEvent.SendMessage(object);
                    if (object != null)
                        EvvetoApp.getBus().post(event);

                    timeTyping = System.currentTimeMillis();
                }
                // A blank input outside GIF mode greys the send icon and brings back the attach
                // buttons. Any other text outside GIF mode turns the icon blue and shows the send
                // button. In GIF mode neither branch runs, so the search icon set by GIF_SHOW
                // stays.
                if (count == 0 && text.toString().trim().isEmpty() && !giphy.isShow()) {
                    sendButton.setImageResource(R.drawable.ic_send_grey_24px);
                    updateInput(Event.MESSAGE_HIDE);
                } else if (!giphy.isShow()) {
                    sendButton.setImageResource(R.drawable.ic_send_blue_24px);
                    updateInput(Event.MESSAGE_SHOW);
                }
                // Typing dismisses an attach-block hint that is still shown.
                if (attachBlockHint.getVisibility() == View.VISIBLE) {
                    hideAttachBlockText();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Picasso.with(getActivity()).load(R.drawable.chat_cover).into(background);
        // The anti-scam help dialog appears only when both preference checks pass. Its Close
        // button calls setChatScammer, which the hasChatScammer check reads on later visits.
        if (PreferenceManagerUtils.isBranchTags(getActivity())) {
            if (PreferenceManagerUtils.HelperOpen.hasChatScammer(getActivity())) {
                View dialogView = View.inflate(getActivity(), R.layout.dialog_help_chat_scram, null);
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.help_scammer_title)
                        .titleColor(Color.parseColor("#212121"))
                        .customView(dialogView, true)
                        .positiveText(R.string.close)
                        .positiveColor(Color.BLACK)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PreferenceManagerUtils.HelperOpen.setChatScammer(getActivity());
                            }
                        })
                        .build()
                        .show();
            }
        }
        // The native banner is requested only for non-VIP users, and only when the activity's own
        // DFP banner is not visible.
        if (!EvvetoApp.getUser_2().isVip() && getMainActivity().getDfpViewVisibility() != View.VISIBLE) {
            initAdPopup();
        }
    }

    /**
     * Requests a MoPub native ad for the chat screen with MoPub-static, AdMob and Facebook
     * renderers. Users on lifetime days 2 to 4 or 8 to 12 get the isLt2 layouts. For example, day
     * 3 picks them and day 5 picks the normal ones.
     */
    private void initAdPopup() {
        int totalDays = Utils.getUserDayLifetime();
        final boolean isLt2 = (totalDays >= 2 && totalDays <= 4) || (totalDays >= 8 && totalDays <= 12);
        // When an ad loads, the listener inflates a layout that matches its renderer and adds the
        // rendered ad to the top of frameView, hidden. It then unlocks the animation flag and
        // slides the banner in.
        MoPubNative.MoPubNativeNetworkListener listener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final com.mopub.nativeads.NativeAd nativeAd) {
                if (isAdded()) {
                    if (nativeAd.getMoPubAdRenderer() instanceof GooglePlayServicesAdRenderer) {
                        int layout = isLt2 ? R.layout.view_ad_banner_chat_lt2_admob :
                                R.layout.view_ad_banner_chat_admob;
                        adView = View.inflate(getActivity(), layout, null);
                    } else if (nativeAd.getMoPubAdRenderer() instanceof FacebookAdRenderer) {
                        return;
                    } else {
                        int layout = isLt2 ? R.layout.view_chat_banner_lt2 : R.layout.view_chat_banner;
                        adView = View.inflate(getActivity(), layout, null);
                    }
                    // Impressions and clicks are tagged "chat_limited" when the ad provider is the
                    // limited-click MoPub type, and "chat" otherwise.
                    final boolean isMopubLimitedClick = EvvetoApp.getAds().getProvider() == AdType.MOPUB_LIMITED_CLICK;
                    nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            // Each impression is reported to both the v1 and the v2 tracking
                            // endpoints, the v2 one by placement id.
                            EvvetoApp.getApiService().trackAdShow("native", "mopub", isMopubLimitedClick ? "chat_limited" : "chat", EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdShow(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                        }

                        @Override
                        public void onClick(View view) {
                            EvvetoApp.getApiService().trackAdClick("native", "mopub", isMopubLimitedClick ? "chat_limited" : "chat", EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdClick(MopubUtils.getAdPlacementId(nativeAd), "mopub" ,EvvetoApp.defaultResponse);
                            AnalyticUtils.sendEvent("AdChat", "Click");
                        }
                    });
                    // AdapterHelper fills the inflated adView with the ad's content. The banner is
                    // made invisible before it is added, so it does not appear before showAd's
                    // slide-in sets it visible.
                    View ad = (new AdapterHelper(getContext(), 0, 2)).getAdView(adView, null, nativeAd);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    adView.setVisibility(View.INVISIBLE);
                    frameView.addView(ad, lp);
                    // Clears the lock that has blocked showAd since construction, so the first
                    // slide-in can run right away.
                    lockAnim = false;
                    showAd();
                    // The close button hides the banner and sets isAdClosedByUser, which stops
                    // onKeyboardHidden from showing it again.
                    ad.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAd();
                            isAdClosedByUser = true;
                        }
                    });
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {

            }
        };
        // These renderer layouts use the same isLt2 choice as those inflated in onNativeLoad, so
        // both paths pick the same banner variant.
        int layout = isLt2 ? R.layout.view_chat_banner_lt2 : R.layout.view_chat_banner;
        new MopubUtils.NativeAdBuilder(getContext(), ScreenNative.CHAT)
                .addRenderer(new MoPubStaticNativeAdRenderer(MopubUtils.getMopubViewBinder(layout, true)))
                .addRenderer(new GooglePlayServicesAdRenderer(MopubUtils.getAdMobViewBinder(
                        isLt2 ? R.layout.view_ad_banner_chat_lt2_admob : R.layout.view_ad_banner_chat_admob, true)))
                .addRenderer(new FacebookAdRenderer(MopubUtils.getFacebookViewBinder(isLt2 ? R.layout.view_ad_banner_chat_lt2_facebook : R.layout.view_ad_banner_chat_facebook, true)))
                .addNativeListener(listener)
                .build();
    }

    /**
     * Slides the banner down from above its own height to its resting place over 350 ms. It does
     * nothing if the fragment is not visible, no ad has loaded, or a slide is running. The posted
     * runnable runs after layout, so getHeight can give the laid-out height.
     */
    private void showAd() {
        if (!isVisible()) return;
        if (adView != null && !lockAnim) {
            EvvetoApp.getBus().post(new AdsEvent.Banner(View.INVISIBLE, false));
            lockAnim = true;
            adView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment can be detached before the posted runnable runs, and this check
                    // stops the animation from touching it then.
                    if (!isAdded()) return;
                    adView.setVisibility(View.VISIBLE);
                    ObjectAnimator translationAnim = ObjectAnimator.ofFloat(adView, View.TRANSLATION_Y, -adView.getHeight(), 0);
                    translationAnim.setDuration(350);
                    translationAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lockAnim = false;
                            hasVisible = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    translationAnim.start();
                }
            });
        }
    }


    /**
     * Reverse of showAd: it animates from the current offset to minus the banner height over 350
     * ms, then clears the lock and marks the banner hidden. It posts VISIBLE on the bus before it
     * starts.
     */
    private void hideAd() {
        if (!isVisible()) return;
        if (adView != null && !lockAnim) {
            EvvetoApp.getBus().post(new AdsEvent.Banner(View.VISIBLE, false));
            lockAnim = true;
            adView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    // With a single target value, ObjectAnimator starts from the current
                    // translation. This lets a hide follow a finished show without a jump.
                    ObjectAnimator translationAnim = ObjectAnimator.ofFloat(adView, View.TRANSLATION_Y, -adView.getHeight());
                    translationAnim.setDuration(350);
                    translationAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lockAnim = false;
                            hasVisible = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    translationAnim.start();
                }
            });
        }
    }

    /**
     * Bus promotion: a null sticker only opens the sticker panel, and a given sticker is sent at
     * once with its key and Android image.
     */
    @Subscribe
    public void sendStickerPromo(ChatEvent.SendSticker sendSticker) {
        if (isAdded()) {
            if (sendSticker.sticker == null) {
                openSticker();
            } else {
                sendStickersMessage(sendSticker.sticker.key, sendSticker.sticker.androidImg);
            }
        }
    }

    /**
     * Bus promotion that sends the response's question text, or "Hello :)" before any response has
     * loaded. Its type is not 1, so sendMessage leaves any typed draft in the input.
     */
    @Subscribe
    public void sendHelloPromo(ChatEvent.SendHello sendHello) {
        if (isAdded()) {
            String hello = getResponse() == null ? "Hello :)" : getResponse().data.question;
            sendMessage((new Message.Builder().setMessage(hello)
                    .setType(35)
                    .setTs(System.currentTimeMillis())
                    .setUserId(EvvetoApp.getUser_2().id(EvvetoApp.getContext()))
                    .build()));
        }
    }

    /**
     * When the partner reports having read the chat, every non-error mark is reset and only the
     * entry at size - 2 (the last real message before the typing placeholder) becomes READ. For
     * example, with four messages plus the placeholder, index 3 is marked.
     */
    @Subscribe
    public void newReadEvent(SocketEvent.WasRead event) {
        if (adapter != null && !messages.isEmpty()) {
            if (event != null && event.senderId != null
                    && event.senderId.equals(getArguments().getString("user_id"))) {
                for (Message mes : messages) {
                    if (mes.readType != MessageReadType.ERROR) {
                        mes.readType = MessageReadType.NONE;
                    }
                }
                adapter.notifyDataSetChanged();
                if (messages.size() >= 2) {
                    int index = messages.size() - 2;
                    messages.get(index).readType = MessageReadType.READ;
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Subscribe
    public void newTypeEvent(SocketEvent.Typing event) {
        if (adapter != null && !messages.isEmpty()) {
            if (event != null && event.senderId != null
                    && event.senderId.equals(getArguments().getString("user_id"))) {
                // The last entry is the typing placeholder, so switching its status to TYPING
                // shows the indicator in place. It reverts to DEFAULT after 3000 ms.
                messages.getLast().status = MessageViewType.TYPING;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messages.getLast().status = MessageViewType.DEFAULT;
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }, 3000);
            }
        }
    }

    @Subscribe
    public void retrySendEvent(ChatEvent.TrySend event) {
        // Handles the retry event for a message that failed with a network error and was marked
        // ERROR by sendMessage.
        if (event != null && isAdded()) {
            // -1 (not found) is never retried. The message is removed and re-sent
            // through sendMessage, which appends it at the end. The 500 ms send throttle still
            // applies.
            int index = messages.indexOf(event.message);
            if (index >= 0) {
                messages.remove(index);
                adapter.notifyItemRemoved(index);
                // A lone typing placeholder left behind is dropped, so addMessage starts afresh.
                if (messages.size() == 1) {
                    messages.clear();
                    adapter.notifyItemRemoved(0);
                }
                // Marks the message as sending again before it re-enters sendMessage, which
                // appends it at the end of the list.
                event.message.readType = MessageReadType.SENDING;
                sendMessage(event.message);
            }
        }
    }

    /**
     * Socket message handler. A message from the partner is converted, appended, optionally
     * announced with a sound, counted toward the attach requirement, and answered with a was_read
     * event. A message addressed to the partner is added as DELIVERED, unless its text matches the
     * last real message.
     */
    @Subscribe
    public void newMessageEvent(SocketEvent.Message message) {
        if (message != null) {
            final MessageSocket mes = message.message;
            if (mes.s.equals(getArguments().getString("user_id"))) {
                Message m = new Message();
                m.m = mes.m;
                m.s = mes.s;
                m.t = mes.type;
                m.ts = mes.ts;
                // The payload is copied by type: the sticker image comes from the text field, the
                // GIF comes from getGif, and the photo attachment comes from a.
                if (mes.type == ChatRecyclerAdapter.STICKER_TYPE) {
                    // sticker
                    Message.Sc sc = new Message.Sc();
                    sc.image = mes.m;
                    m.sc = sc;
                } else if (mes.type == ChatRecyclerAdapter.GIF_TYPE) {
                    // gif
                    m.gif = mes.getGif();
                } else if (mes.type == ChatRecyclerAdapter.PHOTO_TYPE) {
                    // photo attachment
                    m.a = mes.a;
                }
                addMessage(m);
                if (PreferenceManagerUtils.HelperSettings.getSound(getActivity())) {
                    Utils.playNotificationSound(getActivity());
                }
                // Must run after addMessage, because downDeepMessage reads the entry at size - 2
                // and needs the list to have at least two entries.
                downDeepMessage(m);
                EvvetoApp.getBus().post(new SocketEvent.SendMessage(getWasRead()));
            } else if (mes.r.equals(getArguments().getString("user_id"))) {
                // Needs more than two entries (two real ones plus the placeholder) and compares
                // the text with the last real message at size - 2. A message whose text matches it
                // is not added.
                if (messages.size() > 2 && !mes.m.equals(messages.get(messages.size() - 2).m)) {
                    Message m = new Message();
                    m.m = mes.m;
                    m.s = mes.s;
                    m.t = mes.type;
                    m.ts = mes.ts;
                    m.readType = MessageReadType.DELIVERED;
                    addMessage(m);
                    downDeepMessage(m);
                }
            }
        }
    }

    @Override
    protected void updateData(int offset, int limit) {
        // The base class supplies offset and limit (30, set in rebuild), and this fragment is
        // passed as the Retrofit callback that leads to updateUI or updateEmptyUI.
        EvvetoApp.getApiService().getChat(getArguments().getString("user_id"), offset, limit, this);
    }

    @Override
    protected void updateUI(ChatResponse chatResponse, boolean isPull) {
        notifyUI();
        lastReadTime = chatResponse.data.thread.readTime;
        deepMessages = chatResponse.data.deepDialog;
        Log.e("Deep", "" + deepMessages);
        if (isPull) {
            // setStatusArray adds date entries into the same list it returns. The size read
            // afterwards for the range notify therefore includes those inserted entries.
            messages.addAll(0, setStatusArray(true, !chatResponse.hasMore(), chatResponse.data.messages));
            adapter.notifyItemRangeInserted(0, chatResponse.data.messages.size());
        } else {
            messages.clear();
            if (!chatResponse.data.thread.isRead) {
                EvvetoApp.getBus().post(new SocketEvent.SendMessage(getWasRead()));
            }
            messages.addAll(setStatusArray(false, !chatResponse.hasMore(), chatResponse.data.messages));
            // A full load ends with the typing placeholder, so addMessage and the socket handlers
            // can treat size - 2 as the last real message.
            addTyping();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateEmptyUI(ChatResponse chatResponse) {
        super.updateEmptyUI();
        notifyUI();
        deepMessages = chatResponse.data.deepDialog;
        // Gives the adapter the list height, so the lone promotion entry can be sized to it.
        adapter.setViewSize(recyclerView.getHeight());
        if (chatResponse.data.thread.isMutual) {
            addPromotionMutuals();
        } else {
            addPromotionSticker();
        }
    }

    /**
     * The input-bar changes that updateInput performs.
     */
    private enum Event {
        GIF_SHOW,
        GIF_HIDE,
        MESSAGE_SHOW,
        MESSAGE_HIDE
    }

    /**
     * MESSAGE_SHOW and MESSAGE_HIDE swap the attach buttons and the send button with a 100 ms fade
     * out and a 100 ms fade in. Each swap runs only from the opposite state, so repeated calls do
     * nothing. GIF_SHOW and GIF_HIDE switch the input into and out of GIF search.
     */
    private void updateInput(Event event) {
        switch (event) {
            case MESSAGE_SHOW:
                if (attachContainer.getVisibility() == View.VISIBLE) {
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(100);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            attachContainer.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                            animation = new AlphaAnimation(0, 1);
                            animation.setDuration(100);
                            sendButton.startAnimation(animation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    attachContainer.startAnimation(animation);
                }
                break;
            case MESSAGE_HIDE:
                if (attachContainer.getVisibility() == View.GONE) {
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(100);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sendButton.setVisibility(View.GONE);
                            attachContainer.setVisibility(View.VISIBLE);
                            animation = new AlphaAnimation(0, 1);
                            animation.setDuration(100);
                            attachContainer.startAnimation(animation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    sendButton.startAnimation(animation);
                }
                break;
            case GIF_SHOW:
                // Switches to search mode (search icon on send, close icon on the sticker button,
                // a GIF hint) and shows the send button, which now runs the search.
                if (!giphy.isShow()) {
                    sendButton.setImageResource(R.drawable.ic_search_black_24dp);
                    inputSticker.setImageResource(R.drawable.ic_close_black_24dp);
                    inputText.setHint("Search GIF");
                    giphy.show();
                    updateInput(Event.MESSAGE_SHOW);
                }
                break;
            case GIF_HIDE:
                if (giphy.isShow()) {
                    inputSticker.setImageResource(R.drawable.ic_sticker_grey_24px);
                    // The text is cleared before giphy.hide, so the watcher still sees GIF mode
                    // and leaves the buttons alone. MESSAGE_HIDE then restores the attach buttons.
                    inputText.setText(null);
                    inputText.setHint(R.string.enterMessage);
                    giphy.hide();
                    updateInput(Event.MESSAGE_HIDE);
                }
                break;
        }
    }

    @OnClick(R.id.image)
    protected void openProfile() {
        Utils.closeKeyboard(getActivity());
        User user = new User();
        user.id = getArguments().getString("user_id", "");
        user.name = getArguments().getString("name", "");
        user.isOnline = getArguments().getBoolean("online", false);
        user.photo = new Photo();
        user.photo.setThumb(getArguments().getString("image", "empty"));
        getFragmentManagerHelper().onChangeFragmentStack(UserProfileFragment.newInstance(user));
    }

    @OnClick(R.id.send)
    protected void sendMessageButton() {
        if (giphy.isShow()) {
            giphy.searchGifs(inputText.getText().toString());
        } else {
            sendTextMessage(inputText.getText().toString().trim());
        }
    }

    @OnClick(R.id.more)
    protected void moreChat() {
        PopupMenu popup = new PopupMenu(getActivity(), getView().findViewById(R.id.more));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_chat, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.report) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title(String.format(getString(R.string.block_user_text),
                                    getArguments().getString("name", "")))
                            .positiveText(R.string.accept)
                            .negativeText(android.R.string.cancel)
                            .negativeColor(Color.parseColor("#212121"))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    EvvetoApp.getBus().post(new ChatEvent.RemoveData(getArguments().getString("user_id")));
                                    EvvetoApp.getApiService().setComplaintsBlock(getArguments().getString("user_id"),
                                            ComplaintActivity.PLACE_THREAD,
                                            EvvetoApp.defaultResponse);
                                    if (getFragmentManagerHelper() != null)
                                        getFragmentManagerHelper().onBack();
                                }
                            })
                            .build();
                    dialog.show();
                } else if (item.getItemId() == R.id.complain) {
                    ComplaintActivity.startComplaintActivity(ChatFragment.this, ComplaintActivity.PLACE_THREAD, getArguments().getString("user_id"),
                            getArguments().getString("image"));
                } else if (item.getItemId() == R.id.clear) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.delete_chat) + " ?")
                            .positiveText(R.string.yes)
                            .negativeText(android.R.string.cancel)
                            .negativeColor(Color.parseColor("#212121"))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    EvvetoApp.getBus().post(new ChatEvent.RemoveData(getArguments().getString("user_id")));
                                    EvvetoApp.getApiService().deleteChat(getArguments().getString("user_id"),
                                            EvvetoApp.defaultResponse);
                                    if (getFragmentManagerHelper() != null)
                                        getFragmentManagerHelper().onBack();
                                }
                            })
                            .build();
                    dialog.show();
                }

                // Returning false leaves the click to default handling after the dialog or
                // activity has been started.
                return false;
            }
        });
        popup.show();
    }

    @OnClick(R.id.attachFile)
    void attachFile() {
        if (!EvvetoApp.getDataUser().blockAttachPhoto.isAllow) {
            showAttachBlockText(EvvetoApp.getDataUser().blockAttachPhoto.message, TYPE_ATTACH);
        } else {
            if (!isDeepReached()) {
                if (deepMessages == 1) {
                    showAttachBlockText(getString(R.string.block_attach_deep_one), TYPE_ATTACH);
                } else {
                    showAttachBlockText(getString(R.string.block_attach_deep_many, deepMessages), TYPE_ATTACH);
                }
            } else {
                // The listener is set before uploadAttach so that the prepare and finish callbacks
                // reach onShowEventListener.
                getUploadPhotoPresenter().setOnShowEventListener(onShowEventListener);
                getUploadPhotoPresenter().uploadAttach();
            }
        }
    }

    private boolean isDeepReached() {
        return deepMessages == 0;
    }

    /**
     * Counts sender changes. The first call seeds lastSenderMessage from the entry before the trailing
     * placeholder. Each later message from a different sender lowers deepMessages by one and
     * becomes the new reference. For example, with deepMessages 2, seeding with "me" and then
     * getting partner and me gives 1 and then 0, which unlocks attachments. It expects at least
     * two entries in messages.
     */
    private void downDeepMessage(Message message) {
        if (lastSenderMessage == null)
            lastSenderMessage = messages.get(messages.size() - 2);
        Log.e("Deep", "last id: " + messages.get(messages.size() - 2).s);
        Log.e("Deep", "tmp id: " + lastSenderMessage.s);
        Log.e("Deep", "current id: " + message.s);
        if (!message.s.equals(lastSenderMessage.s)) {
            lastSenderMessage = message;
            // The count is clamped at zero, so later sender changes keep attachment allowed.
            if (--deepMessages < 0) deepMessages = 0;
            Log.e("Deep", "down: " + deepMessages);
        }
    }

    @OnClick(R.id.attachGif)
    void attachGif() {
        if (EvvetoApp.getDataUser().blockAttachGif.isAllow) {
            updateInput(Event.GIF_SHOW);
        } else {
            showAttachBlockText(EvvetoApp.getDataUser().blockAttachGif.message, TYPE_GIF);
        }

    }

    @OnClick(R.id.closeBlock)
    void hideBlock() {
        hideAttachBlockText();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ComplaintActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            EvvetoApp.getBus().post(new ChatEvent.RemoveData(getArguments().getString("user_id")));
            if (getFragmentManagerHelper() != null) {
                if (getFragmentManagerHelper().isStackFragment(RateUserFragment.class)) {
                    getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
                } else if (getFragmentManagerHelper().isStackFragment(MessageFragment.class)) {
                    getFragmentManagerHelper().onChangeMenuFragment(MessageFragment.newInstance(Bundle.EMPTY));
                } else {
                    getFragmentManagerHelper().onBack();
                }
            }
        }
    }

    @OnClick(R.id.inputSticker)
    void openSticker() {
        if (giphy.isShow()) {
            updateInput(Event.GIF_HIDE);
        } else {
            if (stickerResponse != null) {
                if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED) {
                    closeSticker(true);
                    openInput();
                } else {
                    // The keyboard is closed and the banner hidden first, and the panel appears
                    // 200 ms later through the handler.
                    Utils.closeKeyboard(getActivity());
                    hideAd();
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            state_keyboard = STATE_KEYBOARD.SMILES_OPENED;
                            inputSticker.setImageResource(R.drawable.ic_keyboard_black_24px);
                            stickerView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                    // The page adapter is created once per instance. The first open attaches it to
                    // the pager and tabs, and later opens only re-sort the recent stickers.
                    if (stickersPageAdapter == null) {
                        stickersPageAdapter = new StickersPageAdapter(getActivity());
                    }
                    if (viewPager.getAdapter() == null) {
                        viewPager.setAdapter(stickersPageAdapter);
                        tabPager.setViewPager(viewPager);
                    } else {
                        stickersPageAdapter.updateRecent();
                    }
                    // Gives focus to the root view, so the back-key listener set in
                    // onViewStateRestored receives the key while the panel is open.
                    getView().setFocusableInTouchMode(true);
                    getView().requestFocus();
                    // An offscreen limit of count - 1 keeps every sticker page alive. For example,
                    // the recent page plus four packs gives 5 pages and a limit of 4.
                    if (stickersPageAdapter.getCount() > 0)
                        viewPager.setOffscreenPageLimit(stickersPageAdapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * Hides the panel and clears the state. The icon reset is optional because in GIF mode that
     * button must keep its close icon.
     */
    void closeSticker(boolean resetStickerIcon) {
        if (resetStickerIcon)
            inputSticker.setImageResource(R.drawable.ic_sticker_grey_24px);
        state_keyboard = STATE_KEYBOARD.NONE;
        stickerView.setVisibility(View.GONE);
    }

    /**
     * Typing payload for the socket: the own id and the partner id as numbers, plus the own photo
     * thumb. A non-numeric id makes Long.valueOf throw, and then an empty object is returned.
     */
    private JSONObject getTyping() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "typing");
            object.put("s", Long.valueOf(EvvetoApp.getUser_2().id(getActivity())));
            object.put("r", Long.valueOf(getArguments().getString("user_id", "0")));
            object.put("p", String.valueOf(EvvetoApp.getUser_2().getPhotoThumb()));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Like getTyping, but typed "was_read" and carrying the user's name. It is sent after a new
     * partner message arrives or an unread thread is loaded.
     */
    private JSONObject getWasRead() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "was_read");
            object.put("s", Long.valueOf(EvvetoApp.getUser_2().id(getActivity())));
            object.put("r", Long.valueOf(getArguments().getString("user_id", "0")));
            object.put("p", String.valueOf(EvvetoApp.getUser_2().getPhotoThumb()));
            object.put("n", String.valueOf(EvvetoApp.getUser_2().name));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Builds a message object with the sender and receiver swapped (the partner as s, this user as
     * r), the type offset by 100, and ts in seconds.
     */
    private JSONObject getDuplicate(String text, int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", type + 100);
            object.put("r", EvvetoApp.getUser_2().id);
            object.put("s", getArguments().getString("user_id", "0"));
            object.put("p", getArguments().getString("image", ""));
            object.put("n", getArguments().getString("name", ""));
            object.put("m", text);
            object.put("ts", System.currentTimeMillis() / 1000);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Upload callbacks for photo attachments. The local file path is stored when the upload is
     * prepared, and when it finishes the server hash is added and the message is sent.
     */
    private UploadPhotoPresenter.OnShowEventListener onShowEventListener = new UploadPhotoPresenter.OnShowEventListener() {

        // One builder is kept for the listener's lifetime, and each upload overwrites its attach
        // path and key before build.
        Message.Builder messageStub = new Message.Builder().setUserId(EvvetoApp.getUser_2().id(getActivity()))
                .setType(ChatRecyclerAdapter.PHOTO_TYPE);


        @Override
        public void onPhotoStartLoading(UploadPhotoPresenter.UploadSource uploadSource) {
        }

        @Override
        public void onPhotoPrepareLoading(File align) {
            messageStub.setAttach(align.getAbsolutePath());
        }

        @Override
        public void onPhotoFailed() {
        }

        @Override
        public void onPhotoLoadingFinish(Photo photo) {
            messageStub.setKeyAttach(photo.hash);
            Message message = messageStub.build();
            message.readType = MessageReadType.SENDING;
            sendMessage(message);
        }

        @Override
        public void onDialogDismiss() {
        }
    };

    /**
     * Sends a photo message from an existing attachment path and key, marked as sending.
     */
    private void sendPhotoMessage(String attach, String keyAttach) {
        Message message = new Message.Builder()
                .setUserId(EvvetoApp.getUser_2().id(getActivity()))
                .setType(ChatRecyclerAdapter.PHOTO_TYPE)
                .setAttach(attach)
                .setKeyAttach(keyAttach)
                .build();
        message.readType = MessageReadType.SENDING;
        sendMessage(message);
    }

    private void sendStickersMessage(String key, String image) {
        // A user without a photo gets the upload-photo dialog instead of sending the sticker.
        if (counterNoPhoto == 0 && EvvetoApp.getUser_2().noPhoto) {
            UploadPhotoDialog.newInstance().show(getFragmentManagerHelper().getCurrentFragmentManager());
            counterNoPhoto = 0;
            return;
        }
        Message message = new Message.Builder()
                .setUserId(EvvetoApp.getUser_2().id(getActivity()))
                .setType(ChatRecyclerAdapter.STICKER_TYPE)
                .setMessage(key)
                .setSticker(image)
                .build();
        message.readType = MessageReadType.SENDING;
        sendMessage(message);
    }

    private void sendTextMessage(String message) {
        // Empty text is ignored. Type 1 is the type that sendMessage checks to clear the input
        // box.
        if (!message.isEmpty()) {
            if (counterNoPhoto == 0 && EvvetoApp.getUser_2().noPhoto) {
                UploadPhotoDialog.newInstance().show(getFragmentManagerHelper().getCurrentFragmentManager());
                counterNoPhoto = 0;
                return;
            }
            Message m = new Message.Builder()
                    .setUserId(EvvetoApp.getUser_2().id(getActivity()))
                    .setType(1)
                    .setMessage(message).build();
            m.readType = MessageReadType.SENDING;
            sendMessage(m);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (state_keyboard == STATE_KEYBOARD.SMILES_OPENED) {
                            closeSticker(true);
                        } else if (state_keyboard == STATE_KEYBOARD.KEYBOARD_OPENED) {
                            Utils.closeKeyboard(getActivity());
                            state_keyboard = STATE_KEYBOARD.NONE;
                        } else if (getFragmentManagerHelper() != null) {
                            getFragmentManagerHelper().onBack();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // When restored from saved state, a visible progress bar is hidden.
        if (savedInstanceState != null) {
            if (progressBar != null) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Allows one send per 500 ms and updates the timestamp only when the send is allowed. For
     * example, sends at 1000, 1300 and 1600 ms give true, false and true, because 1300 is only 300
     * ms after 1000.
     */
    private boolean hasSendMessage() {
        if (System.currentTimeMillis() - lastSendTS > 500) {
            lastSendTS = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the message at once, then posts it. On success it counts the sender change, sets the
     * message's read mark and tells other screens through ChangeData. A network failure marks it
     * ERROR for retry. Any other failure removes it, and a 408 status also opens the captcha
     * dialog.
     */
    private void sendMessage(final Message message) {
        if (!hasSendMessage()) {
            return;
        }
        // Only text messages clear the input, and only after the throttle accepts them. A text
        // that is throttled stays in the box.
        if (message.t == 1) inputText.getText().clear();
        JSONObject jsonObject = null;
        // A GIF is sent as JSON made from its Gson form. If that fails, the request goes out with
        // a null GIF object.
        if (message.gif != null) {
            try {
                jsonObject = new JSONObject(new Gson().toJson(message.gif));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        addMessage(message);
        EvvetoApp.getApiService().sendMessageChat(getArguments().getString("user_id"), message.m, message.keyAttach, jsonObject,
                message.t, new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        if (isAdded()) {
                            downDeepMessage(message);
                            // indexOf + 2 equals size only when the message is the last real entry
                            // before the placeholder. For example, [date, A, M, typing] has size 4
                            // and M at index 2, so M becomes DELIVERED. If later entries exist, it
                            // becomes NONE.
                            int index = messages.indexOf(message) + 2;
                            if (index == messages.size()) {
                                message.readType = MessageReadType.DELIVERED;
                            } else {
                                message.readType = MessageReadType.NONE;
                            }
                            adapter.notifyItemChanged(messages.indexOf(message));
                        }
                        // Logs chat success to Crashlytics Answers when an instance exists.
                        if (Answers.getInstance() != null)
                            Answers.getInstance().logCustom(new CustomEvent("Chat").putCustomAttribute("Success", "True"));
                        setChangeData(message);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Answers.getInstance().logCustom(new CustomEvent("Chat").putCustomAttribute("Success", "False"));
                        if (isAdded() && error != null) {
                            // A NETWORK failure keeps the bubble with an ERROR mark, which the
                            // retry event handles. Any other failure removes it and scrolls to the
                            // new end.
                            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                                message.readType = MessageReadType.ERROR;
                                adapter.notifyItemChanged(messages.indexOf(message));
                            } else {
                                int removedIndex = messages.indexOf(message);
                                messages.remove(message);
                                if (adapter.getItemCount() > 0) {
                                    adapter.notifyItemRemoved(removedIndex);
                                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                if (error.getResponse() != null && error.getResponse().getStatus() == 408) {
                                    openCaptcha();
                                }
                            }
                        }
                    }
                });
    }

    private void openCaptcha() {
        // Shows a captcha image with a text field. Accept submits the answer. A failure closes the
        // dialog, opens a new one with a fresh image, and shows the server's error message if one
        // can be parsed.
        if (getActivity() == null) return;
        View dialogView = View.inflate(getActivity(), R.layout.dialog_captcha, null);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.image);
        final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        // The image is loaded through a separate Picasso that uses the app's OkHttp client. The
        // URL is a base address from a system property with a fallback, plus the session token as
        // a query parameter.
        Picasso.Builder builder = new Picasso.Builder(getActivity());
        builder.downloader(new OkHttpDownloader(EvvetoApp.getOkHttpClient()));
        Picasso built = builder.build();
        built.load(System.getProperty("evveto.api.url", "https://api.service.example") + "/messages/captcha?token=" + PreferenceManagerUtils.getToken(getActivity())).into(imageView);
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(dialogView, true)
                .positiveText(R.string.accept)
                .negativeColor(Color.parseColor("#767676"))
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EvvetoApp.getApiService().setCaptcha(editText.getText().toString(), new retrofit.Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (isVisible()) {
                                    dialog.dismiss();
                                    openCaptcha();
                                    try {
                                        // The error body is read as raw bytes and parsed as
                                        // ErrorResponse. Any failure here, such as a missing body,
                                        // is caught and only logged.
                                        TypedByteArray typedByteArray = (TypedByteArray) error.getResponse().getBody();
                                        String response = new String(typedByteArray.getBytes());
                                        ErrorResponse errorResponse = new Gson().fromJson(response, ErrorResponse.class);
                                        if (errorResponse != null) {
                                            if (errorResponse.error != null)
                                                Toast.makeText(getActivity(), errorResponse.error.message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                })
                .show();
        // Opens the keyboard on the captcha field, so the answer can be typed at once.
        Utils.showKeyboard(editText);
    }

    /**
     * Appends one message while keeping the typing placeholder last. It removes the placeholder,
     * groups the message with the previous one by sender, clears the previous message's read mark
     * unless it is READ or ERROR, and adds a date entry for a gap of 3600 or more. For example, a
     * last ts of 1000 and a new ts of 5000 add a date first.
     */
    private void addMessage(Message message) {
        // 904 / 905: promotion placeholders shown in an empty chat
        if (messages.size() == 1 &&
                (messages.get(messages.size() - 1).t == ChatRecyclerAdapter.TYPE_PROMOTION_CONVERSION
                        || messages.get(messages.size() - 1).t == ChatRecyclerAdapter.TYPE_PROMOTION_MUTUALS)) {
            messages.remove(messages.size() - 1);
            // After the removal, size is 0, which is the index the promotion entry had.
            adapter.notifyItemRemoved(messages.size());
        }
        // More than one entry means real messages plus the placeholder. A list that starts empty
        // gets no grouping and no date entry.
        if (messages.size() > 1) {
            // drop the trailing typing placeholder before appending
            messages.remove(messages.size() - 1);
            Message lastMessage = messages.get(messages.size() - 1);
            // The same sender continues the group with DEFAULT status, or starts a new one with
            // START after a gap of 3600 or more. A different sender keeps the status the builder
            // gave.
            if (message.s.equals(lastMessage.s)) {
                message.status = MessageViewType.DEFAULT;
                if (message.ts - lastMessage.ts >= 3600) {
                    message.status = MessageViewType.START;
                }
            }
            if (!(lastMessage.readType == MessageReadType.READ || lastMessage.readType == MessageReadType.ERROR))
                lastMessage.readType = MessageReadType.NONE;
            if (message.ts - lastMessage.ts >= 3600) {
                if (lastMessage.t != ChatRecyclerAdapter.TYPE_DATE) {
                    // 903: time separator
                    messages.add(new Message.Builder().setType(ChatRecyclerAdapter.TYPE_DATE).setTs(message.ts).build());
                }
            }
            // Rebinds the two positions at the list's end, so the previous message's read mark and
            // grouping are redrawn.
            adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 2);
        }
        messages.add(message);
        addTyping();
        // Announces the new placeholder and scrolls to the bottom. A full refresh is used only
        // when the adapter reports no items.
        if (adapter.getItemCount() > 0) {
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Promotion entry for an empty, non-mutual thread, carrying the partner's photo for the
     * adapter to show.
     */
    private void addPromotionSticker() {
        Message message = new Message.Builder().setType(ChatRecyclerAdapter.TYPE_PROMOTION_CONVERSION).
                setSticker(getArguments().getString("image", "empty")).build();
        messages.add(message);
    }

    /**
     * Promotion entry for an empty mutual thread, also carrying the partner's photo.
     */
    private void addPromotionMutuals() {
        Message message = new Message.Builder().setType(ChatRecyclerAdapter.TYPE_PROMOTION_MUTUALS).
                setSticker(getArguments().getString("image", "empty")).build();
        messages.add(message);
    }

    private void addTyping() {
        // 999: typing indicator placeholder kept at the end of the list
        Message mes = new Message.Builder().setType(ChatRecyclerAdapter.TYPE_TYPING).build();
        messages.add(mes);
    }

    private void removePromotion() {
    }


    @Override
    public void onPauseCycle() {
    }

    @Override
    public void onResumeCycle() {

    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.closeKeyboard(getActivity());
        inputText.clearFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Prepares a page in place and returns the same list. It adds a leading date entry, and on a
     * full load it sets read marks. It then sets each message's grouping status and inserts date
     * entries for gaps of 3600 or more. An empty page is returned unchanged.
     */
    private List<Message> setStatusArray(boolean isLoad, boolean isEnd, LinkedList<Message> obj) {
        if (obj.size() > 0) {
            obj.add(0, (new Message.Builder().setType(ChatRecyclerAdapter.TYPE_DATE).setTs(obj.get(0).ts)).build());
        }
        // This check stops the getLast calls below from running on an empty page.
        if (obj.size() < 1) return obj;
        if (!isLoad) {
            if (obj.getLast().s.equals(EvvetoApp.getUser_2().id(getContext()))) {
                // The own last message shows as delivered, and the walk back marks the newest own
                // message older than lastReadTime as READ. For example, with lastReadTime 500 and
                // own messages at 300 and 600, 600 stays DELIVERED and 300 becomes READ.
                obj.getLast().readType = MessageReadType.DELIVERED;
                //Go previous message from SenderId, and set isRead(SOLID_CHECK)
                for (int i = obj.size() - 1; i >= 0; --i) {
                    Message m = obj.get(i);
                    if (m.s.equals(EvvetoApp.getUser_2().id(getContext())) && m.ts < lastReadTime) {
                        m.readType = MessageReadType.READ;
                        break;
                    }
                }

            } else {
                // The partner wrote last, so the newest own message is marked READ.
                for (int i = obj.size() - 1; i >= 0; --i) {
                    Message m = obj.get(i);
                    if (m.s.equals(EvvetoApp.getUser_2().id(getContext()))) {
                        m.readType = MessageReadType.READ;
                        break;
                    }
                }
            }
        }
        // When a date entry is inserted at i, the next pass compares the same message with that
        // entry. Their timestamps are equal, so no second date is added, and the message's status
        // is set again from that comparison.
        for (int i = 1; i < obj.size(); ++i) {
            Message m1 = obj.get(i - 1);
            Message m2 = obj.get(i);
            m2.status = MessageViewType.START;
            if (m2.s.equals(m1.s)) {
                m2.status = MessageViewType.DEFAULT;
            }
            if (m2.ts - m1.ts >= 3600) {
                if (m1.t != ChatRecyclerAdapter.TYPE_DATE)
                    obj.add(i, (new Message.Builder().setType(ChatRecyclerAdapter.TYPE_DATE).setTs(m2.ts)).build());
            }
        }
        return obj;
    }

    /**
     * Posts the sent message and the partner id on the bus.
     */
    private void setChangeData(Message message) {
        if (message != null) {
            ChatEvent.ChangeData event = new ChatEvent.ChangeData(
                    message,
                    getArguments().getString("user_id")
            );
            EvvetoApp.getBus().post(event);
        }
    }

    /**
     * Sticker pager: page 0 is the recent-stickers grid and the other pages are sticker packs from
     * stickerResponse. Tapping any sticker sends it and adds it to the recents. Recent updates
     * replace page 0's data.
     */
    private class StickersPageAdapter extends PagerAdapter
            implements PagerSlidingTabStrip.CustomTabProvider, RecentStickerAdapter.OnRecStickerUpdateListener {
        Context context;
        RecentStickerAdapter recentStickerAdapter;

        StickersPageAdapter(Context context) {
            this.context = context;
            recentStickerAdapter = new RecentStickerAdapter(context, recentStickersList, this);
            // Adds the recent set at index 0 of the sticker list, which shifts the packs one
            // place. openSticker creates this adapter only when none exists, so the insert happens
            // once per instance.
            stickerResponse.data.stickers.add(0, recentStickersList.getSticker());
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            RelativeLayout empty = (RelativeLayout) View.inflate(context, R.layout.view_gridview_sticker, null);
            GridView gridView = (GridView) empty.findViewById(R.id.grid);
            TextView emptyText = (TextView) empty.findViewById(R.id.empty);
            if (stickerResponse != null && stickerResponse.data != null) {
                if (position == 0) {
                    if (stickerResponse.data.stickers.get(position).items.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    gridView.setAdapter(recentStickerAdapter);
                } else {
                    gridView.setAdapter(new StickerAdapter(context, 0, stickerResponse.data.stickers.get(position).items));
                }
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                        sendStickersMessage(stickerResponse.data.stickers.get(position).items.get(p).key,
                                stickerResponse.data.stickers.get(position).items.get(p).androidImg);
                        // The sticker is recorded as recent after it is sent. The recent adapter
                        // then calls onRecentStickerUpdate.
                        recentStickerAdapter.addRecentSticker(new RecentSticker(stickerResponse.data.stickers.get(position).items.get(p)));
                    }
                });
            }
            container.addView(empty);
            // Tags the page with its position.
            empty.setTag(position);
            return empty;
        }

        /**
         * Re-sorts the recent stickers on later opens of the panel.
         */
        void updateRecent() {
            if (recentStickerAdapter != null) {
                recentStickerAdapter.sortRecentStickers();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Includes the recent page, so it equals the number of packs + 1.
            return stickerResponse.data.stickers.size();
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_custom_tab, parent, false);
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.image);
            // The recent tab uses a fixed clock drawable, and pack tabs load their preview image.
            if (position == 0) {
                Picasso.with(context).load(R.drawable.ic_time_stickers).into(imageView);
            } else {
                Picasso.with(context).load(stickerResponse.data.stickers.get(position).info.preview).into(imageView);
            }
            return linearLayout;
        }

        @Override
        public void onRecentStickerUpdate(Sticker sticker) {
            if (stickerResponse != null && stickerResponse.data != null) {
                boolean notifyDS = stickerResponse.data.stickers.get(0).items.isEmpty();
                stickerResponse.data.stickers.set(0, sticker);
                if (notifyDS) notifyDataSetChanged();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page get recreated on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so identity comparison matches page and
            // view.
            return view == object;
        }

        @Override
        public void tabSelected(View tab) {
        }

        @Override
        public void tabUnselected(View tab) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getView() != null) {
            ((KeyboardDetectorLinearLayout) getView()).removeKeyboardStateChangedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManagerUtils.setLastChatId(getActivity(), "-1");
        PreferenceManagerUtils.setRecentStickers(getActivity(), recentStickersList);
        weakHandler.removeCallbacksAndMessages(null);
        adapter.destroy();
        giphy.clearMemory();
    }

    /**
     * Hides the progress bar once a response, empty or not, has been handled.
     */
    private void notifyUI() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EvvetoApp.getBus().register(this);
        UserEventCounterUtil.getInstance().trackStep(this, StepType.SHOW);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EvvetoApp.getBus().unregister(this);
        UserEventCounterUtil.getInstance().trackStep(this, StepType.RETURN);
    }

    @Override
    public void onGifSelected(Gif gif) {
        Message.Builder builder = new Message.Builder()
                .setUserId(EvvetoApp.getUser_2().id(getActivity()))
                .setType(ChatRecyclerAdapter.GIF_TYPE);
        builder.setAttach(gif.getImage().getPreview().getUrl());
        builder.setKeyAttach(gif.getId());
        Message message = builder.build();
        com.evveto.android.api.model.chat.Gif chatGif = new com.evveto.android.api.model.chat.Gif();
        chatGif.gif = gif.getImage().getPreview().getUrl();
        chatGif.w = gif.getImage().getPreview().getWidth();
        chatGif.h = gif.getImage().getPreview().getHeight();
        chatGif.img = gif.getImage().getPreviewImg().getUrl();
        message.gif = chatGif;
        message.m = "Send you Gif";
        message.readType = MessageReadType.SENDING;
        sendMessage(message);
        updateInput(Event.GIF_HIDE);
    }

    /**
     * Shows a refusal hint beside the relevant attach button. The same text already visible is not
     * shown again. The hint is made invisible first so it has a size, then placed and animated
     * after layout.
     */
    private void showAttachBlockText(String text, final int type) {
        if (attachBlockHint.getVisibility() == View.VISIBLE &&
                text.equals(attachBlockHint.getText())) {
            return;
        }
        attachBlockHint.setVisibility(View.INVISIBLE);
        attachBlockHint.setText(text);
        attachBlockHint.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        attachBlockHint.getLayoutParams();
                if (type == TYPE_ATTACH) {
                    // A photo hint sits left of the GIF button by the GIF button's width plus a
                    // quarter of the photo button's width, and a GIF hint by half the GIF button's
                    // width. For example, with 48 px buttons these are 60 and 24.
                    layoutParams.rightMargin = attachGif.getMeasuredWidth() + attachFile.getMeasuredWidth() / 4;
                } else if (type == TYPE_GIF) {
                    layoutParams.rightMargin = attachGif.getMeasuredWidth() / 2;
                }
                attachBlockHint.setLayoutParams(layoutParams);
                ObjectAnimator scalerX = ObjectAnimator.ofFloat(attachBlockHint, View.SCALE_X, 0f, 1.f);
                ObjectAnimator scalerY = ObjectAnimator.ofFloat(attachBlockHint, View.SCALE_Y, 0f, 1.f);
                // Single-value pivot animators move the pivot to the bottom-right corner, so the
                // hint grows from there.
                ObjectAnimator x = ObjectAnimator.ofFloat(attachBlockHint, "pivotX", attachBlockHint.getMeasuredWidth());
                ObjectAnimator y = ObjectAnimator.ofFloat(attachBlockHint, "pivotY", attachBlockHint.getMeasuredHeight());
                AnimatorSet set = new AnimatorSet();
                set.playTogether(scalerX, scalerY, x, y);
                set.setDuration(600);
                // The scale-up bounces over 600 ms.
                set.setInterpolator(new NewBounceInterpolator());
                set.start();
                attachBlockHint.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideAttachBlockText() {
        // Shrinks the hint to zero over 200 ms and sets it GONE when done, so the next
        // showAttachBlockText starts from a hidden hint.
        attachBlockHint.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator scalerX = ObjectAnimator.ofFloat(attachBlockHint, View.SCALE_X, 1.f, 0f);
                ObjectAnimator scalerY = ObjectAnimator.ofFloat(attachBlockHint, View.SCALE_Y, 1.f, 0f);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(200);
                set.playTogether(scalerX, scalerY);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        attachBlockHint.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                set.start();
            }
        });
    }

    /**
     * Input surface that is open: none, the soft keyboard, or the sticker panel.
     */
    private enum STATE_KEYBOARD {
        NONE,
        KEYBOARD_OPENED,
        SMILES_OPENED
    }
}
