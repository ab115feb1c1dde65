/*
 * Runs the settings screen: six switches for notification, sound and vibration options, a snooze
 * control, a language picker, navigation rows and a logout action. Each switch starts from the
 * value stored in PreferenceManagerUtils, and each flip writes the new value back there. The four
 * notification switches also send a one-key map through editUserSettings, while sound and
 * vibration stay local. updateData asks the API for settings with this fragment as the callback,
 * and updateUI copies the server's push flags onto the switches. The static logOutUser ends the
 * session locally and on the server, and other classes can call it too.
 */
package com.evveto.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.settings.PushSettings;
import com.evveto.android.api.model.settings.SettingsResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.SplashActivity;
import com.evveto.android.ui.activities.login.LoginActivitiesFabric;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;

import io.branch.referral.Branch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The bound fields below are assigned by SettingsFragment_ViewBinding when ButterKnife.bind runs
 * in onCreateView, and cleared again on unbind. They are not private because the binding class
 * assigns them directly.
 */
public class SettingsFragment extends AbstractBaseResponse<SettingsResponse> {

    @BindView(R.id.switch1)
    protected SwitchCompat switchNotifMessage;
    @BindView(R.id.switch2)
    protected SwitchCompat switchNotifVisit;
    @BindView(R.id.switch3)
    protected SwitchCompat switchSound;
    @BindView(R.id.switch4)
    protected SwitchCompat switchVibr;
    @BindView(R.id.switch6)
    protected SwitchCompat switchNotifFavs;
    @BindView(R.id.switch7)
    protected SwitchCompat switchNotifInApp;

    @BindView(R.id.status)
    protected TextView status;

    /**
     * Stays hidden until a snooze is active, then shows the time the snooze ends.
     */
    @BindView(R.id.snoozeTime)
    protected TextView snoozeTime;

    /**
     * Stores the given bundle as the fragment arguments; no code in this class reads them.
     */
    public static SettingsFragment newInstance(Bundle bundle) {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    /**
     * <p>For logout use in other class</p>
     * @param activity - {@link Activity}
     */
    public static void logOutUser (final Activity activity) {
        //Request to server for LogOut
        EvvetoApp.getApiService().logOut(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // The cookie is cleared whether or not the server confirms, and the local
                // logout below runs in either case.
                EvvetoApp.clearCookie();
            }

            @Override
            public void failure(RetrofitError error) {
                EvvetoApp.clearCookie();
            }
        });

        // The local session is reset right away, without waiting for the server callback above:
        // login type, saved filter, login status, both tokens and the like-limit flag.
        PreferenceManagerUtils.setLoginType (activity, LoginType.NONE);
        PreferenceManagerUtils.FilterUserHelper.saveFilterUser (activity, null);
        PreferenceManagerUtils.setLoginStatus (activity, LoginStatus.LOGGED_OUT);
        PreferenceManagerUtils.setToken (activity, "");
        PreferenceManagerUtils.setInstagramToken(activity, "");
        PreferenceManagerUtils.PremiumHelper.setIsUserLimitLikes(activity, false);
        //  clear and unregister token
        FcmHelperRegister.clearTokenToServer(activity);

        // Branch and Facebook sessions are ended as well as the app's own.
        Branch.getInstance().logout();
        //Facebook logout
        LoginManager.getInstance().logOut();
        // LoginActivitiesFabric chooses the login activity class. Finishing the caller removes it
        // from the back stack, so Back does not return to the logged-in screen.
        activity.startActivity(new Intent(activity, LoginActivitiesFabric.createLoginActivity(activity)));
        activity.finish();
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but its views are still recreated,
        // so onCreateView binds again each time.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Assigns the annotated fields and click handlers; they must not be used before this call.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void updateData (int trackedScreen, int currentScreen) {
        // Both screen arguments are ignored, and every call fetches the settings again. The
        // response reaches updateUI through the AbstractBaseResponse callback this fragment
        // extends.
        EvvetoApp.getApiService().getSettings(this);
    }

    @Override
    protected void updateUI (SettingsResponse object, boolean hasDataChanged) {
        PushSettings settings = object.data.pushSettings;
        // setChecked fires the listener from onViewCreated only when the state really changes.
        // Example: the server says message=false while the switch is on; the switch turns off, the
        // preference is saved, and {"message": false} is sent back through editUserSettings. The
        // in-app switch is not synced from the server here.
        if (switchNotifMessage.isChecked() != settings.message) {
            switchNotifMessage.setChecked(settings.message);
        }

        if (switchNotifVisit.isChecked() != settings.visitor) {
            switchNotifVisit.setChecked(settings.visitor);
        }

        if (switchNotifFavs.isChecked() != settings.favs) {
            switchNotifFavs.setChecked(settings.favs);
        }
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two listeners are attached before the restore below, so restoring sound and
        // vibration only writes the values just read back to the same preferences.
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.HelperSettings.setSound(getActivity(), isChecked);
            }
        });

        switchVibr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.HelperSettings.setVibrate(getActivity(), isChecked);
            }
        });

        // Switches first show the last locally stored values; server values may replace them later
        // through updateUI.
        switchNotifMessage.setChecked(PreferenceManagerUtils.HelperSettings.getNotifMessage(getActivity()));
        switchNotifVisit.setChecked(PreferenceManagerUtils.HelperSettings.getNotifVisit(getActivity()));
        switchNotifFavs.setChecked(PreferenceManagerUtils.HelperSettings.getNotifFavs(getActivity()));
        switchNotifInApp.setChecked(PreferenceManagerUtils.HelperSettings.getNotifInApp(getActivity()));
        switchSound.setChecked(PreferenceManagerUtils.HelperSettings.getSound(getActivity()));
        switchVibr.setChecked(PreferenceManagerUtils.HelperSettings.getVibrate(getActivity()));

        // The notification listeners are attached only after the restore above, so setting the
        // initial state sends no editUserSettings request. After this point, every change saves
        // locally and sends a map such as {"message": true}, including changes from updateUI and
        // the row click handlers.
        switchNotifMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.HelperSettings.setNotifMessage(getActivity(), isChecked);
                Map<String, Object> map = new HashMap<>();
                map.put("message", isChecked);
                // The result goes to the shared default callback. The local preference is already
                // written whatever the server answers.
                EvvetoApp.getApiService().editUserSettings(map, EvvetoApp.defaultResponse);
            }
        });

        switchNotifVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.HelperSettings.setNotifVisit(getActivity(), isChecked);
                Map<String, Object> map = new HashMap<>();
                map.put("visitor", isChecked);
                EvvetoApp.getApiService().editUserSettings(map, EvvetoApp.defaultResponse);
            }
        });

        switchNotifFavs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.HelperSettings.setNotifFavs(getActivity(), isChecked);
                Map<String, Object> map = new HashMap<>();
                map.put("favs", isChecked);
                EvvetoApp.getApiService().editUserSettings(map, EvvetoApp.defaultResponse);
            }
        });

        switchNotifInApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.HelperSettings.setNotifInApp(getActivity(), isChecked);
                Map<String, Object> map = new HashMap<>();
                map.put("in_app", isChecked);
                EvvetoApp.getApiService().editUserSettings(map, EvvetoApp.defaultResponse);
            }
        });

        // Shows the app name followed by a fixed version text; a long press opens a dialog with
        // the current user object.
        status.setText(String.valueOf(getString(R.string.app_name) + " v4.3.6.1 (142)"));
        status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick (View v) {
                String results = EvvetoApp.getUser_2().toString() + "\n\n";

                new MaterialDialog.Builder(getActivity()).title("Info")
                        .content(results).positiveText(R.string.close).show();
                // Returning false marks the long press as not consumed.
                return false;
            }
        });

        // The stored snooze value is treated as an epoch-millisecond end time. Adding its distance
        // from now to the current time gives that same instant. Example: at 10:00 with an end 15
        // minutes ahead, 900000 ms is added and the label shows 10:15.
        if (PreferenceManagerUtils.HelperSettings.isSnoozeNotification(getContext())) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            // The cast to int limits the offset to the int range, about 24.8 days of milliseconds.
            cal.add (Calendar.MILLISECOND, (int) (PreferenceManagerUtils.HelperSettings.getSnoozeNotification(getContext()) - System
                    .currentTimeMillis ()));
            Date resultdate = new Date(cal.getTimeInMillis());
            snoozeTime.setText(String.format(getString(R.string.snooze_until),
                    new SimpleDateFormat("HH:mm", Locale.getDefault()).format(resultdate)));
            snoozeTime.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(value = {R.id.snoozeNotification})
    protected void snoozeNotification() {
        // Acts as a toggle. With no active snooze it offers durations; with one active it cancels
        // it and hides the label.
        if (!PreferenceManagerUtils.HelperSettings.isSnoozeNotification(getContext())) {
            new MaterialDialog.Builder(getContext()).title(R.string.snooze).items(R.array.snooze_time)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection (MaterialDialog dialog, View view, int which,
                                                 CharSequence text) {
                            // snooze_time (labels) and snooze_time_minutes (values) must line up
                            // by index. Picking item 2 stores snooze_time_minutes[2].
                            PreferenceManagerUtils.HelperSettings.setSnoozeNotification(getContext(), getContext()
                                    .getResources().getIntArray(R.array.snooze_time_minutes)[which]);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date(System.currentTimeMillis()));
                            // Same end-time computation as in onViewCreated, so the label matches
                            // what the screen shows when it is opened later.
                            cal.add(Calendar.MILLISECOND, (int) (PreferenceManagerUtils.HelperSettings
                                    .getSnoozeNotification(getContext()) - System.currentTimeMillis()));
                            Date resultdate = new Date(cal.getTimeInMillis());
                            snoozeTime.setText(String.format(getString(R.string.snooze_until),
                                    new SimpleDateFormat("HH:mm", Locale.getDefault()).format(resultdate)));
                            snoozeTime.setVisibility(View.VISIBLE);
                        }
                    }).show();
        } else {
            PreferenceManagerUtils.HelperSettings.clearSnoozeNotification(getContext());
            snoozeTime.setVisibility(View.GONE);
        }
    }

    /**
     * A row click flips its switch. setChecked then runs the listener from onViewCreated, which
     * saves the value and, for notification switches, informs the server.
     */
    @OnClick(value = {R.id.viewNotifMess})
    protected void viewNotifMess() {
        switchNotifMessage.setChecked(!switchNotifMessage.isChecked());
    }

    @OnClick(value = {R.id.viewNotifVisit})
    protected void viewNotifVisit() {
        switchNotifVisit.setChecked(!switchNotifVisit.isChecked());
    }

    @OnClick(value = {R.id.viewNotifFavs})
    protected void viewNotifFavs() {
        switchNotifFavs.setChecked(!switchNotifFavs.isChecked());
    }

    @OnClick(value = {R.id.viewNotifInApp})
    protected void viewNotifInApp() {
        switchNotifInApp.setChecked(!switchNotifInApp.isChecked());
    }

    /**
     * The sound and vibration rows flip switches whose listeners only write preferences.
     */
    @OnClick(value = {R.id.viewSound})
    protected void viewSound() {
        switchSound.setChecked(!switchSound.isChecked());
    }

    @OnClick(value = {R.id.viewVibration})
    protected void viewVibration() {
        switchVibr.setChecked(!switchVibr.isChecked());
    }

    @OnClick(value = {R.id.viewBL})
    protected void viewBL() {
        // Opens the blacklist screen through the base class's fragment manager helper.
        getFragmentManagerHelper().onChangeFragmentStack (BlacklistFragment.newInstance(Bundle.EMPTY));
    }

    @OnClick(value = {R.id.viewFilter})
    protected void viewFilter() {
        getFragmentManagerHelper().onChangeFragmentStack(FilterRateFragment.newInstance());
    }

    @OnClick(value = {R.id.viewLanguage})
    protected void viewLanguage() {

        // languages_code and languages must line up by index: a code's position is its label's
        // position in the dialog.
        final String[] countryCodes = getResources().getStringArray(R.array.languages_code);
        // Stays 0, which preselects the first language, when the saved code matches none of the
        // codes.
        int selectedCurrencyPosition = 0;

        for (int index = 0; index < countryCodes.length; index++) {
            if (PreferenceManagerUtils.HelperSettings.getLanguage(getActivity()).equals(countryCodes[index])) {
                selectedCurrencyPosition = index;
                break;
            }
        }

        new MaterialDialog.Builder(getContext()).title(R.string.language).items(R.array.languages)
                .itemsCallbackSingleChoice(selectedCurrencyPosition,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection (MaterialDialog dialog, View itemView, int which,
                                                        CharSequence text) {
                                final String languageCode = countryCodes[which];
                                // Applies the interface language and saves the code before the
                                // user is refetched below.
                                Utils.setInterfaceLanguage(getActivity(), languageCode);
                                PreferenceManagerUtils.HelperSettings.setLanguage(getActivity(), countryCodes[which]);
                                // Requests the user profile again in the chosen language. The
                                // callback uses EvvetoApp.getContext(), not the activity, because
                                // the activity is finished below before this asynchronous response
                                // is handled.
                                EvvetoApp.getApiService().getUser(EvvetoApp.getUser_2().id(getActivity()),
                                        countryCodes[which], new Callback<UserResponse>() {
                                            @Override
                                            public void success (UserResponse userResponse, Response response) {
                                                // Saves the profile as JSON and rebuilds app-wide
                                                // state. On failure nothing is saved and the
                                                // previous profile remains.
                                                PreferenceManagerUtils.saveUserProfile(EvvetoApp.getContext(),
                                                        new Gson().toJson(userResponse, UserResponse.class));
                                                EvvetoApp.rebuildAll();
                                            }

                                            @Override
                                            public void failure (RetrofitError error) {
                                            }
                                        });
                                // Restart from the splash screen so the whole UI is rebuilt in the new language
                                startActivity(new Intent(getActivity(), SplashActivity.class));
                                getActivity().finish();
                                // Returning true accepts the choice, and the dialog closes.
                                return true;
                            }
                        })
                .positiveText(R.string.accept)
                .show();
    }

    @OnClick(value = {R.id.viewComment})
    protected void viewComment() {
        // Opens the feedback screen on the fragment stack.
        getFragmentManagerHelper().onChangeFragmentStack(FeedbackFragment.newInstance());
    }

    @OnClick(value = {R.id.logOut})
    protected void logOut() {
        // Asks for confirmation first. Only the positive button calls logOutUser, which finishes
        // the hosting activity.
        new MaterialDialog.Builder(getActivity()).title(R.string.log_out).positiveText(android.R.string.yes)
                .negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick (@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                logOutUser(getActivity());
            }
        }).show();

    }

}
