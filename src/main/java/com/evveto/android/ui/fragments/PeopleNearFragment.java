/*
 * Finds nearby people from the device's cached location and shows them first as pop-in photo pins
 * on an animated radar, then in a grid panel that slides up over the radar. Each load starts in
 * updateData, which hides the pins, starts the ripple and requests people with the map built by
 * getFilter. Loads in endless mode append to the list. Other loads replace it, place up to five
 * pins and, after a delay, slide up the results panel. The isOpenList flag tracks whether that
 * panel is shown. It is set when the slide-up ends, cleared when a filter is accepted, and saved
 * and restored across state loss. filterUser edits a stored filter in a dialog, and accepting it
 * saves the filter, hides the panel and reloads, so the next getFilter call reads the new values.
 */
package com.evveto.android.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.badoo.mobile.util.WeakHandler;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.near.NearResponse;
import com.evveto.android.api.model.near.UserNear;
import com.evveto.android.model.FilterNearUser;
import com.evveto.android.ui.adapters.PeopleNearRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.RippleBackground;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.LocationHelper;
import com.evveto.android.util.PreferenceManagerUtils.FilterUserHelper;
import com.evveto.android.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class PeopleNearFragment extends AbstractBaseResponse<NearResponse> {
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @BindView(R.id.progressBarPre)
    protected ImageView progressBarPre;
    @BindView(R.id.background)
    protected ImageView background;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @BindViews({R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4, R.id.photo5})
    protected List<CircleImageView> photos;
    @BindView(R.id.avatar)
    protected CircleImageView avatar;
    @BindView(R.id.frameView)
    protected FrameLayout frameView;
    @BindView(R.id.ripple)
    protected RippleBackground ripple;
    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.searchTitle)
    protected TextView searchTitle;
    @BindView(R.id.searchSubtitle)
    protected TextView searchSubtitle;
    @BindView(R.id.ic_filter)
    protected ImageButton filter;
    @BindView(R.id.success)
    protected ImageButton success;
    /**
     * True only while the results panel is slid up. updateUI checks it so that the slide-up
     * animation is not queued again over a panel that is already open.
     */
    private boolean isOpenList;

    /**
     * The same list instance is handed to the adapter in onCreate, so updateUI mutates it in place
     * and then notifies the adapter instead of replacing it.
     */
    private ArrayList<UserNear> users;

    private PeopleNearRecyclerAdapter adapter;
    /**
     * Holds the 2-second delayed reveal posted in updateUI. onDestroy clears it so that the reveal
     * does not fire against a destroyed fragment.
     */
    private WeakHandler weakHandler = new WeakHandler();
    /**
     * Working copy edited by the filter dialog's listeners. It is reloaded from preferences each
     * time the dialog opens and is written back only when the dialog is accepted.
     */
    private FilterNearUser filterNearUser;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * permission request made in onCreate.
     */
    private int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 6;

    public static PeopleNearFragment newInstance(Bundle bundle) {
        PeopleNearFragment fragment = new PeopleNearFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps users and adapter alive across configuration changes, so
        // the loaded list survives a rotation while the views are rebuilt.
        setRetainInstance(true);
        users = new ArrayList<>();
        adapter = new PeopleNearRecyclerAdapter(users);
        // Permission is requested if either the fine or the coarse location grant is missing. The
        // load that follows a grant is triggered from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                            .ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);

        }
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. If it is off, the user is offered the system location
        // settings, but nothing here waits for the answer.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the fine location entry in the order
        // requested in onCreate. A denial or an empty result array, as when the request is
        // interrupted, triggers no reload.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_people_near, container, false);
        ButterKnife.bind(this, view);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);
        // Pivots at the view's centre (0.5 relative on both axes) and turns -360 degrees, so the
        // preloader spins counter-clockwise once every 800 ms, endlessly and at constant speed.
        final RotateAnimation rotate = new RotateAnimation(0f, -360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        progressBarPre.startAnimation(rotate);
        // The large radar background is loaded without reading from or writing to Picasso's memory
        // cache.
        Picasso.with(getActivity())
                .load(R.drawable.radar_background)
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                .into(background);
        Picasso.with(getActivity())
                .load(EvvetoApp.getUser_2().getPhotoThumb())
                .placeholder(R.drawable.holder_circle_gray)
                .into(avatar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Column count is the usable width divided by the photo size plus 20% spacing, with a
        // floor of 4 on landscape tablets, where 320 dp is subtracted first, and 3 elsewhere. The
        // integer math truncates: with a 288 px photo dimension, 288/100*20 gives 2*20 = 40, so
        // each cell is 328 px; on a 1080 px phone that gives 1080/328 = 3 columns.
        GridLayoutManager lm = new GridLayoutManager(getActivity(),
                (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration
                        .ORIENTATION_LANDSCAPE)
                        ? Math.max(4, (getActivity().getResources().getDisplayMetrics().widthPixels - Utils.pxFromDp
                        (getActivity(), 320)) / (getResources().
                        getDimensionPixelSize(R.dimen.sizePhoto96dp) + getResources().getDimensionPixelSize(R
                        .dimen.sizePhoto96dp) / 100 * 20))
                        : Math.max(3, getActivity().getResources().getDisplayMetrics().widthPixels / (getResources().
                        getDimensionPixelSize(R.dimen.sizePhoto96dp) + getResources().getDimensionPixelSize(R
                        .dimen.sizePhoto96dp) / 100 * 20)));
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(lm));
        recyclerView.setAdapter(adapter);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());
        super.onViewCreated(view, savedInstanceState);
        // After recreation, a panel that was open is shown again straight away without replaying
        // the slide-up, and the ripple is stopped.
        if (savedInstanceState != null) {
            isOpenList = savedInstanceState.getBoolean("isOpenList");
            if (isOpenList) {
                ripple.stopRippleAnimation();
                frameView.setVisibility(View.VISIBLE);
                filter.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void updateData(int count, int offset) {
        // Pins are hidden before each load. showPinOnBoard makes them visible again only when
        // their pop animation starts.
        for (final CircleImageView photo : photos) {
            photo.setVisibility(View.INVISIBLE);
        }
        ripple.startRippleAnimation();
        final LocationHelper locationHelper = new LocationHelper(getActivity());
        // Only a cached fix is used, with no wait for a fresh one. When none is available, no
        // request is made and only the progress indicators are cleared.
        final Location location = locationHelper.getCachedLocation();
        if (location != null) {
            EvvetoApp.getApiService().getNearPeople(location.getLatitude(),
                    location.getLongitude(), getFilter(), getCallback());
        } else {
            notifyUI();
        }
    }

    @Override
    protected void updateEmptyUI() {
        super.updateEmptyUI();
        // An empty result opens the filter dialog, so the user can widen the search straight away.
        filterUser();
        notifyUI();
    }

    @Override
    protected void updateUI(final NearResponse result, final boolean endlessMode) {
        notifyUI();
        // Non-endless loads replace the list. Because the list is cleared here, users.size() is
        // zero below for every such load, so the reveal is scheduled whenever the panel is closed.
        if (!endlessMode)
            users.clear();
        success.setVisibility(View.VISIBLE);
        if (users.size() == 0 && !isOpenList)
            weakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(frameView, View.TRANSLATION_Y,
                            frameView.getHeight(), 0);
                    animator.setDuration(350);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                            frameView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            // The fragment may have been detached during the delay or the
                            // animation. The check avoids touching views or calling getString
                            // after that.
                            if (isAdded()) {
                                isOpenList = true;
                                ripple.stopRippleAnimation();
                                filter.setVisibility(View.VISIBLE);
                                title.setVisibility(View.GONE);
                                searchTitle.setVisibility(View.VISIBLE);
                                // The total is capped at display: for example, total 150 shows
                                // "100+", while total 40 shows the size of the returned people
                                // list.
                                searchTitle.setText(String.format(getString(R.string.people_find),
                                        result.data.total > 100 ? "100+" : String.valueOf(result.data.people.size())));
                                searchSubtitle.setVisibility(View.VISIBLE);
                                // The range shown is the distance value that getFilter sends, or 5
                                // if it is absent.
                                searchSubtitle.setText(String.format(getString(R.string.people_range),
                                        getFilter().containsKey("distance") ? ((int) getFilter().get
                                                ("distance")) : 5));
                                success.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {

                        }
                    });
                    animator.start();
                }
            }, 2000);
        users.addAll(result.data.people);

        if (endlessMode)
            adapter.notifyItemRangeInserted(users.size() - result.data.people.size(), result.data.people.size());
        else {
            adapter.notifyDataSetChanged();
        }

        if (!endlessMode) {
            int i = 0;
            final int toIndex = result.data.people.size();
            // Pins are filled in list order, for at most five people or fewer when fewer are
            // returned. Each pin pops only after its photo loads, staggered by 250 ms per index,
            // giving 0, 250, 500, 750 and 1000 ms.
            for (int k = 0; k < photos.size(); k++) {
                final CircleImageView photo = photos.get(k);
                if (toIndex > i) {
                    final int finalI = i;
                    Picasso.with(getActivity())
                            .load(result.data.people.get(i).getPhotoThumb())
                            .into(photo, new Callback() {
                                @Override
                                public void onSuccess() {
                                    showPinOnBoard(photo, finalI * 250);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
                i++;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isOpenList", isOpenList);
    }

    @Override
    protected void updateFailedUI(final RetrofitError error) {
        super.updateFailedUI(error);
        notifyUI();
        // The error view is attached to frameView. Its retry callback removes the child at the
        // index it passes in, shows the progress bar and reloads.
        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.ONLINE)
                .setError(error)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(final int countLeftRetries) {
                        frameView.removeViewAt(countLeftRetries);
                        progressBar.setVisibility(View.VISIBLE);
                        refreshData();
                    }
                })
                .build();
    }

    private void notifyUI() {
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }

    @OnClick(R.id.ic_filter)
    protected void filterUser() {
        View viewDialog = View.inflate(getActivity(), R.layout.dialog_filter_near, null);
        final TextView age = (TextView) viewDialog.findViewById(R.id.age);
        final CheckBox male = (CheckBox) viewDialog.findViewById(R.id.checkBoxMale);
        final CheckBox female = (CheckBox) viewDialog.findViewById(R.id.checkBoxFemale);
        final CheckBox online = (CheckBox) viewDialog.findViewById(R.id.checkOnline);
        final SeekBar bar = (SeekBar) viewDialog.findViewById(R.id.seekBar);
        final TextView radius = (TextView) viewDialog.findViewById(R.id.radius);
        // The dialog starts from the saved filter. When none is saved, the else branch builds
        // defaults from the user's age and gender.
        filterNearUser = FilterUserHelper.getFilterNearUser(getActivity());
        // The two checkboxes behave as a radio pair, and clicking either one always leaves it
        // checked. Only isMan records the choice.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male.setChecked(true);
                female.setChecked(false);
                filterNearUser.isMan = true;
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female.setChecked(true);
                male.setChecked(false);
                filterNearUser.isMan = false;
            }
        });
        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterNearUser.isOnline = online.isChecked();
            }
        });
        final Spinner spinner = (Spinner) viewDialog.findViewById(R.id.spinner);
        // 53 entries cover ages 18 to 70, so a spinner position is the age minus 18 and the saved
        // ages are turned back into positions by subtracting 18.
        String[] items = new String[53];
        for (int i = 0; i < 53; i++) {
            items[i] = String.valueOf(getString(R.string.from) + " " + (i + 18));

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_filter_dropdown, R.id.title, items);
        adapter.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinner.setAdapter(adapter);
        final Spinner spinner2 = (Spinner) viewDialog.findViewById(R.id.spinner2);
        String[] items2 = new String[53];
        for (int i = 0; i < 53; i++) {
            items2[i] = String.valueOf(getString(R.string.to) + " " + (i + 18));

        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.item_filter_dropdown, R.id.title, items2);
        adapter2.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinner2.setAdapter(adapter2);
        if (filterNearUser != null) {
            age.setText(String.format(getString(R.string.age) + " %d - %d", filterNearUser.from,
                    filterNearUser.to));
            if (filterNearUser.isMan) {
                male.setChecked(true);
            } else {
                female.setChecked(true);
            }
            online.setChecked(filterNearUser.isOnline);
            bar.setProgress(filterNearUser.radius);
            // The seek bar is zero-based, while the label and the distance sent by getFilter are
            // one higher: progress 4 shows "5 km".
            radius.setText(String.valueOf(filterNearUser.radius + 1 + " km"));
            spinner.setSelection(filterNearUser.from - 18);
            spinner2.setSelection(filterNearUser.to - 18);
        } else {
            filterNearUser = new FilterNearUser();
            // The default range is chosen by age. Over 64, with the age capped at 70, it runs from
            // 6 below the age up to the age itself: age 67 selects positions 43 and 49, which is
            // 61 to 67. From 25 to 64 it runs 6 below to 6 above the age, and from 21 to 24 it
            // runs 3 below to 6 above. From 18 to 20 it runs from the age to 3 above. Under 18, no
            // position is set here.
            if (EvvetoApp.getUser_2().age > 64) {
                // Ages above 70, the last entry, are held at 70.
                int userAge = Math.min(EvvetoApp.getUser_2().age, 70);
                spinner.setSelection(userAge - 18 - 6);
                spinner2.setSelection(userAge - 18);
            } else if (EvvetoApp.getUser_2().age > 24) {
                spinner.setSelection(EvvetoApp.getUser_2().age - 18 - 6);
                spinner2.setSelection(EvvetoApp.getUser_2().age - 18 + 6);
            } else if (EvvetoApp.getUser_2().age > 20) {
                spinner.setSelection(EvvetoApp.getUser_2().age - 18 - 3);
                spinner2.setSelection(EvvetoApp.getUser_2().age - 18 + 6);
            } else if (EvvetoApp.getUser_2().age >= 18) {
                spinner.setSelection(EvvetoApp.getUser_2().age - 18);
                spinner2.setSelection(EvvetoApp.getUser_2().age - 18 + 3);
            }
            // The default targets the opposite gender. Only the male branch writes isMan
            // explicitly.
            if (EvvetoApp.getUser_2().isMan()) {
                female.setChecked(true);
            } else {
                male.setChecked(true);
                filterNearUser.isMan = true;
            }
        }
        // Keeps from no higher than to. If a higher "from" is chosen, the label shows the current
        // "to" on both sides and spinner2 is moved up to match. For example, picking from 28 while
        // to is 23 shows 23 - 23 and then selects 28 in spinner2, whose own listener rewrites the
        // label.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int param = position + 18;
                filterNearUser.from = position + 18;
                if (position >= spinner2.getSelectedItemPosition())
                    param = spinner2.getSelectedItemPosition() + 18;
                age.setText(String.format(getString(R.string.age) + " %d - %d", param, spinner2.getSelectedItemPosition() + 18));
                if (position > spinner2.getSelectedItemPosition()) {
                    spinner2.setSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int param = position + 18;
                filterNearUser.to = position + 18;
                // A "to" below "from" is displayed as "from" and then snapped back to the from
                // position.
                if (position <= spinner.getSelectedItemPosition()) param = spinner.getSelectedItemPosition() + 18;
                age.setText(String.format(getString(R.string.age) + " %d - %d", spinner.getSelectedItemPosition() + 18, param));
                if (position < spinner.getSelectedItemPosition()) {
                    spinner2.setSelection(spinner.getSelectedItemPosition());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag. The radius is stored in onStopTrackingTouch,
                // once the user releases the thumb.
                radius.setText(String.valueOf(progress + 1 + " km"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                filterNearUser.radius = seekBar.getProgress();
            }
        });

        new MaterialDialog.Builder(getActivity())
                .title(R.string.filterTitle)
                .customView(viewDialog, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.accept)
                .negativeColor(Color.parseColor("#212121"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final
                                        @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Accepting saves the filter, resets the header and hides the results. The
                        // panel slides down by its own height after 200 ms, and refreshData starts
                        // a new load that runs the reveal again.
                        filter.setVisibility(View.INVISIBLE);
                        FilterUserHelper.saveFilterNearUser(getActivity(), filterNearUser);
                        isOpenList = false;
                        title.setVisibility(View.VISIBLE);
                        searchSubtitle.setVisibility(View.INVISIBLE);
                        searchTitle.setVisibility(View.INVISIBLE);
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(frameView, View.TRANSLATION_Y,
                                frameView.getHeight());
                        animator.setDuration(350);
                        animator.setStartDelay(200);
                        animator.start();
                        refreshData();
                    }
                })
                .show();
    }

    /**
     * Builds the request parameters from the saved filter, or from defaults based on the user when
     * none is saved. The fallback has no over-64 branch, so age 70 gives 64 to 76, and under 18
     * gives the fixed range 18 to 30.
     */
    private Map<String, Object> getFilter() {
        Map<String, Object> body = new HashMap<>();
        FilterNearUser filterNearUser = FilterUserHelper.getFilterNearUser(EvvetoApp.getContext());
        if (filterNearUser != null) {
            body.put("age_start", filterNearUser.from);
            body.put("age_end", filterNearUser.to);
            body.put("gender", filterNearUser.isMan ? "m" : "f");
            body.put("online_only", filterNearUser.isOnline ? "1" : "0");
            // The pre-increment sends the radius plus one, matching the "km" label: a stored
            // radius of 4 sends distance 5. It also writes the incremented value into the object
            // returned by FilterUserHelper.
            body.put("distance", ++filterNearUser.radius);
        } else {
            int start = 18;
            int end = 30;
            if (EvvetoApp.getUser_2().age > 24) {
                start = EvvetoApp.getUser_2().age - 6;
                end = EvvetoApp.getUser_2().age + 6;
            } else if (EvvetoApp.getUser_2().age > 20) {
                start = EvvetoApp.getUser_2().age - 3;
                end = EvvetoApp.getUser_2().age + 6;
            } else if (EvvetoApp.getUser_2().age >= 18) {
                start = EvvetoApp.getUser_2().age;
                end = EvvetoApp.getUser_2().age + 3;
            }
            body.put("age_start", start);
            body.put("age_end", end);
            body.put("gender", EvvetoApp.getUser_2().isMan() ? "f" : "m");
            body.put("online_only", "0");
            body.put("distance", 5);
        }

        return body;
    }

    private AnimatorSet showPinOnBoard(final CircleImageView people, final long delay) {
        // Both axes overshoot and settle (0, then 1.1, then 0.9, then 1) over the 550 ms set on
        // the AnimatorSet, so the pin appears to pop onto the radar.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(people, "scaleX", 0f, 1.1f, 0.9f, 1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(people, "scaleY", 0f, 1.1f, 0.9f, 1f);
        // Visibility is switched on when the scale animation starts, after the start delay, so
        // each pin stays hidden until its turn.
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                if (animation.isStarted()) {
                    people.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {

            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(550);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        return animatorSet;
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After restoration, the progress bar and the swipe spinner are cleared so they do not
        // stay visible.
        if (savedInstanceState != null) {
            notifyUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including a reveal that has not
        // yet fired.
        weakHandler.removeCallbacksAndMessages(null);
    }

}
