/*
 * Shows another member's profile: their header, pet cover, like and contact toggles, counters,
 * optional text sections, interests and a paged photo grid. A factory builds the argument bundle,
 * and onViewCreated draws the header from the user stored there while updateData asks the API for
 * the full record, choosing the endpoint by the "is_blocked" flag. updateUI caches the returned
 * user and pet in fields, fills every view and builds PhotoPageAdapter over a trimmed copy of the
 * photos. The cached user and pet are written out in onSaveInstanceState and read back in
 * onActivityCreated, which rebuilds the UI from them.
 */
package com.evveto.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.ErrorResponse;
import com.evveto.android.api.model.interests.Interest;
import com.evveto.android.api.model.interests.InterestsCategory;
import com.evveto.android.api.model.interests.InterestsResponse;
import com.evveto.android.api.model.near.UserNear;
import com.evveto.android.api.model.pet.info.Pet;
import com.evveto.android.api.model.user.Data;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.event.LikeProfileEvent;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.activities.invite.InviteFriendActivity;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Typed to UserResponse, so the overridden updateData, updateUI and updateFailedUI hooks of the
 * base class exchange that response type.
 */
public class UserProfileFragment extends AbstractBaseResponse<UserResponse> {

    @BindView(R.id.pager)
    protected ViewPager pager;

    @BindView(R.id.liked_me)
    protected TextView liked_me;
    @BindView(R.id.visitors)
    protected TextView visitors;
    @BindView(R.id.i_like)
    protected TextView i_like;

    @BindView(R.id.titleView)
    protected TextView title;

    @BindView(R.id.likeButton)
    protected CheckBox likeButton;
    @BindView(R.id.contactButton)
    protected CheckBox contactButton;


    @BindView(R.id.about)
    protected TextView about;
    @BindView(R.id.education)
    protected TextView education;
    @BindView(R.id.work)
    protected TextView work;

    @BindView(R.id.language)
    protected TextView language;
    @BindView(R.id.location)
    protected TextView location;

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    @BindView(R.id.status)
    protected TextView status;

    @BindView(R.id.interests)
    protected FlowLayout interests;
    @BindView(R.id.indicator)
    protected CirclePageIndicator indicator;
    @BindView(R.id.avatar)
    protected CircleImageView avatar;
    @BindView(R.id.onlineView)
    protected View onlineView;
    @BindView(R.id.cover)
    protected ImageView cover;

    @BindView(R.id.imagePetCap)
    protected ImageView petCap;

    @BindView(R.id.petImage)
    protected ImageView petImage;
    @BindView(R.id.petText)
    protected TextView petText;

    @BindView(R.id.premiumBadge)
    protected ImageView premiumBadge;

    /**
     * Indices 0 to 3 are the about, education, work and interest sections; updateUI and nothing
     * else in this class hides them, and it never shows them again.
     */
    @BindViews({R.id.aboutView, R.id.educationView, R.id.workView, R.id.interestView})
    View[] views;

    /**
     * Made visible together once data arrives in updateUI; index 2 is hidden again for blocked
     * profiles.
     */
    @BindViews({R.id.infoBlock1, R.id.infoBlock2, R.id.infoBlock3})
    View[] infoBlocks;
    /**
     * Kept at 0, so every border term in the size math below adds nothing.
     */
    int whiteBorder = 0;
    int width;
    int sizeSquare;
    /**
     * Photo cells per row; 3 until updateUI replaces it with Utils.getCellSize.
     */
    int sizeInLine = 3;
    /**
     * Six rows of photos, that is three pager pages of two rows each; recomputed whenever
     * sizeInLine changes.
     */
    int maxPhotos = sizeInLine * 6;

    private User currentUser;
    private Pet currentPet;
    /**
     * Copy of the user's photos trimmed to maxPhotos; PhotoPageAdapter reads it for both page
     * count and cell contents.
     */
    private List<Photo> photoCurrentUser;
    private PhotoPageAdapter adapter;

    /**
     * Guarantees a serialized "user" in the arguments, because onViewCreated reads that key; when
     * absent, a minimal User is built from the loose keys "user_name", "user_id", "image" and
     * "user_online". The given bundle is changed in place and used as the arguments, and "user_id"
     * must be present for updateData to request the profile.
     */
    public static UserProfileFragment newInstance(Bundle bundle) {
        if (bundle.getSerializable("user") == null) {
            User user = new User();
            user.name = bundle.getString("user_name");
            user.id = bundle.getString("user_id");
            user.photo = new Photo();
            user.photo.setThumb((bundle.getString("image")));
            user.isOnline = bundle.getBoolean("user_online", false);
            bundle.putSerializable("user", user);
        }
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the bundle directly with a User holding only the id, so the header drawn before the
     * API answers has nothing but that id to show.
     */
    public static UserProfileFragment newInstance(String user) {
        User userData = new User();
        userData.id = user;
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userData);
        bundle.putString("user_id", user);

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Converts the nearby-user model with User.getUser and keeps the blocked flag, which picks the
     * API endpoint and hides the block button.
     */
    public static UserProfileFragment newInstance(UserNear user, boolean isBlocked) {

        return newInstance(User.getUser(user), isBlocked);
    }

    public static Fragment newInstance(Visitor user) {
        return newInstance(User.getUser(user));
    }

    public static UserProfileFragment newInstance(UserNear user) {
        return newInstance(User.getUser(user));
    }

    /**
     * Copies id, name, age, online state and photo from the light model; every other User field
     * stays at its default until the API response replaces the user.
     */
    public static Fragment newInstance(UserLight user, boolean isBlocked) {
        Bundle bundle = new Bundle();
        User userData = new User();
        userData.id = user.id;
        userData.name = user.name;
        userData.age = user.age;
        userData.isOnline = user.isOnline;
        userData.photo = user.photo;
        bundle.putSerializable("user", userData);
        bundle.putString("user_id", user.id);
        bundle.putBoolean("is_blocked", isBlocked);
        return newInstance(bundle);
    }

    public static UserProfileFragment newInstance(UserLight user) {
        Bundle bundle = new Bundle();
        User userData = new User();
        userData.id = user.id;
        userData.name = user.name;
        userData.age = user.age;
        userData.isOnline = user.isOnline;
        userData.photo = user.photo;
        bundle.putSerializable("user", userData);
        bundle.putString("user_id", user.id);
        return newInstance(bundle);
    }

    /**
     * Every User-based factory also stores "user_id" separately, since updateData and the toggle
     * listeners read that key rather than the serialized user.
     */
    public static UserProfileFragment newInstance(User user, boolean isBlock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putString("user_id", user.id);
        bundle.putBoolean("is_blocked", isBlock);
        return newInstance(bundle);
    }

    public static UserProfileFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putString("user_id", user.id);
        return newInstance(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores only fields that are still null, so values still held by this instance win over
        // saved ones.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (currentPet == null) {
                if (savedInstanceState.containsKey("pet")) {
                    currentPet = (Pet) savedInstanceState.getSerializable("pet");
                }
            }
            if (currentUser == null) {
                if (savedInstanceState.containsKey("user")) {
                    currentUser = (User) savedInstanceState.getSerializable("user");
                }
            }

            // The UI is rebuilt from saved state here only when both a user and a pet came back;
            // onViewCreated runs before this method, so it has already drawn the header from the
            // arguments.
            if (currentUser != null && currentPet != null) {
                UserResponse response = new UserResponse();
                response.data = new Data();
                response.data.user = currentUser;
                if (currentPet != null) {
                    response.data.pet = currentPet;
                }
                updateUI(response, true);
            }
        }

    }

    /**
     * Does nothing until a profile has been loaded; the loaded user goes to InviteFriendActivity
     * with "share_out" set.
     */
    @OnClick(R.id.share)
    protected void shareProfile() {
        if (currentUser != null) {
            Intent intent = new Intent(getContext(), InviteFriendActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", currentUser);
            bundle.putBoolean("share_out", true);
            intent.putExtras(bundle);
            startActivity(intent);
            AnalyticUtils.sendEvent("Share", "Share profile");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binds every @BindView field to the inflated layout; no field may be touched before this.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no cached user (first display), only the header is drawn from the arguments and the
        // full record is left to updateUI; with a cached user (the view recreated on the same
        // instance) the whole UI is rebuilt from the fields.
        if (currentUser == null) {
            User user = (User) getArguments().getSerializable("user");
            if (user != null) {
                title.setText(user.nameAge());
                onlineView.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
                Picasso.with(getActivity()).load(user.getPhotoThumb())
                        .placeholder(R.color.avatar_profile_placeholder)
                        .into(avatar);
            }
            // A blocked user cannot be blocked again, so the block button is removed.
            if (getArguments().getBoolean("is_blocked")) {
                view.findViewById(R.id.blockUser).setVisibility(View.GONE);
            }
        } else {

            UserResponse response = new UserResponse();
            response.data = new Data();
            response.data.user = currentUser;
            if (currentPet != null) {
                response.data.pet = currentPet;
            }

            updateUI(response, true);
        }
    }

    /**
     * Offset and limit are not used; the whole profile comes in one request, and the blocked flag
     * picks which endpoint serves it.
     */
    @Override
    protected void updateData(int offset, int limit) {
        if (getArguments().getBoolean("is_blocked", false)) {
            EvvetoApp.getApiService().getUserBlocked(getArguments().getString("user_id"), getCallback());

        } else {
            EvvetoApp.getApiService().getUser(getArguments().getString("user_id"), getCallback());

        }
    }

    @Override
    public void updateUI(UserResponse response, boolean isLoaded) {
        // Cached so that click handlers, state saving and view recreation can reuse the response.
        currentUser = response.data.user;
        currentPet = response.data.pet;

        title.setText(currentUser.nameAge());
        onlineView.setVisibility(currentUser.isOnline ? View.VISIBLE : View.GONE);
        Picasso.with(getActivity()).load(currentUser.getPhotoThumb())
                .placeholder(R.color.avatar_profile_placeholder)
                .into(avatar);
        // The cover image depends on whether the user owns a pet, and the pet text shows only when
        // there is none.
        if (response.data.pet == null) {
            Picasso.with(getContext()).load(R.drawable.cover_empty).into(cover);
            petText.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(getContext()).load(R.drawable.cover_profile).into(cover);
            Picasso.with(getContext()).load(response.data.pet.image).into(petImage);
            // equipImages must be non-null here; only its first entry is drawn, as the pet's cap.
            if (!response.data.pet.equipImages.isEmpty()) {
                Picasso.with(getContext())
                        .load(response.data.pet.equipImages.get(0)).into(petCap);
            }
            petText.setVisibility(View.GONE);
        }

        // On the first call no listener is attached yet, so setting the initial state sends
        // nothing to the server; the listener set next sends 1 or 0 to setLike and posts a
        // LikeProfileEvent with the new state and the user id.
        likeButton.setChecked(response.data.user.isLike);
        likeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EvvetoApp.getApiService().setLike(getArguments().getString("user_id"), isChecked ? 1 : 0, EvvetoApp.defaultResponse);
                EvvetoApp.getBus().post(new LikeProfileEvent(likeButton.isChecked(), getArguments().getString("user_id")));
            }
        });

        // A checked change adds the user as a contact and an unchecked change removes them, each
        // followed by an analytics event.
        contactButton.setChecked(response.data.user.isContact);
        contactButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EvvetoApp.getApiService().addContact(getArguments().getString("user_id"), EvvetoApp.defaultResponse);
                } else {
                    EvvetoApp.getApiService().removeContact(getArguments().getString("user_id"), EvvetoApp.defaultResponse);
                }
                AnalyticUtils.sendEvent("Profile", isChecked ? "Contact" : "UnContact");
            }
        });

        visitors.setText(Utils.formatCounter(currentUser.visitors));
        liked_me.setText(Utils.formatCounter(currentUser.likedMe));
        i_like.setText(Utils.formatCounter(currentUser.iLiked));

        // Country and city go on two lines; a null field is concatenated as the text "null".
        location.setText(String.valueOf(currentUser.country + "\n" + currentUser.city));
        language.setText(currentUser.language);

        premiumBadge.setVisibility(currentUser.isVip() ? View.VISIBLE : View.GONE);


        // Each optional text section is hidden when its value is null or empty.
        if (currentUser.about != null && !currentUser.about.isEmpty()) {
            about.setText(currentUser.about);
        } else {
            views[0].setVisibility(View.GONE);
        }

        if (currentUser.education != null && !currentUser.education.isEmpty()) {
            education.setText(currentUser.education);
        } else {
            views[1].setVisibility(View.GONE);
        }

        if (currentUser.work != null && !currentUser.work.isEmpty()) {
            work.setText(currentUser.work);
        } else {
            views[2].setVisibility(View.GONE);
        }


        // Interest ids are turned into names and icons through the interests catalogue cached in
        // preferences; without interests, or without a valid cached catalogue, the whole section
        // is hidden.
        if (currentUser.interests != null && currentUser.interests.length > 0) {
            InterestsResponse savedResponse = PreferenceManagerUtils.getInterests(EvvetoApp.getContext());
            if (savedResponse != null && savedResponse.validate()) {
                interests.removeAllViews();
                for (int i = 0; i < currentUser.interests.length; i++) {
                    // only the first five interests are shown, followed by a "more" button
                    if (i == 5) {
                        View more = View.inflate(getActivity(), R.layout.view_interest_more, null);
                        more.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreInterest();
                            }
                        });
                        interests.addView(more);
                        break;
                    }
                    View view = View.inflate(getActivity(), R.layout.view_interest, null);
                    TextView textName = (TextView) view.findViewById(R.id.text);
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    // The labeled break stops the search across all categories at the first
                    // matching id; an id that matches nothing keeps the layout's default text and
                    // icon.
                    categories:
                    for (InterestsCategory category : savedResponse.data.interestsCategories) {
                        for (Interest interest : category.interests) {
                            if (currentUser.interests[i] == interest.interestId) {
                                textName.setText(interest.interestName);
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
        } else {
            views[3].setVisibility(View.GONE);
        }

        sizeInLine = Utils.getCellSize(getContext());
        maxPhotos = sizeInLine * 6;

        // Example: a content width of 1080 px minus 18 px of margin leaves 1062, and with 3 cells
        // per row each square is 1062 / 3 = 354 px, since the border term is zero.
        width = Utils.getContentWidthDisplay(getActivity()) - Utils.pxFromDp(getActivity(), 18);
        sizeSquare = (width / sizeInLine) + (sizeInLine * 2) * whiteBorder;
        // The pager is one row tall, two rows once there are more photos than fit in a row, and
        // zero tall with no photos.
        int height = sizeSquare + Utils.pxFromDp(getActivity(), whiteBorder) * 2;
        // The copy is trimmed so currentUser.photos stays complete for the photo screens opened
        // from the grid.
        photoCurrentUser = new ArrayList<Photo>(currentUser.photos);
        if (photoCurrentUser.size() > sizeInLine) {
            height = height * 2;
        }
        if (photoCurrentUser.size() == 0) {
            height = 0;
        }
        // Removes from the end so earlier indices stay valid; with 20 photos and maxPhotos 18,
        // indices 19 and 18 are dropped.
        if (photoCurrentUser.size() > maxPhotos) {
            for (int i = photoCurrentUser.size() - 1; i >= maxPhotos; i--) {
                photoCurrentUser.remove(i);
            }
        }

        pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        pager.setPageMargin(Utils.pxFromDp(getActivity(), 18));
        // A new adapter is built on each call, after photoCurrentUser and the sizes are set,
        // because its count and cells read them.
        adapter = new PhotoPageAdapter(getActivity());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        indicator.setSnap(true);
        // Dots are 6 dp on tablets and 4 dp otherwise, and they show only when there is more than
        // one page.
        indicator.setRadius(Utils.pxFromDp(getActivity(), getResources().getBoolean(R.bool.isTablet) ? 6.0f : 4.0f));
        indicator.setFillColor(Color.parseColor("#FF8F00"));
        indicator.setStrokeColor(0);
        indicator.setPageColor(Color.parseColor("#D8D8D8"));
        indicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        // Resets the height to one or two squares, which matches the earlier value because
        // whiteBorder is zero.
        if (photoCurrentUser.size() > 0) {
            pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    photoCurrentUser.size() > sizeInLine ? sizeSquare * 2 : sizeSquare));
        }
        for (View view : infoBlocks) {
            view.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        // Applied after all info blocks were made visible, so the third block stays hidden for
        // blocked profiles.
        if (getArguments().getBoolean("is_blocked", false)) {
            infoBlocks[2].setVisibility(View.GONE);
        }
        status.setText(String.valueOf("id:" + currentUser.id));
        // Tapping the id line opens a dialog with the avatar, name and id; its views are looked up
        // on the built dialog, which holds the inflated custom view.
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View content = View.inflate(getActivity(), R.layout.dialog_user_id, null);
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .customView(content, true)
                        .positiveText(R.string.close)
                        .positiveColor(Color.BLACK)
                        .build();
                Picasso.with(getActivity()).load(currentUser.getPhotoThumb()).into((ImageView) dialog.findViewById(R.id.avatar));
                ((TextView) dialog.findViewById(R.id.name)).setText(currentUser.nameAge());
                ((TextView) dialog.findViewById(R.id.id)).setText(String.valueOf("id:" + currentUser.id));
                dialog.show();
            }
        });
    }

    @OnClick(R.id.avatar)
    protected void uploadAvatar() {
        // isNoAvatar is true only when the user has a photo of their own, so the main photo opens
        // in PhotoFragment at index 0 and a default avatar opens nothing.
        if (isNoAvatar()) {
            AnalyticUtils.sendEvent("MyProfile", "TapPhotos");
            ArrayList<Photo> userPhoto = new ArrayList<>();
            userPhoto.add(currentUser.photo);
            getFragmentManagerHelper().onChangeFragmentStack(PhotoFragment.newInstance(userPhoto, 0, currentUser.id));
        }
    }

    @OnClick(R.id.sendMessage)
    protected void sendMessage() {
        if (currentUser != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", currentUser.id);
            bundle.putString("name", currentUser.nameAge());
            bundle.putBoolean("online", currentUser.isOnline);
            bundle.putString("image", currentUser.getPhotoThumb());
            bundle.putBoolean("is_checked", currentUser.isLike);
            AnalyticUtils.sendEvent("Profile", "Open chat");
            getFragmentManagerHelper().onChangeFragmentStack(ChatFragment.newInstance(bundle));
        }
    }

    @Optional
    @OnClick(R.id.blockUser)
    protected void blockUser() {

        if (currentUser != null) {
            // Started from this fragment so the result comes back to onActivityResult here.
            ComplaintActivity.startComplaintActivity(this, ComplaintActivity.PLACE_PROFILE, currentUser.id, null);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful complaint the profile is left: the first screen found on the stack,
        // checked in the order chat, rating, notifications, is opened fresh as the menu fragment;
        // otherwise navigation goes back one step.
        if (requestCode == ComplaintActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AnalyticUtils.sendEvent("Profile", "Block");

            if (getFragmentManagerHelper() != null) {
                if (getFragmentManagerHelper().isStackFragment(ChatFragment.class)) {
                    getFragmentManagerHelper().onChangeMenuFragment(MessageFragment.newInstance(Bundle.EMPTY));
                } else if (getFragmentManagerHelper().isStackFragment(RateUserFragment.class)) {
                    getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
                } else if (getFragmentManagerHelper().isStackFragment(NotificationTabFragment.class)) {
                    getFragmentManagerHelper().onChangeMenuFragment(NotificationTabFragment.newInstance(Bundle.EMPTY));
                } else {
                    getFragmentManagerHelper().onBack();
                }
            }
        }
    }

    /**
     * Redraws the interests in full, without the five-item cap and "more" view used by updateUI;
     * if the cached catalogue is missing or invalid, the section is left empty after the clear.
     */
    protected void moreInterest() {
        interests.removeAllViews();


        if (currentUser.interests != null && currentUser.interests.length > 0) {
            InterestsResponse savedResponse = PreferenceManagerUtils.getInterests(EvvetoApp.getContext());
            if (savedResponse != null && savedResponse.validate()) {
                interests.removeAllViews();
                for (int i = 0; i < currentUser.interests.length; i++) {

                    View view = View.inflate(getActivity(), R.layout.view_interest, null);
                    TextView textName = (TextView) view.findViewById(R.id.text);
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    categories:
                    for (InterestsCategory category : savedResponse.data.interestsCategories) {
                        for (Interest interest : category.interests) {
                            if (currentUser.interests[i] == interest.interestId) {
                                textName.setText(interest.interestName);
                                icon.setImageResource(Utils.getIconWithCategory(category.categoryId));
                                break categories;
                            }
                        }
                    }
                    interests.addView(view);
                }
            }
        }


    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        // Reads the error body as bytes, parses it as an ErrorResponse and toasts its message; any
        // failure, such as no response, another body type or bad JSON, is caught so the progress
        // bar is still hidden.
        try {
            String responseBodyString = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            ErrorResponse errorResponse = new Gson().fromJson(responseBodyString, ErrorResponse.class);
            if (errorResponse != null && errorResponse.error != null) {
                Toast.makeText(getActivity(), errorResponse.error.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter with the view; updateUI builds a new one when the view is drawn again.
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * True only when a user is loaded and the thumbnail URL contains neither default avatar file
     * name; getPhotoThumb must not return null.
     */
    private boolean isNoAvatar() {
        return currentUser != null && !(currentUser.getPhotoThumb().contains("no-avatar-male-s.png")
                || currentUser.getPhotoThumb().contains("no-avatar-female-s.png"));
    }

    /**
     * Shows photoCurrentUser as pages of two rows, sizeBlock photos per page, with row widths set
     * by sizeInLine and sizeSquare.
     */
    private class PhotoPageAdapter extends PagerAdapter {

        private Context context;
        /**
         * Captured when the adapter is built, which updateUI does after updating sizeInLine.
         */
        private int sizeBlock = sizeInLine * 2;

        PhotoPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(context, R.layout.view_profile_page, null);
            LinearLayout line1 = (LinearLayout) v.findViewById(R.id.line1);
            LinearLayout line2 = (LinearLayout) v.findViewById(R.id.line2);
            // Starts at the first photo of this page; i becomes a one-based count once
            // incremented, which picks the row.
            int i = sizeBlock * position;
            main:
            for (; i < photoCurrentUser.size(); ) {
                View imageView;
                // the last allowed cell opens the full photo preview instead of a single photo
                if (i == (maxPhotos - 1)) {
                    imageView = View.inflate(context, R.layout.view_profile_page_image_more, null);
                } else {
                    imageView = View.inflate(context, R.layout.view_profile_page_image, null);
                    Picasso.with(context).load(photoCurrentUser.get(i).getMiddle()).memoryPolicy(MemoryPolicy.NO_CACHE).resize(sizeSquare, sizeSquare).centerCrop().into(((ImageView) imageView.findViewById(R.id.image)));
                    Picasso.with(context).load(R.drawable.photo_frame).noFade().into(((ImageView) imageView.findViewById(R.id.frame)));
                }
                imageView.setLayoutParams(new LinearLayout.LayoutParams(sizeSquare, sizeSquare));
                // Kept for the click handler; because the trimmed list is a prefix of
                // currentUser.photos, the index matches the full list passed to PhotoFragment.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalI == (maxPhotos - 1)) {
                            getFragmentManagerHelper().onChangeFragmentStack(PhotoPreviewFragment.newInstance(currentUser.photos, currentUser.id, false));
                        } else {
                            getFragmentManagerHelper().onChangeFragmentStack(PhotoFragment.newInstance(currentUser.photos, finalI, currentUser.id));
                        }
                    }
                });
                i++;
                // Example with sizeInLine 3 on page 1: i starts at 6, counts 7 to 9 fill line1, 10
                // to 12 fill line2, and count 13 ends the loop without adding that cell. Only
                // pages 0 to 2 are filled, matching getCount's cap of 3.
                if (position == 0) {
                    if (i <= sizeInLine) {
                        line1.addView(imageView);
                    } else if (i > sizeInLine && i <= (sizeInLine * 2)) {
                        line2.addView(imageView);
                    } else {
                        break main;
                    }
                } else if (position == 1) {
                    if (i > (sizeInLine * 2) && i <= ((sizeInLine * 2) + sizeInLine)) {
                        line1.addView(imageView);
                    } else if (i > ((sizeInLine * 2) + sizeInLine) && i <= (sizeInLine * 4)) {
                        line2.addView(imageView);
                    } else {
                        break main;
                    }
                } else if (position == 2) {
                    if (i > (sizeInLine * 4) && i <= ((sizeInLine * 4) + sizeInLine)) {
                        line1.addView(imageView);
                    } else if (i > ((sizeInLine * 4) + sizeInLine) && i <= (sizeInLine * 6)) {
                        line2.addView(imageView);
                    } else {
                        break main;
                    }
                }
            }
            container.addView(v);
            // The page view itself is returned as the key, which isViewFromObject compares by
            // identity.
            v.setTag(position);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            container.removeView((View) item);
        }

        @Override
        public int getCount() {
            // Example with sizeBlock 6: 4 or 6 photos give 1 page, 7 gives 7 / 6 + 1 = 2, 13 gives
            // 3, 18 or more give 3, and none gives 0.
            if (photoCurrentUser.size() == sizeBlock) {
                return 1;
            } else if (photoCurrentUser.size() == (sizeBlock * 2)) {
                return 2;
            } else if (photoCurrentUser.size() == (sizeBlock * 3)) {
                return 3;
            } else if (photoCurrentUser.size() > (sizeBlock * 3)) {
                return 3;
            }
            if (photoCurrentUser.size() / sizeBlock == 0) {
                if (photoCurrentUser.size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return (photoCurrentUser.size() / sizeBlock) + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null; onActivityCreated reads both keys back.
        outState.putSerializable("user", currentUser);
        outState.putSerializable("pet", currentPet);
    }
}
