/*
 * Shows a user's photos in a swipeable pager opened at a chosen position, with actions on
 * whichever photo is on screen: complain, download, delete and set as avatar. Everything it needs
 * travels in the argument bundle built by the newInstance overloads (images, position, user_id,
 * my_profile, is_block_ad). onCreate copies the photo list, onCreateView picks the layout from
 * my_profile, and onViewCreated hands that list to the pager adapter, so every action indexes
 * photos by viewPager.getCurrentItem(). Downloading passes through a storage permission request
 * and a VIP check before handing the file to the system DownloadManager. When is_block_ad is set,
 * an ad banner event hides the banner while the screen is started and shows it again on stop.
 */
package com.evveto.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.event.AdsEvent;
import com.evveto.android.event.UpdateProfileEvent;
import com.evveto.android.listeners.IOnLayoutPercentageChangeListener;
import com.evveto.android.listeners.IOnLayoutSwipedListener;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.adapters.PhotoPagerAdapter;
import com.evveto.android.ui.dialogs.PremiumDialog;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.ui.view.HackyViewPager;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhotoFragment extends BaseFragment {

    /**
     * Its current item is the index into photos that every action uses.
     */
    @BindView(R.id.pageView)
    protected HackyViewPager viewPager;

    /**
     * Only one of the two layouts may contain this button, so the field can stay null and
     * avatarPhoto checks it before disabling it.
     */
    @Nullable
    @BindView(R.id.avatar)
    protected ImageButton avatar;

    @BindView(R.id.indicator)
    protected UnderlinePageIndicator indicator;

    @BindView(R.id.rootView)
    protected RelativeLayout rootView;

    /**
     * List of photos
     */
    private List<Photo> photos;

    /**
     * Opens at the first photo. The flag is passed on as is_block_ad; my_profile stays false.
     */
    public static PhotoFragment newInstance(List<Photo> images, String user_id, boolean my_profile) {
        return newInstance(images, 0, user_id, false, my_profile);
    }

    /**
     * Delegates with position 0 and both flags false.
     */
    public static PhotoFragment newInstance(List<Photo> images, String user_id) {
        return newInstance(images, 0, user_id);
    }

    public static PhotoFragment newInstance(List<Photo> images, int position, String user_id) {
        return newInstance(images, position, user_id, false, false);
    }

    /**
     * The list is cast to Serializable, so a list type that does not implement it throws
     * ClassCastException here.
     */
    public static PhotoFragment newInstance(List<Photo> images, int position,
                                            String user_id, boolean my_profile, boolean is_block_ad) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) images);
        bundle.putInt("position", position);
        bundle.putString("user_id", user_id);
        bundle.putBoolean("my_profile", my_profile);
        bundle.putBoolean("is_block_ad", is_block_ad);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on rotation, so the photos list, with any deletions
        // already made, survives the change.
        setRetainInstance(true);
        KeyboardUtil.hideKeyboard(getActivity());
        // Copying keeps removals in deletePhoto away from the caller's list, and this same list
        // object is what onViewCreated gives the adapter.
        this.photos = new ArrayList<>((List<Photo>) getArguments().getSerializable("images"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Own photos get the layout with delete and avatar buttons; the optional bindings cope
        // with whichever buttons the layout has.
        View view = inflater.inflate((getArguments().getBoolean("my_profile", false) ? R.layout.fragment_my_photo : R.layout.fragment_photo ), container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @OnClick(R.id.ic_more)
    @Optional
    protected void more() {
        // The popup is anchored to the more button so it opens next to it.
        PopupMenu popup = new PopupMenu(getActivity(), getView().findViewById(R.id.ic_more));
        //Инфлейтим меню
        popup.getMenuInflater().inflate(R.menu.menu_photo, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.complain) {
                    // The complaint carries the owner's user_id and the original URL of the photo
                    // shown at the moment of the tap.
                    ComplaintActivity.startComplaintActivity(PhotoFragment.this, ComplaintActivity.PLACE_PHOTO, getArguments().getString("user_id"), photos.get(viewPager.getCurrentItem()).getOriginal());
                } else if (item.getItemId() == R.id.download) {
                    downloadPhoto();
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a complaint is filed, the screen is left: a fresh rating or messages screen
        // replaces the stack if one of those is in it, otherwise it simply goes back.
        if (requestCode == ComplaintActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && getFragmentManagerHelper()!= null) {
            if (getFragmentManagerHelper().isStackFragment(RateUserFragment.class)){
                getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
            } else if (getFragmentManagerHelper().isStackFragment(MessageFragment.class)){
                getFragmentManagerHelper().onChangeMenuFragment(MessageFragment.newInstance(Bundle.EMPTY));
            } else {
                getFragmentManagerHelper().onBack();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 2 is the request code passed in downloadPhoto. Only the second result is checked, and
            // it belongs to WRITE_EXTERNAL_STORAGE, the second permission requested.
            case 2:
                // The length check also covers an interrupted request, where the results array
                // comes back empty.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    downloadPhoto();
                } else {
                    Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @OnClick(R.id.ic_download)
    @Optional
    protected void downloadPhoto(){
        // Only the write permission is tested, yet both storage permissions are asked for below.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // Request code 2 routes the answer to onRequestPermissionsResult, which calls this
            // method again once write access is granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    2);
        } else {
            // Downloading someone else's photo requires VIP
            if (!getArguments().getBoolean("my_profile", false) && !EvvetoApp.getUser_2().isVip()) {
                try {
                    // Any exception while showing the upsell dialog is printed and nothing is
                    // downloaded.
                    PremiumDialog.newInstance("evveto_pic_download").show(getFragmentManagerHelper().getCurrentFragmentManager());
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                AnalyticUtils.sendEvent("SavePhoto", "Save");
                String url = photos.get(viewPager.getCurrentItem()).getOriginal();
                // A millisecond timestamp keeps the names distinct, as in evveto_<millis>.jpg.
                String file_name = "evveto_" + System.currentTimeMillis() + ".jpg";
                // The system DownloadManager runs the transfer itself; the id returned by enqueue
                // is not kept, so the fragment never follows its progress.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(getString(R.string.download_photo));
                request.setDescription(file_name);
                // Scanning lets the saved file appear in gallery apps once it is written.
                request.allowScanningByMediaScanner();
                // The notification stays visible during the download and remains after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                //Save into the public Downloads directory
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_name);

                //Enqueue download
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PhotoPagerAdapter adapter = new PhotoPagerAdapter(getActivity(), photos, swipedListener, onLayoutPercentageChangeListener);
        // When user_id is absent, the adapter gets the string "0".
        adapter.setUserId(getArguments().getString("user_id", "0"));
        // Two pages on each side of the current one are kept alive, so short swipes do not reload
        // images.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // An out-of-range position is clamped by ViewPager to the valid page range.
        viewPager.setCurrentItem(getArguments().getInt("position", 0));
        viewPager.setPageMargin(Utils.pxFromDp(getContext(), 10));
        indicator.setViewPager(viewPager);
        indicator.setSelectedColor(Color.WHITE);
        // The banner is hidden here as well as in onStart; onStop shows it again, so it stays
        // hidden only while this screen is started.
        if (getArguments().getBoolean("is_block_ad", false))
            EvvetoApp.getBus().post(new AdsEvent.Banner(View.GONE, true));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments().getBoolean("is_block_ad", false))
            EvvetoApp.getBus().post(new AdsEvent.Banner(View.GONE, true));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getArguments().getBoolean("is_block_ad", false))
            EvvetoApp.getBus().post(new AdsEvent.Banner(View.VISIBLE, true));
    }

    private IOnLayoutSwipedListener swipedListener = new IOnLayoutSwipedListener() {
        @Override
        public void onLayoutSwiped() {
            // The fade starts from the current alpha, so a partly dragged-away page keeps fading
            // from where the drag left it, and reaches zero after 300 ms.
            AlphaAnimation animation = new AlphaAnimation(rootView.getAlpha(), 0);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment may have been removed while the animation ran, and going back
                    // then would act on a detached fragment.
                    if (isAdded()) {
                        getFragmentManagerHelper().onBack();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootView.startAnimation(animation);
        }
    };

    private IOnLayoutPercentageChangeListener onLayoutPercentageChangeListener = new IOnLayoutPercentageChangeListener() {

        @Override
        public void percentageX(float viewPositionOnX) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void percentageY(
                @FloatRange(from = 0, to = 1) float viewPositionOnY) {
            // Maps drag progress to background opacity: 0 gives 255 (opaque), 0.5 gives 204, and 1
            // gives (1 − 0.4) × 255 = 153, so the background never fades fully.
            rootView.getBackground().setAlpha((int) ((1 - viewPositionOnY / 2.5f) * 255));
        }
    };

    @OnClick(R.id.delete)
    @Optional
    protected void deletePhoto() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.profile_photo_delete_title)
                .content(R.string.profile_photo_delete_text)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // With an empty list, get(getCurrentItem()) would throw, so the
                        // confirmation does nothing.
                        if (photos.size() > 0) {
                            // The photo is captured when the deletion is confirmed, so swiping to
                            // another page before the server answers does not change which photo
                            // is removed.
                            final Photo photo = photos.get(viewPager.getCurrentItem());
                            EvvetoApp.getApiService().deletePhoto(photo.hash, new Callback<Response>() {
                                @Override
                                public void success(Response s, Response response) {
                                    // The photo removed is the one on screen when deletion was
                                    // confirmed, and the bus announces it before it leaves the list.
                                    if (photos.contains(photo)) {
                                        // The contains check makes a repeated success for the same
                                        // photo post nothing and remove nothing.
                                        EvvetoApp.getBus().post(new UpdateProfileEvent.RemovePhoto(photo));
                                        photos.remove(photo);
                                    }
                                    viewPager.getAdapter().notifyDataSetChanged();
                                    // Deleting the last photo leaves the screen, since an empty
                                    // pager has nothing to show.
                                    if (viewPager.getAdapter().getCount() == 0 && getFragmentManagerHelper() != null) {
                                        getFragmentManagerHelper().onBack();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    }
                }).show();
    }

    @OnClick(R.id.avatar)
    @Optional
    protected void avatarPhoto() {
        // The button stays disabled while the request runs, so repeat taps do not send more
        // requests; only a failure enables it again.
        if (avatar != null)
            avatar.setEnabled(false);
        if (photos.size() > 0)
            EvvetoApp.getApiService().avatarPhoto(photos.get(viewPager.getCurrentItem()).hash, new Callback<Response>() {
                @Override
                public void success(Response s, Response response) {
                    // The plain profile event tells subscribers to reload the profile, which now
                    // has a new avatar.
                    EvvetoApp.getBus().post(new UpdateProfileEvent());
                    if (isAdded() && getFragmentManagerHelper() != null)
                        getFragmentManagerHelper().onBack();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The isAdded check skips the change when the response arrives after the
                    // fragment has left.
                    if (isAdded())
                        avatar.setEnabled(true);
                }
            });
    }

}
