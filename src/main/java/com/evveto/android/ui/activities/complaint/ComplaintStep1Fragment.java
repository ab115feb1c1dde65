/*
 * Builds one collapsible card per complaint category from the complaints stored in preferences,
 * each card holding radio buttons for that category's sub-items. Once laid out, each card records
 * its content height, collapses, and wires its header to openCard and closeCard. After 500 ms a
 * card opens itself if its type matches the place_id given to ComplaintActivity. A card's send
 * button requires a checked radio button, then asks the host to stack ComplaintStep2Fragment with
 * the chosen type, its label, the category placeholder and whether the choice is the category's
 * own type.
 */
package com.evveto.android.ui.activities.complaint;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evveto.android.R;
import com.evveto.android.api.model.complaints.ComplainTypeList;
import com.evveto.android.api.model.complaints.ComplaintsResponse;
import com.evveto.android.api.model.complaints.SubList;
import com.evveto.android.listeners.IBaseFragmentManagerListener;
import com.evveto.android.listeners.IMenuClickListener;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.squareup.picasso.Picasso;

public class ComplaintStep1Fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complaint_step1, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout list = (LinearLayout) view.findViewById(R.id.list);
        // Removing everything in list leaves only the cards built below; if the stored response is
        // null or fails validate, the list stays empty.
        list.removeAllViews();

        ComplaintsResponse complaintsResponse = PreferenceManagerUtils.getComplaints(getContext());
        if (complaintsResponse != null && complaintsResponse.validate()) {
            final RadioGroup.LayoutParams radioLayoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            // Every radio button shares this one LayoutParams object: 60 dp left, 6 dp top and
            // bottom and 16 dp right margins, converted to pixels for the screen density.
            radioLayoutParams.setMargins(Utils.pxFromDp(getContext(), 60), Utils.pxFromDp(getContext(), 6), Utils.pxFromDp(getContext(), 16), Utils.pxFromDp(getContext(), 6));
            for (final ComplainTypeList complainType : complaintsResponse.data.complainTypeList) {
                final View card = View.inflate(getContext(), R.layout.view_card_complaint, null);
                ((TextView) card.findViewById(R.id.title)).setText(complainType.title);
                if (complainType.iconUrl != null) {
                    Picasso.with(getContext()).load(complainType.iconUrl).into(((ImageView) card.findViewById(R.id.icon)));
                }

                final RadioGroup listCard = ((RadioGroup) card.findViewById(R.id.list));
                listCard.removeAllViews();
                for (SubList subItem : complainType.subList) {
                    AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
                    // The button id is the sub-item's type, so getCheckedRadioButtonId later
                    // yields that type directly, or -1 when nothing is checked.
                    radioButton.setId(subItem.type);
                    radioButton.setTextColor(Color.parseColor("#747474"));
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    radioButton.setPadding(Utils.pxFromDp(getContext(), 16), radioButton.getPaddingTop(), radioButton.getPaddingRight(), radioButton.getPaddingBottom());
                    radioButton.setText(subItem.title);
                    listCard.addView(radioButton, radioLayoutParams);
                }

                card.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listCard.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(getContext(), R.string.questionnaire_multi_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // isOther is true when the checked sub-item's type equals its
                            // category's type, and step 2 then refuses empty text; with category
                            // type 200, a checked sub-item of type 200 gives true and any other
                            // gives false.
                            getFragmentManagerHelper().onChangeFragmentStack(
                                    ComplaintStep2Fragment.newInstance(
                                            listCard.getCheckedRadioButtonId(),
                                            ((AppCompatRadioButton) listCard.findViewById(listCard.getCheckedRadioButtonId())).getText().toString(),
                                            complainType.placeholder,
                                            (listCard.getCheckedRadioButtonId() == complainType.type)
                                    )
                            );
                        }
                    }
                });

                // Posting defers the work until after layout, so getMeasuredHeight returns the
                // full expanded height that later animations grow to and shrink from.
                card.findViewById(R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        final LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) card.findViewById(R.id.content).getLayoutParams());
                        final int height = card.findViewById(R.id.content).getMeasuredHeight();
                        card.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Visibility holds the open or closed state: openCard sets VISIBLE
                                // when its animation starts, and closeCard sets GONE when its
                                // animation ends.
                                if (card.findViewById(R.id.content).getVisibility() == View.GONE) {
                                    openCard(card, params, height);
                                } else {
                                    closeCard(card, params, height);
                                }
                            }
                        });
                        // Content is hidden only after its height has been captured, so every card
                        // starts collapsed.
                        card.findViewById(R.id.content).setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded guards against the fragment being detached during the
                                // 500 ms delay, when getActivity() would be null. Type 100 opens
                                // with PLACE_THREAD; 200 with PLACE_SYMPATHY, PLACE_FEED or
                                // PLACE_PHOTO; 300 with PLACE_PROFILE. With place_id 3 only a type
                                // 300 card opens, and a missing extra (0) opens none.
                                if (isAdded() && (complainType.type == 100 && getActivity().getIntent().getIntExtra("place_id", 0) == ComplaintActivity.PLACE_THREAD)) {
                                    openCard(card, params, height);
                                } else if (isAdded() && (complainType.type == 200 && (
                                        getActivity().getIntent().getIntExtra("place_id", 0) == ComplaintActivity.PLACE_SYMPATHY
                                                || getActivity().getIntent().getIntExtra("place_id", 0) == ComplaintActivity.PLACE_FEED
                                                || getActivity().getIntent().getIntExtra("place_id", 0) == ComplaintActivity.PLACE_PHOTO
                                ))) {
                                    openCard(card, params, height);
                                } else if (isAdded() && (complainType.type == 300 && getActivity().getIntent().getIntExtra("place_id", 0) == ComplaintActivity.PLACE_PROFILE)) {
                                    openCard(card, params, height);
                                }
                            }
                        }, 500);
                    }
                });
                list.addView(card);
            }
        }
    }

    /**
     * Animates the content height up to the measured height, writing each frame into the shared
     * LayoutParams; the content becomes visible as the animation starts and the arrow turns to 180
     * degrees.
     */
    private void openCard(final View card, final LinearLayout.LayoutParams params, int height) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(height);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (int) valueAnimator.getAnimatedValue();
                card.findViewById(R.id.content).setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                card.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
        card.findViewById(R.id.arrow).animate().rotation(180).start();
    }

    /**
     * Shrinks the content from the measured height to 0, hiding it only at the end so it stays
     * visible while shrinking; the arrow turns back to 0 degrees.
     */
    private void closeCard(final View card, final LinearLayout.LayoutParams params, int height) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(height, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (int) valueAnimator.getAnimatedValue();
                card.findViewById(R.id.content).setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                card.findViewById(R.id.content).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
        card.findViewById(R.id.arrow).animate().rotation(0).start();
    }

    /**
     * The cast needs a host activity that implements IBaseFragmentManagerListener, as
     * ComplaintActivity does; any other host makes it throw ClassCastException.
     */
    protected IBaseFragmentManagerListener getFragmentManagerHelper() {
        return (IBaseFragmentManagerListener) getActivity();
    }

    /**
     * Marked optional because the layout may lack ic_menu; the click goes to the host's
     * onClickMenu, which pops a stacked step or finishes.
     */
    @Optional
    @OnClick(R.id.ic_menu)
    protected void menuButton() {
        ((IMenuClickListener) getActivity()).onClickMenu();
    }
}
