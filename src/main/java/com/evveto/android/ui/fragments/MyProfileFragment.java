/*
 * Shows the signed-in user's own profile: a header with name, online dot, avatar, counters and a
 * pet banner, then location, language, about, education, work, interest chips and a paged photo
 * grid. Each full redraw goes through updateUI. It is fed first from app-cached data in
 * onViewCreated, then from the getUser request issued by updateData, and again whenever a profile
 * event arrives. Before binding any view, updateUI persists the response as JSON and broadcasts a
 * menu refresh. The photo grid reads the shared photoCurrentUser, sizeInLine, sizeSquare and
 * maxPhotos fields, so updateUI sets them before it creates and attaches PhotoPageAdapter.
 */
package com.evveto.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.ErrorResponse;
import com.evveto.android.api.model.interests.Interest;
import com.evveto.android.api.model.interests.InterestsCategory;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.api.model.user.Data;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.event.UpdateProfileEvent;
import com.evveto.android.ui.activities.InterestsListActivity;
import com.evveto.android.ui.activities.pet.SplashPetActivity;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class MyProfileFragment extends AbstractBaseResponse<UserResponse> {

    @BindView(R.id.premium)
    Button premium;
    @BindView(R.id.premiumBadge)
    protected ImageView premiumBadge;

    //header
    @BindView(R.id.titleView)
    TextView title;
    @BindView(R.id.onlineView)
    View onlineView;
    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.avatar)
    CircleImageView avatar;
    @BindView(R.id.visitors)
    TextView visitors;
    @BindView(R.id.liked_me)
    TextView liked_me;
    @BindView(R.id.i_like)
    TextView i_like;

    //city and lang
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.language)
    TextView language;

    //about
    @BindView(R.id.about)
    TextView about;
    @BindView(R.id.education)
    TextView education;
    @BindView(R.id.work)
    TextView work;
    /**
     * Order matters: index 0 is the about block, 1 education, 2 work and 3 interests, and updateUI
     * hides or shows each block by that index.
     */
    @BindViews({R.id.aboutView, R.id.educationView, R.id.workView, R.id.interestView}) View views[];

    //interests
    @BindView(R.id.interests)
    FlowLayout interests;

    /**
     * At 0 this term drops out of both the sizeSquare formula and the pager height formula.
     */
    int whiteBorder = 0;
    int width;
    /**
     * Default cells per grid row; updateUI replaces it with Utils.getCellSize and rebuilds
     * maxPhotos (three pages of two rows) from it, giving 18 while it stays 3.
     */
    int sizeInLine = 3;
    int sizeSquare;
    int maxPhotos = sizeInLine * 6;

    /**
     * Grid model read by PhotoPageAdapter: the user's photos with an add-photo placeholder at
     * index 0, capped at maxPhotos entries.
     */
    private List<Photo> photoCurrentUser = new ArrayList<>();
    private User currentUser;

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.emptyFrame)
    FrameLayout emptyFrame;
    @BindView(R.id.emptyPhotoView)
    LinearLayout emptyPhotoView;
    @BindView(R.id.uploadPhoto)
    Button uploadPhoto;

    /**
     * Pet header currently inside the cover frame; it is tagged pet so updateUI can tell whether
     * it is still attached.
     */
    View viewAdded;

    public static MyProfileFragment newInstance(Bundle extra) {
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps currentUser alive across configuration changes, which the
        // restore branch of onViewCreated depends on.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View created = inflater.inflate(R.layout.fragment_my_profile, container, false);
        ButterKnife.bind(this, created);
        return created;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First creation draws from the app's cached user data; a restore redraws from the
        // retained currentUser and the app pet and passes false for isCache. If the chosen source
        // is empty, nothing is drawn until a request or an event calls updateUI.
        if (savedInstanceState == null) {
            UserResponse userResponse = new UserResponse();
            userResponse.data = EvvetoApp.getDataUser();
            if (userResponse.data != null) {
                updateUI(userResponse, true);
            }
        } else {
            if (currentUser != null) {
                UserResponse userResponse = new UserResponse();
                userResponse.data = new Data();
                userResponse.data.user = currentUser;
                userResponse.data.pet = EvvetoApp.getPet();
                updateUI(userResponse, false);
            }
        }
    }

    /**
     * offset and limit are ignored; the whole profile is fetched for the stored user id in the
     * saved language, with this fragment passed as the callback.
     */
    @Override protected void updateData(int offset, int limit) {
        EvvetoApp.getApiService()
                .getUser(EvvetoApp.getUser().id(getActivity()),
                        PreferenceManagerUtils.HelperSettings.getLanguage(getActivity()), this);
    }

    @Override
    public void updateUI(UserResponse response, boolean isCache) {
        // Side effects come first: the full response is saved as JSON, app-wide data is rebuilt
        // and the menu is told to refresh, so these happen before any view of this screen is
        // bound.
        PreferenceManagerUtils.saveUserProfile(getActivity(), new Gson().toJson(response));
        EvvetoApp.rebuildAll();
        getActivity().sendBroadcast(new Intent("com.evveto.android.UPDATE_MENU"));

        // response.data and its user must be non-null here, since every field read below comes
        // from currentUser.
        currentUser = response.data.user;

        //Header
        title.setText(currentUser.nameAge());
        onlineView.setVisibility(currentUser.isOnline ? View.VISIBLE : View.GONE);
        // isNoAvatar is true when the thumbnail is neither default file, so the avatar image is
        // loaded only for a real photo.
        if (isNoAvatar()) {
            Picasso.with(getActivity()).load(currentUser.getPhotoThumb())
                    .placeholder(R.color.avatar_profile_placeholder).into(avatar);
        }
        Picasso.with(getActivity()).load(R.drawable.cover_profile).into(cover);

        // The pet header is built only when none exists yet or when the cover frame no longer
        // holds a view tagged pet, for example after the view was recreated; otherwise later calls
        // leave the existing header untouched.
        if (viewAdded == null || getView().findViewById(R.id.coverView).findViewWithTag("pet") == null) {
            // Without a pet the header offers pet creation; with one it shows the pet image, the
            // first equipped cap image if the list is non-empty, and the pet's point total.
            if (response.data.pet == null) {
                viewAdded = View.inflate(getContext(), R.layout.view_my_profile_header_create_pet, null);
                viewAdded.setTag("pet");
                ((FrameLayout) getView().findViewById(R.id.coverView)).addView(viewAdded);
            } else {
                viewAdded = View.inflate(getContext(), R.layout.view_my_profile_header_pet, null);
                viewAdded.setTag("pet");
                ((FrameLayout) getView().findViewById(R.id.coverView)).addView(viewAdded);
                Picasso.with(getContext()).load(EvvetoApp.getPet().image).into((ImageView) getView().findViewById(R.id.coverView).findViewById(R.id.petImage));
                if (!response.data.pet.equipImages.isEmpty()) {
                    Picasso.with(getContext()).load(response.data.pet.equipImages.get(0)).into((ImageView) getView().findViewById(R.id.coverView).findViewById(R.id.imagePetCap));
                }
                ((TextView) viewAdded.findViewById(R.id.coins)).setText(String.valueOf(EvvetoApp.getPet().points));
            }
            // Both header variants carry action_pet, which launches the pet flow through setCover.
            viewAdded.findViewById(R.id.action_pet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCover();
                }
            });
        }

        visitors.setText(Utils.formatCounter(currentUser.visitors));
        liked_me.setText(Utils.formatCounter(currentUser.likedMe));
        i_like.setText(Utils.formatCounter(currentUser.iLiked));

        //city and lang
        location.setText(String.valueOf(currentUser.country + "\n" + currentUser.city));
        language.setText(currentUser.language);
        premiumBadge.setVisibility(currentUser.isVip() ? View.VISIBLE : View.GONE);

        // Each text block is hidden when its value is null or empty and made visible again
        // otherwise, because updateUI can run many times on the same views.
        if (currentUser.about == null || currentUser.about.isEmpty()) {
            views[0].setVisibility(View.GONE);
        } else {
            views[0].setVisibility(View.VISIBLE);
            about.setText(currentUser.about);
        }
        if (currentUser.education == null || currentUser.education.isEmpty()) {
            views[1].setVisibility(View.GONE);
        } else {
            views[1].setVisibility(View.VISIBLE);
            education.setText(currentUser.education);
        }
        if (currentUser.work == null || currentUser.work.isEmpty()) {
            views[2].setVisibility(View.GONE);
        } else {
            views[2].setVisibility(View.VISIBLE);
            work.setText(currentUser.work);
        }
        // Interests need both the user's ids and a valid cached catalogue from preferences, which
        // maps ids to names and icons; without either, the whole block is hidden.
        if (currentUser.interests == null) {
            views[3].setVisibility(View.GONE);
        } else {
            InterestsResponse interests = PreferenceManagerUtils.getInterests(EvvetoApp.getContext());
            if (interests == null || !interests.validate()) {
                views[3].setVisibility(View.GONE);
            } else {
                views[3].setVisibility(View.VISIBLE);
                // Chips are rebuilt from scratch: the add chip first, then at most five interests,
                // and the sixth slot becomes a more chip that expands the list via moreInterest.
                // For 8 interests the strip holds add, five chips and more.
                this.interests.removeAllViews();
                {
                    View item = View.inflate(getActivity(), R.layout.view_interest_add, null);
                    item.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), InterestsListActivity.class));
                        }
                    });
                    this.interests.addView(item);
                }
                for (int i = 0; i < currentUser.interests.length; i++) {
                    if (i == 5) {
                        View more = View.inflate(getActivity(), R.layout.view_interest_more, null);
                        more.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreInterest();
                            }
                        });
                        this.interests.addView(more);
                        break;
                    }
                    View item = View.inflate(getActivity(), R.layout.view_interest, null);
                    TextView interestText = (TextView) item.findViewById(R.id.text);
                    ImageView icon = (ImageView) item.findViewById(R.id.icon);

                    // The labeled loop stops both loops at the first catalogue match; an id with
                    // no match still adds a chip that keeps the layout's default text and icon.
                    loop: for (InterestsCategory category : interests.data.interestsCategories) {
                        for (Interest interest : category.interests) {
                            if (currentUser.interests[i] == interest.interestId) {
                                interestText.setText(interest.interestName);
                                icon.setImageResource(Utils.getIconWithCategory(category.categoryId));
                                break loop;
                            }
                        }
                    }
                    this.interests.addView(item);
                }
            }
        }
        // Grid geometry: the content width minus 18dp is split into sizeInLine squares. For
        // example, a 1000 px content width at density 2 loses 36 px, leaving 964, and with 4 cells
        // per row sizeSquare is 241.
        sizeInLine = Utils.getCellSize(getContext());
        maxPhotos = sizeInLine * 6;
        width = Utils.getContentWidthDisplay(getActivity()) - Utils.pxFromDp(getActivity(), 18f);
        sizeSquare = width / sizeInLine + sizeInLine * 2 * (whiteBorder);

        int heightPager = sizeSquare + Utils.pxFromDp(getActivity(), whiteBorder) * 2;
        // A copy, so inserting the placeholder and trimming never touch currentUser.photos, which
        // the click handlers index into.
        photoCurrentUser = new ArrayList<>(currentUser.photos);
        // Provisional height from the real photo count: one row of cells, doubled when the photos
        // fill more than one row.
        if (photoCurrentUser.size() > sizeInLine) {
            heightPager *= 2;
        }
        // With no photos the pager collapses to height 0, and one row of sizeInLine empty squares
        // plus the upload button take its place.
        if (photoCurrentUser.size() == 0) {
            emptyFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeSquare + Utils.pxFromDp(getActivity(), whiteBorder) * 2));
            emptyPhotoView.removeAllViews();
            for (int i = 0; i < sizeInLine; i++) {
                View empty = View.inflate(getActivity(), R.layout.item_profile_empty_photo, null);
                empty.setLayoutParams(new FrameLayout.LayoutParams(sizeSquare, sizeSquare));
                emptyPhotoView.addView(empty);
            }
            heightPager = 0;
        }
        uploadPhoto.setVisibility(photoCurrentUser.size() > 0 ? View.GONE : View.VISIBLE);
        emptyFrame.setVisibility(photoCurrentUser.size() > 0 ? View.GONE : View.VISIBLE);

        //add button add
        Photo item = new Photo();
        item.hash = "hash";
        if (photoCurrentUser.size() > 0 && !item.hash.equals(photoCurrentUser.get(0).hash)) {
            photoCurrentUser.add(0, item);
        }
        // keep at most maxPhotos cells
        if (photoCurrentUser.size() > maxPhotos) {
            // Removes from the end until maxPhotos entries remain, placeholder included; for
            // example, 24 photos plus the add cell make 25 entries, and with maxPhotos 18 the last
            // 7 are dropped.
            for (int i = photoCurrentUser.size() - 1; i >= maxPhotos; i--) {
                photoCurrentUser.remove(i);
            }
        }

        pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPager));
        pager.setPageMargin(Utils.pxFromDp(getActivity(), 18f));
        // A new adapter is attached on every update, and its sizeBlock is fixed at construction
        // from the sizeInLine just computed.
        final PhotoPageAdapter pagerAdapter = new PhotoPageAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        indicator.setSnap(true);
        indicator.setRadius(Utils.pxFromDp(getActivity(), getResources().getBoolean(R.bool.isTablet) ? 6f : 4f));
        indicator.setFillColor(Color.parseColor("#FF8F00"));
        indicator.setStrokeColor(0);
        indicator.setPageColor(Color.parseColor("#D8D8D8"));
        // The page dots appear only when there are two or more pages.
        indicator.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        if (currentUser.isVip()) {
            premium.setEnabled(false);
            // vipTo is in seconds; multiplying by 1000L yields milliseconds in long arithmetic, so
            // large values cannot overflow an int.
            premium.setText(String.format(Locale.getDefault(), "%s %s", getString(R.string.vip_to), Utils.getDateMessageFormat(currentUser.vipTo * 1000L, getActivity())));
        }

        // The final height uses the list after the add cell was inserted and after trimming, and
        // it replaces the provisional heightPager. For example, 3 photos become 4 cells, which is
        // more than one row when sizeInLine is 3, so the pager gets two rows of sizeSquare. With
        // no photos this is skipped and the height-0 layout stays.
        int height = 0;
        if (photoCurrentUser.size() > 0) {
            if (photoCurrentUser.size() > sizeInLine) {
                height = sizeSquare * 2;
            } else {
                height = sizeSquare;
            }
            pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }


    @OnClick(R.id.action_pet)
    protected void setCover() {
        // Request code 11 is the one matched in onActivityResult.
        startActivityForResult(new Intent(getActivity(), SplashPetActivity.class), 11);
    }

    @OnClick(R.id.avatar)
    protected void uploadFromAvatar() {
        // With no user loaded or a default thumbnail, tapping the avatar starts an avatar upload;
        // with a real avatar it opens the current photo alone in PhotoFragment at index 0.
        if (!isNoAvatar()) {
            getUploadPhotoPresenter().uploadAvatarPhoto();
        } else {
            ArrayList<Photo> photoslist = new ArrayList<>();
            photoslist.add(currentUser.photo);
            getFragmentManagerHelper()
                    .onChangeFragmentStack(
                            PhotoFragment.newInstance(photoslist,
                                    0, EvvetoApp.getUser().id(getContext()), false, false));
        }
    }

    @OnClick(R.id.uploadPhoto)
    protected void uploadFromPhoto() {
        getUploadPhotoPresenter().uploadGeneralPhotos();
    }

    /**
     * Pages the photo list in blocks of two rows; each page is a newly inflated view_profile_page
     * whose line1 and line2 receive the cells.
     */
    private class PhotoPageAdapter extends PagerAdapter {

        private Context context;
        /**
         * Cells per page, two rows of sizeInLine, captured when the adapter is built.
         */
        private int sizeBlock = sizeInLine * 2;

        PhotoPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.view_profile_page, null);
            LinearLayout line1 = (LinearLayout) view.findViewById(R.id.line1);
            LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);

            // Walks the list from the page's first index. Cell 0 is always the add cell, and cell
            // maxPhotos - 1 becomes a more cell when the list exceeds one page.
            int i = position * sizeBlock;
            while (i < photoCurrentUser.size()) {
                View lay;
                if (i == 0) {
                    lay = View.inflate(context, R.layout.view_profile_page_image_add, null);
                } else if (i == maxPhotos - 1 && photoCurrentUser.size() > sizeBlock) {
                    lay = View.inflate(context, R.layout.view_profile_page_image_more, null);
                } else {
                    lay = View.inflate(context, R.layout.view_profile_page_image, null);
                    Picasso.with(context).load(photoCurrentUser.get(i).getMiddle())
                            .resize(sizeSquare, sizeSquare).centerCrop()
                            .into((ImageView) lay.findViewById(R.id.image));
                    Picasso.with(context).load(R.drawable.photo_frame).noFade()
                            .into((ImageView) lay.findViewById(R.id.frame));
                }

                lay.setLayoutParams(new LinearLayout.LayoutParams(sizeSquare, sizeSquare));
                // On click, the add cell uploads, the more cell opens PhotoPreviewFragment with
                // all photos, and other cells open PhotoFragment at finalI - 1, because index 0 of
                // photoCurrentUser is the placeholder while currentUser.photos has none.
                final int finalI = i;
                lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalI == 0) {
                            getUploadPhotoPresenter().uploadGeneralPhotos();
                        } else {
                            if (photoCurrentUser.size() > sizeBlock
                                    && finalI == (maxPhotos - 1)) {
                                getFragmentManagerHelper()
                                        .onChangeFragmentStack(
                                                PhotoPreviewFragment.newInstance(currentUser.photos,
                                                        currentUser.id, true));
                            } else {
                                getFragmentManagerHelper()
                                        .onChangeFragmentStack(
                                                PhotoFragment.newInstance(currentUser.photos,
                                                        finalI - 1, EvvetoApp.getUser().id(getContext()), true, false));
                            }
                        }
                    }
                });

                // After the increment, i is the 1-based cell number. Page 0 puts cells 1 to
                // sizeInLine in line1 and the next sizeInLine in line2, page 1 starts at
                // 2*sizeInLine+1 and page 2 at 4*sizeInLine+1. The first cell past the page ends
                // the loop without being added; with sizeInLine 3, page 1 holds cells 7-9 and
                // 10-12.
                i++;
                if (position == 0) {
                    if (i <= sizeInLine) {
                        line1.addView(lay);
                    } else if (i > sizeInLine && i <= sizeInLine * 2) {
                        line2.addView(lay);
                    } else {
                        break;
                    }
                } else if (position == 1) {
                    if (i > sizeInLine * 2 && i <= sizeInLine * 2 + sizeInLine) {
                        line1.addView(lay);
                    } else if (i > sizeInLine * 2 + sizeInLine && i <= sizeInLine * 4) {
                        line2.addView(lay);
                    } else {
                        break;
                    }
                } else if (position == 2) {
                    if (i > sizeInLine * 4 && i <= sizeInLine * 4 + sizeInLine) {
                        line1.addView(lay);
                    } else if (i > sizeInLine * 4 + sizeInLine && i <= sizeInLine * 6) {
                        line2.addView(lay);
                    } else {
                        break;
                    }
                }

            }
            container.addView(view);
            view.setTag(position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on a data change instead of keeping
            // old grids.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Page count capped at 3 to match maxPhotos. With sizeBlock 6, 0 cells give 0, 1-6
            // give 1, 8 gives 8/6+1 = 2, 12 gives 2, 13 gives 3 and anything over 18 gives 3.
            if (photoCurrentUser.size() == sizeBlock) {
                return 1;
            } else if (photoCurrentUser.size() == sizeBlock * 2) {
                return 2;
            } else if (photoCurrentUser.size() == sizeBlock * 3) {
                return 3;
            } else if (photoCurrentUser.size() > sizeBlock * 3) {
                return 3;
            } else if (photoCurrentUser.size() / sizeBlock == 0) {
                return photoCurrentUser.size() > 0 ? 1 : 0;
            }
            return photoCurrentUser.size() / sizeBlock + 1;
        }
    }

    /**
     * Expands the interest strip to every interest with no cap and no more chip; it does nothing
     * when the user has no interests or the cached catalogue is missing or invalid.
     */
    protected void moreInterest() {
        if (currentUser.interests == null || currentUser.interests.length <= 0) {

        } else {
            InterestsResponse interests = PreferenceManagerUtils.getInterests(EvvetoApp.getContext());
            if (interests != null && interests.validate()) {
                this.interests.removeAllViews();
                {
                    View item = View.inflate(getActivity(), R.layout.view_interest_add, null);
                    item.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), InterestsListActivity.class));
                        }
                    });
                    this.interests.addView(item);
                }
                for (int i = 0; i < currentUser.interests.length; i++) {
                    View item = View.inflate(getActivity(), R.layout.view_interest, null);
                    TextView interestText = (TextView) item.findViewById(R.id.text);
                    ImageView icon = (ImageView) item.findViewById(R.id.icon);

                    loop: for (InterestsCategory category : interests.data.interestsCategories) {
                        for (Interest interest : category.interests) {
                            if (currentUser.interests[i] == interest.interestId) {
                                interestText.setText(interest.interestName);
                                icon.setImageResource(Utils.getIconWithCategory(category.categoryId));
                                break loop;
                            }
                        }
                    }
                    this.interests.addView(item);
                }
            }
        }
    }

    @OnClick(R.id.settings)
    protected void settings() {
        getFragmentManagerHelper()
                .onChangeFragmentStack(EditProfileFragment.newInstance(Bundle.EMPTY));
    }

    @OnClick(R.id.premium)
    protected void premium() {
        getFragmentManagerHelper().onChangeFragmentStack(PremiumFragment.newInstance("evveto_profile"));
    }

    /**
     * After the base handling, tries to show the server's error message by reading the raw body
     * bytes and parsing them into ErrorResponse. Any failure, such as a missing response on a
     * network error or a body of another type, is caught and only printed.
     */
    @Override protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        try {
            String json = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            ErrorResponse response = new Gson().fromJson(json, ErrorResponse.class);
            if (response != null && response.error != null) {
                Toast.makeText(getActivity(), response.error.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Otto subscriber: redraws from the app-held user and pet without a request, and skips the
     * redraw when no user is held.
     */
    @SuppressWarnings("unused")
    @Subscribe @UiThread
    public void updateProfileCache(UpdateProfileEvent.Cache event) {
        UserResponse userResponse = new UserResponse();
        userResponse.data = new Data();
        userResponse.data.user = EvvetoApp.getUser();
        userResponse.data.pet = EvvetoApp.getPet();
        if (userResponse.data.user != null) {
            updateUI(userResponse, true);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe @UiThread
    public void updateProfile(UpdateProfileEvent event) {
        updateData(0, 0);
    }

    @SuppressWarnings("unused")
    @Subscribe @UiThread
    public void addPhotoProfile(UpdateProfileEvent.AddPhoto event) {
        if (event != null) {
            updateData(0, 0);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe @UiThread
    public void removePhotoProfile(UpdateProfileEvent.RemovePhoto event) {
        if (event != null) {
            updateData(0, 0);
        }
    }

    /**
     * True only when a user is loaded and its thumbnail URL contains neither default avatar file
     * name.
     */
    private boolean isNoAvatar() {
        return currentUser != null
                && !currentUser.getPhotoThumb()
                .contains("no-avatar-male-s.png")
                && !currentUser.getPhotoThumb()
                .contains("no-avatar-female-s.png");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the pet screen that carries data forwards its type extra
        // to the main activity's quest redirect.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
            String petType = data.getStringExtra("type");
            getMainActivity().onQuestRedirect(petType);
        }
    }

}
