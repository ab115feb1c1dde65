/*
 * Shows candidate profiles one at a time from a queue filled by the people API, and lets the user
 * like, skip, report, step back one profile, or open the profile, chat or photos. A response lands
 * in updateUI and fills usersList. callNextProfile takes the head of that queue and passes it to
 * nextProfile. nextProfile may open an upload-photo dialog or a native ad, then calls
 * updateUserInfo to bind the views. updateUserInfo also refills the photos list that
 * PhotoPagerAdapter pages over. The queue, currentUser, prevUser, the counters and the photos list
 * are shared state that every click handler reads and changes.
 */
package com.evveto.android.ui.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.interests.Interest;
import com.evveto.android.api.model.interests.InterestsCategory;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.api.model.peoples.PeoplesResponse;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.user.User;
import com.evveto.android.event.AdsEvent;
import com.evveto.android.event.ApiEvent;
import com.evveto.android.event.FilterEvent;
import com.evveto.android.listeners.IFragmentCycleListener;
import com.evveto.android.model.FilterUser;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.dialogs.UploadPhotoDialog;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.fragments.ads.AdRateNativeFragment;
import com.evveto.android.ui.view.NotifyingScrollView;
import com.evveto.android.ui.view.transformation.CropTransformation;
import com.evveto.android.ui.view.tutorial.OnAnchorViewTouchListener;
import com.evveto.android.ui.view.tutorial.TutorialView;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

import retrofit.RetrofitError;

/**
 * The fragment passes itself as the callback to getPeoples, so people responses come back through
 * updateUI and failures through updateFailedUI.
 */
public class RateUserFragment extends AbstractBaseResponse<PeoplesResponse>
        implements IFragmentCycleListener {
    private static final String TAG = "RateUserFragment";

    @Nullable
    @BindView(R.id.pageView)
    protected ViewPager viewPager;
    @Nullable
    @BindView(R.id.indicator)
    protected UnderlinePageIndicator indicator;
    @Nullable
    @BindView(R.id.scrollView)
    protected NotifyingScrollView scrollView;
    @Nullable
    @BindView(R.id.fakeView)
    protected FrameLayout fakeView;
    @Nullable
    @BindView(R.id.userId)
    protected TextView userId;
    @Nullable
    @BindView(R.id.framePhoto)
    protected FrameLayout framePhoto;
    @Nullable
    @BindView(R.id.photos)
    protected TextView photoSize;
    @Nullable
    @BindView(R.id.infoBlock2)
    protected View infoBlock2;
    @Nullable
    @BindView(R.id.name)
    protected TextView name;
    @Nullable
    @BindView(R.id.age)
    protected TextView age;
    @Nullable
    @BindView(R.id.location)
    TextView location;
    @Nullable
    @BindView(R.id.onlineView)
    protected ImageView onlineView;
    @Nullable
    @BindView(R.id.country)
    protected TextView country;
    @Nullable
    @BindView(R.id.image)
    protected ImageView photo;
    @Nullable
    @BindView(R.id.city)
    protected TextView city;
    @BindView(R.id.btn_like)
    protected ImageButton likeUser;
    @BindView(R.id.btn_dislike)
    protected ImageButton dislikeUser;
    @Nullable
    @BindView(R.id.about)
    TextView about;
    @Nullable
    @BindView(R.id.education)
    TextView education;
    @Nullable
    @BindView(R.id.work)
    TextView work;
    @Nullable
    @BindView(R.id.interests)
    FlowLayout interests;

    @BindView(R.id.backUser)
    protected ImageButton backUser;

    @Nullable
    @BindView(R.id.language)
    TextView language;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The indexes are fixed by the order in the annotation: 0 is about, 1 education, 2 work and 3
     * interests. updateUserInfo hides or shows each section by these positions.
     */
    @Nullable
    @BindViews({R.id.aboutView, R.id.educationView, R.id.workView, R.id.interestView})
    View[] views;

    private TutorialView tutorialView;
    /**
     * Holds the profiles waiting to be shown. Profiles are polled from the head. callPrevUser
     * pushes the current profile back onto the head so that it comes up again next.
     */
    private ArrayDeque<User> usersList;
    private boolean isShown;
    /**
     * When currentUser and prevUser hold the same id, the user has just gone back. callNextProfile
     * then clears prevUser instead of moving the pair forward.
     */
    private User currentUser;
    private User prevUser;
    /**
     * This is the same list instance that PhotoPagerAdapter reads. It is cleared and refilled in
     * place for each profile rather than replaced.
     */
    private ArrayList<Photo> photos;
    private PhotoPagerAdapter photoPagerAdapter;
    /**
     * Counts the profiles rated since the last native ad. nextProfile shows an ad when the count
     * is a nonzero multiple of the configured frequency. The ad listener resets it to 0.
     */
    private int counterNext;
    /**
     * Grows only on likes. nextProfile acts only when it equals exactly 3.
     */
    private int counterNoPhoto;
    /**
     * Catalogue of interest categories that turns a user's numeric interest ids into names and
     * icons. When it is null or fails validate(), the interests section is hidden.
     */
    private InterestsResponse interestsRes;

    /**
     * Blocks a second people request while one is still pending. updateUI and updateFailedUI clear
     * it.
     */
    private boolean isLoadingData = false;
    /**
     * Filled with the ids still queued when the queue reaches four entries. updateData sends them
     * as a comma-separated list. updateUI clears them once a response arrives.
     */
    private List<String> lastIdUsers = new ArrayList<>();

    public static RateUserFragment newInstance() {
        final RateUserFragment fragment = new RateUserFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before the fragment is attached, so it reads the stored interests through the
     * application context.
     */
    public RateUserFragment() {
        interestsRes = PreferenceManagerUtils.getInterests(EvvetoApp.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the queue, counters and current user across configuration
        // changes. Only the views and the photo adapter are rebuilt.
        setRetainInstance(true);
        // With the instance retained, onCreate does not run again on rotation, so these
        // collections and their contents live on.
        usersList = new ArrayDeque<>();
        photos = new ArrayList<>();
        photoPagerAdapter = new PhotoPagerAdapter(getActivity(), photos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_rate_reverse, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is rebuilt for each new view so that it inflates with the current activity.
        // It still wraps the same photos list.
        photoPagerAdapter = new PhotoPagerAdapter(getActivity(), photos);
        // In landscape the method stops before any pager, indicator, scroll or tutorial setup.
        // Views such as viewPager are nullable and may be absent there.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(8);
        indicator.setSelectedColor(Color.WHITE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Posting the work waits for layout, so view.getHeight() is measured instead of 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The division runs first and is integer division, so the height is cut to whole
                // hundreds. A height of 1999 gives 19 * 70 = 1330 rather than 1399.
                final int frameHeight = view.getHeight() / 100 * 70;
                // The fragment may have been detached, or its views unbound, before this runnable
                // runs.
                if (!isAdded() || fakeView == null) {
                    return;
                }
                fakeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, frameHeight));
                framePhoto.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, frameHeight));
                Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.pattern_black_image_shadow);
                // The scroll limit is the frame height minus the status bar and the shadow
                // drawable's height. For example, 700 - 50 - 100 = 550. Without the drawable, the
                // fallback term is 80dp minus the compact header dimension.
                final int scrollMax = frameHeight - Utils.getStatusBarHeight(getActivity())
                        - (drawable != null ? drawable.getIntrinsicHeight() : Utils.pxFromDp(getActivity(), 80) - getResources()
                        .getDimensionPixelSize(R.dimen.material_drawer_account_header_compact));
                scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ScrollView who, int x, int y, int oldX, int oldY) {
                        // Parallax: the photo frame moves up by y and the pager moves down by y /
                        // 1.2, so the picture drifts more slowly than the page. At y = 120 the
                        // frame sits at -120 and the pager at +100. Past scrollMax both stay
                        // clamped. A zero duration applies each change at once.
                        if (y <= scrollMax) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(framePhoto, View.TRANSLATION_Y, -y);
                            animator.setDuration(0);
                            animator.start();
                            animator = ObjectAnimator.ofFloat(viewPager, View.TRANSLATION_Y, (int) (y / 1.2));
                            animator.setDuration(0);
                            animator.start();
                        } else {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(framePhoto, View.TRANSLATION_Y, -scrollMax);
                            animator.setDuration(0);
                            animator.start();
                            animator = ObjectAnimator.ofFloat(viewPager, View.TRANSLATION_Y, (int) (scrollMax / 1.2));
                            animator.setDuration(0);
                            animator.start();
                        }
                    }
                });
                // The adapter is attached only after framePhoto has its size, so the first pages
                // can crop to the frame's aspect ratio.
                photoPagerAdapter.setSizeFrame();
                viewPager.setAdapter(photoPagerAdapter);
                indicator.setViewPager(viewPager);
            }
        });
        // The tutorial appears only while its preference flag is still set and getUserDayLifetime
        // is above 1.
        if (PreferenceManagerUtils.TutorialHelper.isShowRateFilterTutorial(getContext()) && Utils.getUserDayLifetime() > 1) {
            addTutorialView(view.findViewById(R.id.ic_filterButton));
        }
    }

    /**
     * Posts to the anchor view so that it is laid out before the overlay measures it. The overlay
     * is attached to the activity's ad_container. Touching the anchor clears the flag, so
     * onViewCreated will not add the tutorial again.
     */
    private void addTutorialView(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                tutorialView = new TutorialView.Builder(getContext(), (FrameLayout) getActivity().findViewById(R.id.ad_container))
                        .setAnchorView(view)
                        .withAnimation(true)
                        .setAnimationDuration(300)
                        .setDescriptionText(R.string.tutorial_rate_text)
                        .setButtonText(R.string.tutorial_message_action)
                        .setAnchorViewTouchedListener(new OnAnchorViewTouchListener() {
                            @Override
                            public void onAnchorViewTouched() {
                                PreferenceManagerUtils.TutorialHelper.setShowRateFilterTutorial(getContext(), false);
                            }
                        }).build();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user", currentUser);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After the view is rebuilt, the retained currentUser is bound again through nextProfile.
        // This means the dialog and ad checks run once more as well.
        if (currentUser != null) {
            nextProfile(currentUser);
        }
    }


    /**
     * Joins the excluded ids and strips the trailing comma. ["a","b"] becomes "a,b," and then
     * "a,b". An empty list sends "".
     */
    @Override
    protected void updateData(int pageTag, int loaderId) {
        String users = "";

        for (String user : lastIdUsers) {
            users = users + user + ",";
        }
        if (!users.isEmpty()) {
            users = users.subSequence(0, users.length() - 1).toString();
        }
        EvvetoApp.getApiService().getPeoples(getFilter(), users, this);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        // Clearing the flag lets the next callNextProfile request data again.
        isLoadingData = false;
        progressBar.setVisibility(View.GONE);
        // A retry view is placed over the photo frame. Its button reloads and then removes that
        // view.
        if (framePhoto != null) {
            framePhoto.addView(getErrorView());
        }
    }

    private View getErrorView() {
        View view = View.inflate(getContext(), R.layout.view_fail_rate, null);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
                if (framePhoto != null) {
                    framePhoto.removeView(view);
                }
            }
        });
        return view;
    }

    @Override
    protected void updateUI(PeoplesResponse data, boolean cache) {
        // A fresh response replaces the queue and a cached one is appended. Only a fresh,
        // non-empty response moves on to the next profile, so cached data waits until the user
        // rates.
        if (!cache) {
            usersList.clear();
        }
        isLoadingData = false;
        progressBar.setVisibility(View.GONE);
        // The excluded ids are used for one request only.
        lastIdUsers.clear();
        usersList.addAll(data.data.people);
        if (!cache && !usersList.isEmpty()) {
            callNextProfile();
        }
    }

    @OnClick(R.id.backUser)
    protected void onBackUser() {
        callPrevUser();
    }


    /**
     * Only the like path checks the like limit. A non-VIP user at the limit gets a premium message
     * with code 420 and stays on the same profile.
     */
    @OnClick(R.id.btn_like)
    protected void likeProfile() {
        if (currentUser != null) {
            if (Utils.getUserDayLifetime() == 0)
                AnalyticUtils.sendEvent("Rate", "Like");
            if (!EvvetoApp.getUser().isVip() && PreferenceManagerUtils.PremiumHelper.isUserLimitLikes(getContext())) {
                EvvetoApp.getBus().post(new ApiEvent.Error.PremiumMessage(420));
                return;
            }
            // The like request is sent without waiting for its result, and the fragment moves on
            // at once.
            EvvetoApp.getApiService().postPeople("like", currentUser.id, EvvetoApp.defaultResponse);
            counterNext++;
            counterNoPhoto++;
            currentUser.isLike = true;
            // When the other user has already liked back, the match screen is pushed. The queue
            // still advances behind it.
            if (currentUser.isLiked) {
                getFragmentManagerHelper().onChangeFragmentStack(RateMatchFragment.newInstance(currentUser));
            }
            callNextProfile();
        }
    }

    @OnClick(R.id.btn_dislike)
    protected void dislikeProfile() {
        if (currentUser != null) {
            if (Utils.getUserDayLifetime() == 0)
                AnalyticUtils.sendEvent("Rate", "Dislike");
            // Sends "skip" instead of "like". It does not count toward counterNoPhoto and has no
            // like limit.
            EvvetoApp.getApiService().postPeople("skip", currentUser.id, EvvetoApp.defaultResponse);
            counterNext++;
            currentUser.isLike = false;
            callNextProfile();
        }
    }


    @Optional
    @OnClick(R.id.photos)
    protected void photosView() {
        if (currentUser != null) {
            final Bundle args = new Bundle();
            args.putInt("position", 0);
            args.putSerializable("images", (Serializable) currentUser.photos);
            getFragmentManagerHelper().onChangeFragmentStack(PhotoFragment.newInstance(currentUser.photos, 0, currentUser.id));
        }
    }

    @Optional
    @OnClick(R.id.name)
    protected void profile() {
        if (currentUser != null) {
            if (Utils.getUserDayLifetime() == 0)
                AnalyticUtils.sendEvent("Rate", "Profile");
            final Bundle args = new Bundle();
            args.putString("user_id", currentUser.id);
            args.putString("user_name", currentUser.nameAge());
            args.putBoolean("online", currentUser.isOnline);
            args.putString("image", currentUser.getPhotoThumb());
            getFragmentManagerHelper().onChangeFragmentStack(UserProfileFragment.newInstance(args));
        }
    }

    @OnClick(R.id.btn_sympathy)
    protected void messageProfile() {
        if (currentUser != null) {
            if (Utils.getUserDayLifetime() == 0)
                AnalyticUtils.sendEvent("Rate", "Message");
            final Bundle args = new Bundle();
            args.putString("user_id", currentUser.id);
            args.putString("name", currentUser.nameAge());
            args.putBoolean("online", currentUser.isOnline);
            // The chat is opened with the middle-sized photo, while the profile screen gets the
            // thumbnail.
            args.putString("image", currentUser.getPhotoMiddle());
            getFragmentManagerHelper().onChangeFragmentStack(ChatFragment.newInstance(args));
        }
    }

    @Optional
    @OnClick(R.id.ic_filterButton)
    protected void filterUser() {
        getFragmentManagerHelper().onChangeFragmentStack(FilterRateFragment.newInstance());
    }

    /**
     * A filter change reloads the queue so that the new filter map is used.
     */
    @Subscribe
    public void changeFilterSettings(FilterEvent filterEvent) {
        onRefresh();
    }

    /**
     * With no saved filter the map stays empty and the request carries no filter keys. A gender of
     * -1 asks for the opposite of the signed-in user's gender. 0 maps to "m", and any other value
     * maps to "f".
     */
    private Map<String, Object> getFilter() {
        final Map<String, Object> map = new HashMap<>();
        final FilterUser filterUser = PreferenceManagerUtils.FilterUserHelper.getFilterUser(getActivity());
        if (filterUser != null) {
            map.put("age_start", filterUser.from);
            map.put("age_end", filterUser.to);
            if (filterUser.gender != -1) {
                map.put("gender", (filterUser.gender == 0 ? "m" : "f"));
            } else {
                map.put("gender", EvvetoApp.getUser().isMan() ? "f" : "m");
            }
            map.put("country_id", filterUser.countryId);
            map.put("city_id", filterUser.cityId);
            map.put("filters", 1);
        }
        return map;
    }

    @Optional
    @OnClick(R.id.block)
    protected void blockUser() {
        if (currentUser != null) {
            ComplaintActivity.startComplaintActivity(this, ComplaintActivity.PLACE_SYMPATHY, currentUser.id,
                    currentUser.photo != null ? currentUser.photo.getOriginal() : null);
        }
    }

    /**
     * After a complaint is accepted, the reported profile is skipped and the back history is
     * dropped so the user cannot return to it. With an empty queue the reported profile stays on
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ComplaintActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (usersList.size() > 0) {
                counterNext++;
                prevUser = null;
                currentUser = null;
                backUser.setVisibility(View.GONE);
                callNextProfile();
            }
        }
    }

    /**
     * Undoes the highlighted like and dislike images that updateUserInfo sets after stepping back.
     */
    private void refreshButtons() {
        likeUser.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_rate_like));
        dislikeUser.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_rate_diss));
    }

    /**
     * Prefetches when three or fewer profiles remain. Example: the user views A and likes it, so
     * prevUser becomes A and B is shown. The user taps back, so B is pushed back to the head and A
     * is shown again. Liking A again matches prevUser, so prevUser is cleared and B is polled.
     */
    private void callNextProfile() {
        refreshButtons();

        // Recording the ids at exactly four means the next request, which starts at three or
        // fewer, can ask the server to leave out profiles that are already queued.
        if (usersList.size() == 4) {
            for (User user : usersList) {
                lastIdUsers.add(user.id);
            }
        }
        if (usersList.size() <= 3 && !isLoadingData) {
            moreData();
            isLoadingData = true;
        }
        if (prevUser != null && prevUser.id.equals(currentUser.id)) {
            prevUser = null;
            // poll() gives null on an empty deque, and nextProfile then keeps the shown profile.
            nextProfile(usersList.poll());
        } else {
            prevUser = currentUser;
            nextProfile(usersList.poll());
        }
    }

    /**
     * The upload-photo dialog fires only when counterNoPhoto is exactly 3 and the signed-in user
     * has no photo. It then resets the count.
     */
    private void nextProfile(User user) {
        if (user == null) {
            return;
        }
        if (counterNoPhoto == 3 && EvvetoApp.getUser() != null && EvvetoApp.getUser().noPhoto) {
            UploadPhotoDialog.newInstance().show(getFragmentManagerHelper().getCurrentFragmentManager());
            counterNoPhoto = 0;
        }
        // With a frequency of 10, the ad opens after the 10th rating. isShown blocks a second ad
        // until the first reports show or error, and both callbacks reset counterNext to 0. VIP
        // users never get the ad.
        if (counterNext % EvvetoApp.getAds().sympathyInterstitialFrequency == 0
                && counterNext != 0
                && !(isShown)
                && !(EvvetoApp.getUser().isVip())) {
            isShown = true;
            final AdRateNativeFragment fragment = AdRateNativeFragment.newInstance(Bundle.EMPTY);
            fragment.setOnShowListener(new AdRateNativeFragment.OnShowListener() {
                @Override
                public void onShow() {
                    counterNext = 0;
                    isShown = false;
                }

                @Override
                public void onError() {
                    counterNext = 0;
                    isShown = false;
                }
            });
            getFragmentManagerHelper().onChangeAdsFragment(fragment);
        }
        // The profile is bound whether or not an ad was opened over it.
        updateUserInfo(user);
    }

    /**
     * The current profile goes back to the head of the queue and the previous one is shown.
     * counterNext is decremented to undo the counted rating. Hiding the button limits going back
     * to one step.
     */
    private void callPrevUser() {
        counterNext--;
        backUser.setVisibility(View.GONE);
        usersList.push(currentUser);
        updateUserInfo(prevUser);
    }

    private void updateUserInfo(User user) {
        if (user == null) {
            return;
        }
        currentUser = user;
        // The back button appears only when a different previous profile exists. When the two
        // match, the user has returned, and the button for the earlier choice is shown pressed.
        if (prevUser != null && !prevUser.id.equals(currentUser.id)) {
            backUser.setVisibility(View.VISIBLE);
        } else if (prevUser != null) {
            if (prevUser.isLike) {
                likeUser.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.like_button_push));
            } else {
                dislikeUser.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.diss_like_button_push));
            }
        }
        if (photoSize != null) {
            photoSize.setVisibility(View.VISIBLE);
            // An empty photos list shows as 1. When the name view exists, this is overwritten
            // below with the pager's real page count.
            photoSize.setText(String.valueOf(user.photos.size() == 0 ? 1 : user.photos.size()));
        }
        if (name != null) {
            infoBlock2.setVisibility(View.VISIBLE);
            name.setText(user.name);
            // The age picks the plural form and is also passed as the format argument.
            age.setText(getResources().getQuantityString(R.plurals.agePlural, user.age, user.age));
            onlineView.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
            location.setText(String.valueOf(user.country + "\n" + user.city));
            language.setText(user.language);
            if (user.about == null || user.about.isEmpty()) {
                views[0].setVisibility(View.GONE);
            } else {
                views[0].setVisibility(View.VISIBLE);
                about.setText(user.about);
            }
            if (user.education == null || user.education.isEmpty()) {
                views[1].setVisibility(View.GONE);
            } else {
                views[1].setVisibility(View.VISIBLE);
                education.setText(user.education);
            }
            if (user.work == null || user.work.isEmpty()) {
                views[2].setVisibility(View.GONE);
            } else {
                views[2].setVisibility(View.VISIBLE);
                work.setText(user.work);
            }
            if (user.interests == null || user.interests.length <= 0) {
                views[3].setVisibility(View.GONE);
            } else {
                // Interest chips are built only when the catalogue is valid. Otherwise the section
                // is hidden even though the user has interests.
                if (interestsRes != null && interestsRes.validate()) {
                    views[3].setVisibility(View.VISIBLE);
                    interests.removeAllViews();
                    for (int k = 0; k < user.interests.length; k++) {
                        // At most five chips are shown, and the sixth slot becomes a "more" link.
                        // Seven interests give five chips plus the link. Exactly five give five
                        // chips and no link.
                        if (k == 5) {
                            View view = View.inflate(getActivity(), R.layout.view_interest_more, null);
                            view.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moreInterest();
                                }
                            });
                            interests.addView(view);
                            break;
                        }
                        View view = View.inflate(getActivity(), R.layout.view_interest, null);
                        TextView textView = (TextView) view.findViewById(R.id.text);
                        ImageView icon = (ImageView) view.findViewById(R.id.icon);
                        // The labeled break leaves both loops at the first match. An id found in
                        // no category leaves the chip with the layout's default text and icon.
                        categories:
                        for (InterestsCategory category : interestsRes.data.interestsCategories) {
                            for (Interest interest : category.interests) {
                                if (user.interests[k] == interest.interestId) {
                                    textView.setText(interest.interestName);
                                    icon.setImageResource(Utils.getIconWithCategory(category.categoryId));
                                    break categories;
                                }
                            }
                        }
                        interests.addView(view);
                    }
                } else {
                    views[3].setVisibility(View.GONE);
                }
            }
            // The first page always holds user.photo, followed by every photo not marked as the
            // avatar. The count label then matches the number of pager pages.
            scrollView.smoothScrollTo(0, 0);
            photos.clear();
            photos.add(0, user.photo);
            for (Photo photo : user.photos) {
                if (!photo.isAvatar) {
                    photos.add(photo);
                }
            }
            if (photoSize != null) {
                photoSize.setText(String.valueOf(photos.size()));
            }
            // Because getItemPosition returns POSITION_NONE, this drops every page and rebuilds
            // it. setCurrentItem then jumps to the first photo without animating.
            photoPagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0, false);
        } else {
            // Without the name view, only the original main photo is loaded into the single image
            // view.
            Picasso.with(getActivity())
                    .load(user.getPhotoOriginal())
                    .into(photo);
        }
    }

    /**
     * Replaces the truncated chip list with one chip for every interest, with no five-item cap and
     * no "more" link. The lookup is the same as in updateUserInfo.
     */
    protected void moreInterest() {
        interests.removeAllViews();
        if (currentUser.interests == null || currentUser.interests.length <= 0) {
            return;
        }
        if (interestsRes != null && interestsRes.validate()) {
            interests.removeAllViews();
            for (int k = 0; k < currentUser.interests.length; k++) {
                View view = View.inflate(getActivity(), R.layout.view_interest, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                categories:
                for (InterestsCategory category : interestsRes.data.interestsCategories) {
                    for (Interest interest : category.interests) {
                        if (currentUser.interests[k] == interest.interestId) {
                            textView.setText(interest.interestName);
                            icon.setImageResource(Utils.getIconWithCategory(category.categoryId));
                            break categories;
                        }
                    }
                }
                interests.addView(view);
            }
        }
    }

    @Override
    public void onResumeCycle() {
        // Posts a banner event on the bus each time the fragment's cycle resumes.
        EvvetoApp.getBus().post(new AdsEvent.Banner(0, true));
    }

    @Override
    public void onPauseCycle() {

    }

    @Override
    public void onDetach() {
        // The overlay sits on the activity's container, so it is removed here rather than left
        // behind after the fragment detaches.
        if (tutorialView != null) {
            tutorialView.destroyView();
        }
        super.onDetach();
    }

    private boolean isPremiumBlock(int code) {
        return code == 418 || code == 420 || code == 419;
    }

    /**
     * An inner class, so it reads the fragment's framePhoto and currentUser directly. Its pages
     * come from the fragment's shared photos list.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        public final String TAG = PhotoPagerAdapter.class.getSimpleName();
        private List<Photo> photoList;
        private LayoutInflater inflater;
        private Context context;

        public PhotoPagerAdapter(Context context, List<Photo> photoList) {
            this.photoList = photoList;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.view_rate_user, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            String path = photoList.get(position).getOriginal();
            RequestCreator requestCreator = Picasso.with(context).load(path);
            // When the frame has been measured, each image is cropped to the frame's aspect ratio,
            // centered horizontally and kept at the top. A 1080 by 700 frame gives a ratio of
            // about 1.54.
            if (framePhoto != null && framePhoto.getWidth() > 0 && framePhoto.getHeight() > 0) {
                requestCreator.transform(new CropTransformation((float) framePhoto.getWidth() / framePhoto.getHeight(),
                        CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP));
            }
            // The memory cache is neither read nor written for these images. A failed load reports
            // the path and the current user's id.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    if (currentUser != null) {
                        EvvetoApp.getApiService().trackErrorsPhoto(RateUserFragment.class.getSimpleName(), path,
                                currentUser.id, EvvetoApp.defaultResponse);
                    }
                }
            });

            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentUser != null) {
                        // The list is rebuilt in the same order as the photos field, avatar first
                        // and then non-avatar photos, so the page position opens the same picture
                        // in the viewer.
                        final ArrayList<Photo> photoList = new ArrayList<>();
                        photoList.add(0, currentUser.photo);
                        for (Photo photo : currentUser.photos) {
                            if (!photo.isAvatar) {
                                photoList.add(photo);
                            }
                        }
                        getFragmentManagerHelper().onChangeFragmentStack(PhotoFragment.newInstance(photoList, position, currentUser.id));
                    }
                }
            });
            container.addView(imageLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as stale, which lets notifyDataSetChanged rebuild the pages
            // after the photos list is refilled in place.
            return POSITION_NONE;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so the key is compared with
            // the view directly.
            return view == object;
        }

        public void setSizeFrame() {
        }

    }
}
