/*
 * Shows one screen with a logo, title, text and a button, in one of four modes chosen from the
 * launching intent's extras: sharing another user's profile, inviting friends, viewing a profile
 * that arrived through a shared link, or greeting someone who came through a referral. onCreate
 * picks the mode and calls one build method, which fills the views bound by ButterKnife and sets
 * the button's action. The share and invite modes hand off to shareReferralLink. It builds a
 * Branch link object and share sheet, and finishes the activity once a channel has been picked and
 * the sheet closes. The two incoming modes return RESULT_OK to the caller and finish.
 */
package com.evveto.android.ui.activities.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.User;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.util.AnalyticUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.HashMap;

public class InviteFriendActivity extends AppCompatActivity {

    /**
     * Profile photo slot; invite mode loads no image into it, so it keeps whatever the layout
     * sets.
     */
    @BindView(R.id.logoInvite)
    protected CircleImageView circleImageView;

    @BindView(R.id.title)
    protected TextView title;

    @BindView(R.id.text)
    protected TextView text;

    @BindView(R.id.button)
    protected Button button;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_referal);
        // Binding must follow setContentView so the annotated fields are found in the inflated
        // layout; every build method below writes to those fields.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // No extras, or an empty bundle, means invite mode. Extras that exist but lack "user"
        // match no branch, so no build method runs and the views keep their layout text with no
        // button action.
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.containsKey("user")) {
                User sharedUser = (User)bundle.getSerializable("user");
                // Only the presence of each key counts, not its value, and "share_out" is checked
                // before "invite_in". A bundle with "user" and neither key falls through to the
                // shared-profile receive screen.
                if (bundle.containsKey("share_out")) {
                    buildShareUI(sharedUser);
                } else if (bundle.containsKey("invite_in")) {
                    buildReferralUI(sharedUser);
                } else {
                    buildShareReceiveUI(sharedUser);
                }
            }
        } else {
            buildInviteUI();
        }
    }

    /**
     * Create UI when we sharing user to friend
     */
    private void buildShareUI(final User sharedUser) {
        AnalyticUtils.setScreenName("Share_user_screen");

        String titleOut = getString(R.string.branch_invite_share_out_user_title);
        String textOut = getString(R.string.branch_invite_share_out_user_text);
        String logoOut = sharedUser.photo.getOriginal();
        String buttonTextOut = getString(R.string.branch_invite_share_out_user_button_text);

        title.setText(titleOut);
        text.setText(textOut);
        // Disk caching is turned off for the photo, so each visit fetches it again instead of
        // reusing a disk copy.
        Glide.with(this).load(logoOut).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(circleImageView);
        button.setText(buttonTextOut);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticUtils.sendEvent("Share", "starting share link");
                // Passing the user selects the profile-sharing branch of shareReferralLink rather
                // than the self-invite branch.
                shareReferralLink(sharedUser);
            }
        });
    }

    /**
     * Create UI when we inviting friend
     */
    private void buildInviteUI() {
        AnalyticUtils.setScreenName("Invite_friend_screen");

        String titleOut = getString(R.string.branch_invite_out_title_text);
        // The two subtitle strings are joined with a blank line between them.
        String textOut = getString(R.string.branch_invite_out_sub1_text)+"\n\n"+
                getString(R.string.branch_invite_out_sub2_text);
        String buttonTextOut = getString(R.string.branch_invite_out_button_text);

        title.setText(titleOut);
        text.setText(textOut);
        button.setText(buttonTextOut);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticUtils.sendEvent("Invite", "starting share link");
                shareReferralLink();
            }
        });
    }

    /**
     * Create UI when we go to link of shared user in custom view
     */
    private void buildShareReceiveUI(final User sharedUser) {
        AnalyticUtils.setScreenName("Explore_shared_user_screen");

        // The shared user's name fills the format argument of the title string.
        String titleIn = getString(R.string.branch_invite_share_in_user_title, sharedUser.name);
        String textIn = getString(R.string.branch_invite_share_in_user_text);
        String logoIn = sharedUser.photo.getOriginal();
        String buttonInText = getString(R.string.branch_invite_share_in_user_button_text);

        title.setText(titleIn);
        text.setText(textIn);
        Glide.with(this).load(logoIn).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(circleImageView);
        button.setText(buttonInText);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticUtils.sendEvent("Share", "go to shared user");
                // The result carries the shared user's id under "userId" for the caller to read,
                // and the activity closes right after.
                Intent intent = new Intent();
                intent.putExtra("userId", sharedUser.id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Create UI when friends come using referral link, that shared by other user
     */
    private void buildReferralUI(User senderUser) {
        // The invite quest request for the sender's id is sent as soon as this screen is built,
        // before any tap, and its reply goes to the app's default callback.
        AnalyticUtils.setScreenName("Referred_friend_screen");

        // Set invite quest
        EvvetoApp.getApiService().setInviteQuest(senderUser.id, EvvetoApp.defaultResponse);

        String titleIn = getString(R.string.branch_invite_in_title_text, senderUser.name);
        String textIn = getString(R.string.branch_invite_in_sub1_text);
        String logoIn = senderUser.photo.getOriginal();
        String buttonInText = getString(R.string.branch_invite_in_button_text);

        title.setText(titleIn);
        text.setText(textIn);
        Glide.with(this).load(logoIn).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(circleImageView);
        button.setText(buttonInText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticUtils.sendEvent("Invite", "referrer sign in app");
                // Only RESULT_OK is returned, with no data intent.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Create share sheet dialog of available application for sharing
     */
    private void shareReferralLink() {
        // Delegates with null, which selects the invite branch that links to the signed-in user's
        // own profile.
        shareReferralLink(null);
    }

    private void shareReferralLink(@Nullable final User sharedUser) {

        // The link object, link properties and metadata map are filled differently per branch
        // below and then used together by showShareSheet.
        final BranchUniversalObject buo = new BranchUniversalObject();
        LinkProperties lp = new LinkProperties().setChannel("android_app");
        HashMap<String, String> params = new HashMap<>();

        // The current user's id, gender and age are collected for Branch events. The listener
        // below captures this map and adds a "sharedChannel" entry to it when a channel is picked.
        final HashMap analytics = new HashMap<>();
        analytics.put("user_id", EvvetoApp.getUser_2().id(this));
        analytics.put("user_gender", EvvetoApp.getUser_2().gender);
        analytics.put("user_age", EvvetoApp.getUser_2().age(this));

        ShareSheetStyle ss;

        // Null means invite: the metadata and link content describe the signed-in user, with
        // canonical id "invite/profile" and feature "invite". Otherwise they describe sharedUser
        // under "share/profile" and "share".
        if (sharedUser == null) {
            params.put("user_id", EvvetoApp.getUser_2().id(this));
            params.put("user_ava", EvvetoApp.getUser_2().photo.getOriginal());
            params.put("user_name", EvvetoApp.getUser_2().name);

            buo.setCanonicalIdentifier("invite/profile")
                    .setTitle(getString(R.string.branch_invite_in_title_text, EvvetoApp.getUser_2().name))
                    .setContentDescription(getString(R.string.branch_invite_link_text))
                    .setContentImageUrl(EvvetoApp.getUser_2().photo.getOriginal())
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata(params);
            lp.setFeature("invite");

            // Both message strings of the sheet style are left empty.
            ss = new ShareSheetStyle(InviteFriendActivity.this, "", "");
            buo.userCompletedAction("Invite started", analytics);
        } else {
            params.put("user_id", sharedUser.id(this));
            params.put("user_ava", sharedUser.photo.getOriginal());
            params.put("user_name", sharedUser.name);

            // Builds a title shaped like "<name>, <age>, <city> | <app name>" from the shared
            // user's fields and the app name string.
            String contentTitle = sharedUser.name+", "+sharedUser.age(this)+", "+sharedUser.city+" | "+getString(R.string.app_name);
            String contentDescription = getString(R.string.branch_invite_share_user_link_text, sharedUser.name);
            buo.setCanonicalIdentifier("share/profile")
                    .setTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentImageUrl(sharedUser.photo.getOriginal())
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata(params);
            lp.setFeature("share");

            ss = new ShareSheetStyle(InviteFriendActivity.this, "", "");
            buo.userCompletedAction("Share Started", analytics);
        }

        // Four preferred targets are shown first, in a full-width sheet titled "Share With".
        ss.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true).setSharingTitle("Share With");

        buo.showShareSheet(this,
                lp,
                ss,
                new Branch.BranchLinkShareListener() {

                    // Becomes true only in onChannelSelected. Dismissing the sheet without picking
                    // a target therefore leaves the activity open, while dismissing after a pick
                    // finishes it.
                    boolean isShared = false;

                    @Override
                    public void onShareLinkDialogLaunched() {
                        Log.e("SHEET",  "onShareLinkDialogLaunched");
                    }

                    @Override
                    public void onShareLinkDialogDismissed() {
                        if (isShared) {
                            finish();
                        }
                        Log.e("SHEET",  "onShareLinkDialogDismissed");
                    }

                    @Override
                    public void onLinkShareResponse(final String sharedLink, final String sharedChannel, final BranchError error) {

                    }

                    @Override
                    public void onChannelSelected(final String channelName) {
                        // This writes into the captured analytics map, so the channel key stays in
                        // it for any later event that uses the map.
                        analytics.put("sharedChannel", channelName);
                        isShared = true;

                        if (sharedUser == null) {
                            buo.userCompletedAction("Invite via channel", analytics);
                            AnalyticUtils.sendEvent("Invite", "user selected channel for share link");
                        } else {
                            AnalyticUtils.sendEvent("Share", "user selected channel for share link");
                            buo.userCompletedAction("Share via channel", analytics);
                        }
                    }
                });
    }

    /**
     * Opens a system chooser for a plain-text ACTION_SEND; a null link sends the intent with no
     * text extra.
     */
    private void createSharedIntent(String shareLink) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        if (shareLink != null) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        }

        startActivity(Intent.createChooser(sharingIntent, "Shared in: "));
    }

}
