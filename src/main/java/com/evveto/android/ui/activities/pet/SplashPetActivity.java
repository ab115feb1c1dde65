/*
 * Asks the server for the user's pet, sized for this screen. If a pet exists, it plays a
 * cloud-and-shrink animation and then opens PetActivity with that pet. If there is none, it shows
 * a grid of pets to choose from. In the create flow the user taps a pet in the selectPet panel,
 * confirms it to switch to the savePet panel, types a name and starts. A successful save sets
 * isCreatePet and calls loadApi again, so the second response takes the animation path. The
 * petSelect and isCreatePet fields carry state between these click handlers and the final intent.
 */
package com.evveto.android.ui.activities.pet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.pet.info.Pet;
import com.evveto.android.api.model.pet.info.PetResponse;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashPetActivity extends AppCompatActivity {

    /**
     * Pet last tapped in the grid. Each grid cell's click listener sets it, and the select and
     * start buttons read it. It stays null until the first tap, so the select button does nothing
     * before then.
     */
    private Pet petSelect = null;

    /**
     * Set only after setPet succeeds. When true, the intent built at the end of startPetActivity
     * carries the isCreated extra; otherwise that extra is left out.
     */
    private boolean isCreatePet = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the runtime class's simple name as the screen name each time the activity
        // becomes visible.
        AnalyticUtils.setScreenName(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_splash);
        // Starts the pet request. Which panel or transition follows depends on its callback.
        loadApi();
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Back returns from the naming panel to the grid. The visibility of both panels is swapped
        // at once, and the fades that follow only change their alpha.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                findViewById(R.id.savePet).setVisibility(View.GONE);
                findViewById(R.id.selectPet).setVisibility(View.VISIBLE);
                findViewById(R.id.savePet).animate()
                        .withLayer()
                        .setDuration(600)
                        .alphaBy(1)
                        .alpha(0).start();
                findViewById(R.id.selectPet).animate()
                        .withLayer()
                        .setDuration(600)
                        .alphaBy(0)
                        .alpha(1).start();
            }
        });
    }

    //region load or create pet

    private void loadApi() {
        // The progress bar is hidden in createPet and on a failed request. A response that fails
        // validate() leaves it showing.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Size string picked by SizeImage for this context and passed with getPet so images match
        // the device.
        String size = SizeImage.getOptimizeSize(this);

        EvvetoApp.getApiService()
                .getPet(size, new Callback<PetResponse>() {
                    @Override
                    public void success(final PetResponse model, final Response response) {
                        // A response that fails validate() is ignored.
                        if (model != null && model.validate()) {
                            // With a pet, the response carries it in model.data.pet and the exit
                            // transition plays. Otherwise model.data.list holds the choices for
                            // the grid.
                            if (model.isHavePet()) {
                                startPetActivity(model.data.pet);
                            } else {
                                AnalyticUtils.sendEvent("CreatePet", "Start");
                                createPet(model.data.list);
                            }
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        // Shows the Retrofit error message and leaves the screen as it is; nothing
                        // in this activity retries the request.
                        Toast.makeText(SplashPetActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Both clouds slide in from the right edge (X from screen width to 0) while fading in, and
     * parallaxLayout shrinks from full screen height to half. For example, on a 1080x1920 screen
     * the clouds start at x=1080 and the layout height goes from 1920 to 960.
     */
    private void startPetActivity(final Pet pet) {
        int width = getResources().getDisplayMetrics().widthPixels;

        ObjectAnimator frontCloudX = ObjectAnimator.ofFloat(findViewById(R.id.frontCloud), View.X, width, 0);
        ObjectAnimator frontCloudAlpha = ObjectAnimator.ofFloat(findViewById(R.id.frontCloud), View.ALPHA, 0, 1);

        ObjectAnimator backCloudX = ObjectAnimator.ofFloat(findViewById(R.id.backCloud), View.X, width, 0);
        ObjectAnimator backCloudAlpha = ObjectAnimator.ofFloat(findViewById(R.id.backCloud), View.ALPHA, 0, 1);
        // The same LayoutParams object is changed on every frame and handed back through
        // setLayoutParams, which makes the layout apply the new height.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.parallaxLayout).getLayoutParams();

        // Hardware layer for the duration of the animation. onAnimationEnd turns it back off.
        findViewById(R.id.parallaxLayout).setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator heightAnimate = ValueAnimator.ofInt(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().heightPixels / 2);
        heightAnimate.setDuration(600);
        // The set's setDuration(600) gives every child 600 ms but keeps this 200 ms start delay.
        // The height animation therefore ends at 800 ms, after the clouds end at 600 ms, so its
        // end listener fires last.
        heightAnimate.setStartDelay(200);
        heightAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                findViewById(R.id.parallaxLayout).setLayoutParams(lp);
            }
        });

        heightAnimate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Fires when the delayed height animation finishes, the last of the set, so
                // PetActivity opens only after all motion has stopped.
                findViewById(R.id.parallaxLayout).setLayerType(View.LAYER_TYPE_NONE, null);
                final Intent intent = new Intent(SplashPetActivity.this, PetActivity.class);
                if (isCreatePet) {
                    intent.putExtra("isCreated", isCreatePet);
                }
                intent.putExtra("pet", pet);
                // FORWARD_RESULT hands the caller's result target on to PetActivity, since this
                // activity finishes right after starting it.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // Zero transition animations, so the splash is swapped out without the default
                // window animation.
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(frontCloudX, frontCloudAlpha, backCloudX, backCloudAlpha, heightAnimate);
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    /**
     * Builds the pet grid from the server list, three cells per horizontal row, and wires the
     * select and start buttons. removeAllViews clears any rows left from an earlier call.
     */
    private void createPet(final List<Pet> data) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        final LinearLayout parent = (LinearLayout) findViewById(R.id.parentSelect);
        parent.removeAllViews();

        final int pxFromDp = Utils.pxFromDp(SplashPetActivity.this, 4);

        // Cell size is the screen width less 52 dp and six 4 dp margins (two per cell), split
        // three ways. For example, with 52 dp as 156 px and 4 dp as 12 px on a 1080 px screen:
        // (1080 - 156 - 72) / 3 = 284 px square.
        int width = (getResources().getDisplayMetrics().widthPixels - Utils.pxFromDp(SplashPetActivity.this, 52) - pxFromDp * 6) / 3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        // The selected-pet preview on the naming panel gets the same square size as a grid cell.
        final RelativeLayout.LayoutParams lpSelect = (RelativeLayout.LayoutParams) findViewById(R.id.petSelectedImage).getLayoutParams();
        lpSelect.height = width;
        lpSelect.width = width;
        findViewById(R.id.petSelectedImage).setLayoutParams(lpSelect);

        // This one LayoutParams object, with its margins, is shared by every cell.
        lp.setMargins(pxFromDp, pxFromDp, pxFromDp, pxFromDp);

        // i steps by three, one row per pass, and the inner break leaves the last row short. For
        // example, 7 pets make rows of 3, 3 and 1.
        for (int i = 0; i < data.size(); i += 3) {
            LinearLayout layout = new LinearLayout(SplashPetActivity.this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int p = 0; p < 3; p++) {
                if (i + p >= data.size()) {
                    break;
                }
                final Pet pet = data.get(i + p);
                final View view = View.inflate(SplashPetActivity.this, R.layout.item_pet, null);
                view.setTag(i + p);
                Picasso.with(SplashPetActivity.this)
                        .load(pet.image)
                        .into((ImageView) view.findViewById(R.id.image));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Resets every cell in every row to the unselected background before
                        // marking this one, so only one cell looks selected. These loop variables
                        // shadow the outer i and p.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            LinearLayout child = (LinearLayout) parent.getChildAt(i);
                            for (int p = 0; p < child.getChildCount(); p++) {
                                child.getChildAt(p).setBackgroundResource(R.drawable.bg_oval_white_70);
                            }
                        }
                        petSelect = pet;

                        view.setBackgroundResource(R.drawable.bg_oval_select_white_70);
                    }
                });
                view.setLayoutParams(lp);
                layout.addView(view);
            }
            parent.addView(layout);
        }

        // Fades the grid panel in once all rows are added.
        findViewById(R.id.selectPet).animate()
                .withLayer()
                .setDuration(600)
                .alphaBy(0)
                .alpha(1).start();

        // Confirm does nothing until a pet has been tapped. After that it swaps to the naming
        // panel and loads the chosen image into the preview.
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (petSelect != null) {
                    AnalyticUtils.sendEvent("CreatePet", "Select");
                    findViewById(R.id.savePet).setVisibility(View.VISIBLE);
                    findViewById(R.id.selectPet).setVisibility(View.GONE);

                    findViewById(R.id.savePet).animate()
                            .withLayer()
                            .setDuration(600)
                            .alphaBy(0)
                            .alpha(1).start();
                    findViewById(R.id.selectPet).animate()
                            .withLayer()
                            .setDuration(600)
                            .alphaBy(1)
                            .alpha(0).start();

                    Picasso.with(SplashPetActivity.this)
                            .load(petSelect.image)
                            .into((ImageView) findViewById(R.id.petSelectedImage));
                }

            }
        });

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EditText text = (EditText) findViewById(R.id.editName);
                // An empty name only shows a toast. Otherwise the button is disabled and the panel
                // fades out while setPet runs, which blocks a second press; a failure re-enables
                // the button and fades the panel back in.
                if (text.getText().length() > 0) {
                    findViewById(R.id.start).setEnabled(false);
                    findViewById(R.id.savePet).animate()
                            .withLayer()
                            .setDuration(600)
                            .alphaBy(1)
                            .alpha(0).start();
                    EvvetoApp.getApiService()
                            .setPet(petSelect.id, text.getText().toString(), new Callback<Response>() {
                                @Override
                                public void success(final Response model, final Response response) {
                                    AnalyticUtils.sendEvent("CreatePet", "Complete");
                                    // Must be set before loadApi, so that when the next response
                                    // reports a pet, PetActivity is opened with the isCreated
                                    // extra.
                                    isCreatePet = true;
                                    loadApi();
                                }

                                @Override
                                public void failure(final RetrofitError error) {
                                    findViewById(R.id.start).setEnabled(true);
                                    findViewById(R.id.savePet).animate()
                                            .withLayer()
                                            .setDuration(600)
                                            .alphaBy(0)
                                            .alpha(1).start();
                                    Toast.makeText(SplashPetActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    Toast.makeText(SplashPetActivity.this, getString(R.string.pet_enter_name_edit_text), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //endregion
}
