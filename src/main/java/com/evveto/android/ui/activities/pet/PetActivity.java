/*
 * Shows a virtual pet screen. The pet passed in the launching Intent is drawn with its name,
 * level, experience bar, coin counter and equipped cap, over two cloud layers that scroll without
 * end. Three tab fragments sit below it. Bus events change the cap, accessories, coins and
 * experience, each with an animation and a speech-bubble message, and they arrive only between
 * onStart and onStop. The `pet` field is shared state: generatePet replaces it, and the coin and
 * experience animations add to its counters only when they finish. Sharing first builds a Branch
 * short link and then opens the Facebook share dialog, whose result comes back through
 * onActivityResult.
 */
package com.evveto.android.ui.activities.pet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.info.Pet;
import com.evveto.android.api.model.pet.shop.Accessories;
import com.evveto.android.event.PetEvent;
import com.evveto.android.event.ToastEvent;
import com.evveto.android.ui.activities.invite.InviteFriendActivity;
import com.evveto.android.ui.view.transformation.NewBounceInterpolator;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.parallax.ParallaxActivity;
import com.evveto.android.util.parallax.ParallaxRelativeLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PetActivity extends ParallaxActivity {

    @BindView(R.id.counter)
    protected TextView counter;
    @BindView(R.id.backCloud)
    protected ImageView backCloud;
    @BindView(R.id.frontCloud)
    protected ImageView frontCloud;
    @BindView(R.id.levelPet)
    protected TextView levelPet;
    @BindView(R.id.namePet)
    protected TextView namePet;
    @BindView(R.id.imagePetCap)
    protected ImageView imagePetCap;
    @BindView(R.id.imagePet)
    protected ImageView imagePet;
    @BindView(R.id.petMessage)
    protected TextView petMessage;
    @BindView(R.id.petMessageContainer)
    protected LinearLayout petMessageContainer;
    @BindView(R.id.progressValue)
    protected TextView progressValue;
    @BindView(R.id.progressPet)
    protected ProgressBar progressPet;
    @BindView(R.id.imagePetAccessories)
    protected ImageView imagePetAccessories;
    @BindView(R.id.viewPager)
    protected ViewPager viewPager;
    @BindView(R.id.tabPager)
    protected PagerSlidingTabStrip tabPager;
    @BindView(R.id.feedPet)
    protected Button feedPet;
    @BindView(R.id.sharePromo)
    protected TextView sharePromo;

    /**
     * Holds an empty Pet from init until generatePet swaps in the Intent's pet; changeCoins and
     * changeExp add to its points and exp once their animations end.
     */
    private Pet pet;
    /**
     * Routes Facebook share results to the registered callback; it only receives them because
     * onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;
    private ShareDialog dialog;
    private MaterialDialog progressDialog;
    /**
     * The two endless cloud animators; they are kept in fields only so that onDestroy can cancel
     * them.
     */
    private ValueAnimator anim1, anim2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet);

        // Binding must follow setContentView, because the bound views are looked up in the layout
        // inflated there.
        ButterKnife.bind(this);

        callbackManager = CallbackManager.Factory.create();

        dialog = new ShareDialog(this);

        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                AnalyticUtils.sendEvent("Pet", "Success share pet");
            }

            @Override
            public void onCancel() {
                AnalyticUtils.sendEvent("Pet", "Cancel share pet");
            }

            @Override
            public void onError(FacebookException e) {
                AnalyticUtils.sendEvent("Pet", "Error while share pet");
            }
        });

        // An indeterminate wait dialog; sharePet shows it and the link callback hides it.
        progressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.wait_dialog_text))
                .progress(true, 0)
                .build();

        // init must run before callApi: init sets pet to an empty Pet, so running it afterwards
        // would overwrite the pet that callApi renders.
        init();

        callApi();

    }

    private void callApi() {
        // Reads the pet serialized under the "pet" extra and renders it; changeExp calls this
        // again when experience reaches the level total.
        generatePet((Pet)getIntent().getSerializableExtra("pet"));
    }

    private void showSelectPet(List<Pet> pets) {
    }

    private void init() {

        pet = new Pet();

        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // The limit equals the tab count (three), so every tab fragment stays alive while the user
        // swipes between tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // The 16 dp gap between pages is converted to pixels, because the pager takes pixels.
        viewPager.setPageMargin(Utils.pxFromDp(this, 16));

        tabPager.setViewPager(viewPager);

        tabPager.setTextColorStateListResource(R.drawable.tab_notif_text_color);

        // Hands the parallax container to the base activity, which drives the parallax effect.
        setParallaxRelativeLayout((ParallaxRelativeLayout) findViewById(R.id.parallaxLayout));

        // The front layer loops in 40 s and the back layer in 60 s, so the nearer clouds move
        // faster and look closer.
        anim1 = startAnimation(frontCloud, R.drawable.front_clouds, 40000);

        anim2 = startAnimation(backCloud, R.drawable.back_clouds, 60000);

    }

    /**
     * Decodes the cloud bitmap and wraps it in a drawable that paints a second copy width +
     * width/4 pixels to the right. An endless linear animator then shifts the image left by that
     * same distance over each period. At fraction 1 the second copy sits exactly where the first
     * one started, so restarting the animation does not jump. Example: a bitmap 800 px wide gives
     * a period of 800 + 200 = 1000 px, so at fraction 0.5 the image is shifted 500 px left.
     */
    private ValueAnimator startAnimation(final ImageView image, @DrawableRes int resource, int duration) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);

        // Draws a second copy to the right so the scrolling image loops seamlessly
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap) {
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                // The x offset uses integer division for width/4. It has to match the distance
                // used in the update listener, or the loop would show a jump.
                canvas.drawBitmap(getBitmap(), getIntrinsicWidth() + getIntrinsicWidth()/4, 0, null);
            }
        };

        image.setImageDrawable(drawable);
        // MATRIX scale type makes the view apply the matrix set on each frame instead of its own
        // fitting.
        image.setScaleType(ImageView.ScaleType.MATRIX);
        // The animated value is never read; only getAnimatedFraction, running from 0 to 1, drives
        // the shift.
        final ValueAnimator animator = ValueAnimator.ofFloat(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // One Matrix is reused and reset on every frame, so no new object is made per frame.
            private Matrix matrix = new Matrix();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                matrix.reset();

                // The shift is measured in bitmap pixels; the scale applied after it also scales
                // the shift, keeping it in step with the drawn size.
                float translateX = -(image.getDrawable().getIntrinsicWidth() + image.getDrawable().getIntrinsicWidth()/4) * animation.getAnimatedFraction();

                matrix.postTranslate(translateX, 0);

                float intrinsicHeight = image.getDrawable().getIntrinsicHeight();

                // Scales the bitmap so its height fills the view's current height; the width grows
                // in proportion.
                float scale = image.getHeight() / intrinsicHeight;

                matrix.postScale(scale, scale);

                image.setImageMatrix(matrix);

            }
        });

        animator.setInterpolator(new LinearInterpolator());
        // Infinite RESTART repeats, together with the linear interpolator, give a constant scroll
        // speed with no easing at the loop point.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.setDuration(duration);
        animator.start();

        return animator;
    }


    private void generatePet(Pet pet) {
        // The pet is also stored on the application class, so other screens can read the same pet.
        this.pet = pet;

        EvvetoApp.setPet(pet);

        Picasso.with(this)
                .load(pet.image)
                .into(imagePet);

        // Only the first equipped accessory is loaded into the cap view. If none is equipped, the
        // cap view keeps whatever it showed before.
        for(Accessories accessories : pet.accessories) {
            if(accessories.equipped) {
                Picasso.with(this)
                        .load(accessories.image)
                        .into(imagePetCap);
                break;
            }
        }

        namePet.setText(pet.name);

        levelPet.setText(pet.level);

        // The bar's maximum is expTotal cast to int, and the label shows exp and expTotal
        // truncated the same way, e.g. "40/100".
        progressPet.setMax((int) pet.expTotal);

        progressValue.setText(String.format(Locale.US, "%d/%d", (int)pet.exp, (int)pet.expTotal));

        counter.setText(String.valueOf(pet.points));

        // Fills the bar up to the pet's exp over 500 ms, after a 300 ms delay, instead of setting
        // it at once.
        ValueAnimator valueAnimator = new ValueAnimator();

        valueAnimator.setIntValues((int) pet.exp);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressPet.setProgress((int) animation.getAnimatedValue());
            }
        });

        valueAnimator.setStartDelay(300);
        valueAnimator.setDuration(500);
        valueAnimator.start();

        final View petGroupView = findViewById(R.id.petGroupView);
        // Posted so that the group has been laid out; before layout getHeight returns 0 and every
        // bounce offset would be 0.
        petGroupView.post(new Runnable() {
            @Override
            public void run() {
                int offset = petGroupView.getHeight();

                // The group bounces from its resting position up to -h/12, then -h/20 and -h/13, and settles at
                // 0. Integer division applies: h = 240 gives -20, -12, -18, 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(petGroupView, View.TRANSLATION_Y, 0, -offset/12, -offset/20, -offset/13, 0);
                animator.setDuration(1200);
                animator.setStartDelay(300);
                animator.start();
            }
        });

        // A hungry pet gets a bubble after 1 s with the feed button shown; it replaces the
        // greeting below if both apply.
        if(pet.isHungry) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPetMessage(getString(R.string.pet_message_hungry_text), true);
                }
            }, 1000);
        }

        // The "isCreated" extra only needs to be present; its value is not read. The greeting uses
        // the current user's name.
        if(getIntent().hasExtra("isCreated"))
            showPetMessage(getString(R.string.pet_message_hello_text, EvvetoApp.getUser_2().name), false);

        // The share promo bubble appears 5 s after the pet is rendered.
        new Handler().postDelayed(new PromoShareRunnable(), 5000);
    }

    @OnClick(R.id.exitPet)
    void exit() {

        finish();

    }

    @OnClick(2131296791)
    void onPetMessageCancel() {
        hidePetMessage();
    }

    @OnClick(R.id.sharePromo)
    void sharePromoClick() {
        hideSharePromo();
    }

    @OnClick(R.id.feedPet)
    void onFeedThePet() {
        // Asks the server to feed the current pet. Only an HTTP 200 reply logs the event and shows
        // the "done" message; on failure the screen stays as it is.
        EvvetoApp.getApiService().feedThePet(pet.id, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if(response.getStatus() == 200) {

                    AnalyticUtils.sendEvent("Pet", "Click feed pet");

                    showPetMessage(getString(R.string.pet_message_hungry_done_text), false);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Subscribe
    public void changeCap(final PetEvent.Cap cap) {
        // Loads the new cap image, or clears the view with resource id 0 when the cap is taken
        // off.
        if(cap.on)
            Picasso.with(this).load(cap.url).into(imagePetCap);
        else
            imagePetCap.setImageResource(0);

    }

    @Subscribe
    public void changeAccessories(final PetEvent.Accessories accessories) {
        // Same rule as changeCap, but for the separate accessories image view.
        if(accessories.on)
            Picasso.with(PetActivity.this).load(accessories.url).into(imagePetAccessories);
        else
            imagePetAccessories.setImageResource(0);

    }

    /**
     * Counts the coin label up from points to points + value over 500 ms. pet.points only changes
     * when the animation ends, so every frame adds to the old base. Example: 100 points plus 20
     * coins shows 100 to 120, and points then becomes 120.
     */
    @Subscribe
    public void changeCoins(final PetEvent.Coins coins) {
        ValueAnimator valueAnimator = new ValueAnimator();

        valueAnimator.setIntValues(coins.value);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                counter.setText(String.valueOf(pet.points+(int)animation.getAnimatedValue()));
            }
        });

        valueAnimator.setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pet.points += coins.value;
                AnalyticUtils.sendEvent("Pet", "coinsUp");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();

    }

    @Subscribe
    public void onItemBought(PetEvent.Buy buy) {
        if(buy != null)
            showPetMessage(getString(R.string.pet_message_cap_text), false);
    }

    @Subscribe
    public void onInviteFriend(PetEvent.Invite invite) {
        if(invite != null) {
            startActivity(new Intent(this, InviteFriendActivity.class));
        }
    }

    @Subscribe
    public void onQuestRedirect(PetEvent.QuestRedirect redirect) {
        // Returns the quest type to the caller with RESULT_OK and closes the screen, so the caller
        // can navigate to that quest.
        if(redirect != null) {
            Intent intent = new Intent();
            intent.putExtra("type", redirect.questType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows the speech bubble with the given text, and shows the feed button only when feedVisible
     * is true. A bubble that is already visible is hidden and its feed button removed first, so
     * the new message animates in from zero again.
     */
    private void showPetMessage(String message, boolean feedVisible) {

        if(petMessageContainer.getVisibility() == View.VISIBLE) {
            petMessageContainer.setVisibility(View.INVISIBLE);
            feedPet.setVisibility(View.GONE);
        }

        if(feedVisible)
            feedPet.setVisibility(View.VISIBLE);

        petMessage.setText(message);

        // Posted so that the measured sizes are valid when the pivot is set.
        petMessageContainer.post(new Runnable() {
            @Override
            public void run() {
                // The pivot is placed at bottom centre, so the bubble grows upward and outward
                // from its base.
                petMessageContainer.setPivotX(petMessageContainer.getMeasuredWidth()/2);
                petMessageContainer.setPivotY(petMessageContainer.getMeasuredHeight());

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(petMessageContainer, "scaleY", 0, 1);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(petMessageContainer, "scaleX", 0, 1);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new NewBounceInterpolator());
                animatorSet.playTogether(scaleY, scaleX);
                animatorSet.setDuration(350);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        // Becomes visible only when the scale animation starts, so the bubble is
                        // never drawn at full size before it grows.
                        petMessageContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
    }

    private void hidePetMessage() {
        // Shrinks the bubble to zero in 350 ms, then marks it GONE and hides the feed button, so
        // the button cannot stay on screen without its bubble.
        petMessageContainer.post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(petMessageContainer, "scaleY", 1f, 0f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(petMessageContainer, "scaleX", 1f, 0f);

                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.playTogether(scaleY, scaleX);
                animatorSet.setDuration(350);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        petMessageContainer.setVisibility(View.GONE);
                        if(feedPet.getVisibility() == View.VISIBLE) {
                            feedPet.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
    }

    @Subscribe
    public void toastView(ToastEvent event) {
        if(event != null) {
            Toast.makeText(this, event.textToast, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void changeExp(final PetEvent.Experience event) {

        showPetMessage(getString(R.string.pet_message_quest_completed_text), false);

        ValueAnimator valueAnimator = new ValueAnimator();

        valueAnimator.setIntValues((int) event.value);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int current = (int) pet.exp + (int)animation.getAnimatedValue();

                if(current >= pet.expTotal) {
                    showPetMessage(getString(R.string.pet_message_lvl_up_text), false);
                    callApi();
                    animation.cancel();
                    return;
                }

                progressPet.setProgress(current);

                progressValue.setText(String.format(Locale.US, "%d/%d", current, (int) pet.expTotal));
            }
        });

        valueAnimator.setDuration(500);

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling still triggers onAnimationEnd, so this flag keeps a level-up from
                // also adding the gain to exp.
                if(!cancelled)
                    pet.exp+=event.value;
                AnalyticUtils.sendEvent("Pet", "experienceUp");
            }

            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();

    }


    @Subscribe
    public void hasCompletedQuest(PetEvent.Quest event) {
        if(event != null) {
            if(event.isCompleted)  {
                showPetMessage(getString(R.string.pet_message_get_reward_text), false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.setScreenName(getClass().getSimpleName());
        // The activity gets bus events only while started, so events posted while it is stopped do
        // not reach it.
        EvvetoApp.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EvvetoApp.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cloud animators repeat forever, so they are cancelled here to stop updating views
        // that have been destroyed.
        anim1.cancel();
        anim2.cancel();
        Runtime.getRuntime().gc();

    }

    public Pet getPet() {
        return pet;
    }

    @OnClick(R.id.sharePet)
    void sharePet() {
        // The wait dialog stays up until the link callback hides it, whether the link was made or
        // an error came back.
        progressDialog.show();

        AnalyticUtils.sendEvent("Pet", "Click share pet");
        if(sharePromo.getVisibility() == View.VISIBLE)
            hideSharePromo();
        createBranchUrl(new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                progressDialog.hide();
                // A link error is shown as a toast and nothing is shared.
                if(error != null) {
                    Toast.makeText(PetActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyticUtils.sendEvent("Pet", "Has invite url");
                // The share content is built only if the Facebook dialog can show link content;
                // otherwise the tap ends quietly. An empty share photo URL becomes Uri.EMPTY, so
                // Uri.parse is never given an empty string.
                if(ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(getString(R.string.branch_invite_share_pet_link_title))
                            .setImageUrl(TextUtils.isEmpty(pet.sharePhotoUrl) ? Uri.EMPTY : Uri.parse(pet.sharePhotoUrl))
                            .setContentUrl(Uri.parse(url))
                            .build();

                    dialog.show(linkContent);
                }
            }
        });
    }

    /**
     * Builds a public Branch object tagged "share/pet" that carries the current user's id, avatar
     * and name as metadata, with the link feature set to "invite". Link creation runs
     * asynchronously and reports to the given listener.
     */
    private void createBranchUrl(Branch.BranchLinkCreateListener listener) {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        LinkProperties linkProperties = new LinkProperties();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", EvvetoApp.getUser_2().id(this));
        params.put("user_ava", EvvetoApp.getUser_2().photo.getOriginal());
        params.put("user_name", EvvetoApp.getUser_2().name);

        branchUniversalObject
                .setCanonicalIdentifier("share/pet")
                .setContentImageUrl(EvvetoApp.getUser_2().photo.getOriginal())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata(params);

        linkProperties.setFeature("invite");

        branchUniversalObject.generateShortUrl(this, linkProperties, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the Facebook share callback registered in onCreate fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pops the share promo bubble up after the delay posted in generatePet.
     */
    private class PromoShareRunnable implements Runnable {

        @Override
        public void run() {
            // INVISIBLE makes the bubble take up layout space without being drawn, so it has
            // measured sizes by the time the posted step runs.
            sharePromo.setVisibility(View.INVISIBLE);
            sharePromo.post(new Runnable() {
                @Override
                public void run() {

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(sharePromo, View.SCALE_X, 0, 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(sharePromo, View.SCALE_Y, 0, 1);
                    // Animating the pivots to the measured width and height anchors the growth at
                    // the bottom-right corner; each of these takes a single value, so it animates
                    // from the current pivot.
                    ObjectAnimator pivotX = ObjectAnimator.ofFloat(sharePromo, "pivotX", sharePromo.getMeasuredWidth());
                    ObjectAnimator pivotY = ObjectAnimator.ofFloat(sharePromo, "pivotY", sharePromo.getMeasuredHeight());

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY, pivotX, pivotY);
                    set.setDuration(600);
                    set.setInterpolator(new NewBounceInterpolator());

                    set.start();
                    // Made visible right after start, so the first frame drawn is the scale-0
                    // state and not the full bubble.
                    sharePromo.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shrinks the promo bubble over 200 ms and then removes it from layout with GONE.
     */
    private void hideSharePromo() {
        ObjectAnimator scaleXgone = ObjectAnimator.ofFloat(sharePromo, View.SCALE_X, 1f, 0f);
        ObjectAnimator scaleYgone = ObjectAnimator.ofFloat(sharePromo, View.SCALE_Y, 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(scaleXgone, scaleYgone);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sharePromo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Supplies the three tab pages; the tab count comes from the titles array, which is read
     * through getString when the adapter is constructed.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        String titles[] = {
                getString(R.string.pet_task_text), getString(R.string.pet_shop_text), getString(R.string.pet_rewards_text)
        };

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the quest, shop and rewards fragments; any other
            // position throws.
            if(position == 0)
                return new QuestFragment();
            else if(position == 1)
                return new ShopFragment();
            else if(position == 2)
                return new RewardsFragment();
            else
                throw new NullPointerException("36c");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
