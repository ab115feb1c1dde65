/*
 * Shows a questionnaire popup that slides down into a host frame. The question comes from the API
 * service, and the popup appears only after a valid response. That response decides between
 * checkboxes (several answers) and radio buttons (one answer, optionally with an "other" free-text
 * answer). A state field moves NONE → HEADER on showPopup, → FULL on showQuestion, → OTHER on
 * openOther, back to FULL on closeOther, and to NONE on closePopup. It guards clicks, the back key
 * and the 10-second auto-close. sendBtn posts the checked answer ids as a comma-joined string, or
 * the typed text, and then closes the popup. Callers construct the object, then call showDelay;
 * the context must be an Activity because the keyboard is hidden through a cast.
 */
package com.evveto.android.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.questionnaire.Answer;
import com.evveto.android.api.model.questionnaire.QuestionnaireResponse;
import com.evveto.android.util.Utils;
import com.mikepenz.materialdrawer.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuestionnaireView {
    /**
     * Both counters are only read with get(), never incremented, so the radio group and the
     * "other" button always carry these fixed ids; closeOther and sendBtn find them again by the
     * same ids.
     */
    private static final AtomicInteger IDRadioGroup = new AtomicInteger(956285);
    private static final AtomicInteger IDOtherCheckbox = new AtomicInteger(298729);
    private final View view;
    private final Context context;
    private ViewGroup frame;
    private boolean isMultiChoose;
    private boolean isOther;
    /**
     * Current popup stage; tap handlers, the back key and sendBtn branch on it.
     */
    private StateOpen stateOpen = StateOpen.NONE;
    /**
     * Controls built for the current question; sendBtn reads their checked state and uses their
     * ids as answer ids.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    private List<RadioButton> radioButtons = new ArrayList<>();
    private int idQuestion;

    private enum StateOpen {
        NONE,
        HEADER,
        FULL,
        OTHER
    }

    public QuestionnaireView(Context context, ViewGroup frame) {
        // Inflated without a parent and measured unconstrained, so getMeasuredHeight has a value
        // for the slide-in in showPopup before the view is ever attached.
        view = View.inflate(context, R.layout.view_questionnaire, null);

        if (Build.VERSION.SDK_INT < 21)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.context = context;
        this.frame = frame;

        init();
    }

    private void init() {
        // Sizes the status-bar strip to 500 dp wide and the device status-bar height, centered
        // horizontally.
        RelativeLayout.LayoutParams parameter = new RelativeLayout.LayoutParams(Utils.pxFromDp(context, 500f), Utils.getStatusBarHeight(context));
        parameter.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.findViewById(R.id.statusBar).setLayoutParams(parameter);

        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBtn();
            }
        });

        // Tapping the header expands the question only while just the header is shown; in other
        // states the tap does nothing.
        view.findViewById(R.id.topLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateOpen == StateOpen.HEADER)
                    showQuestion();
            }
        });

        // Acts as a toggle: in HEADER it expands, and in any other state it closes the whole
        // popup.
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateOpen == StateOpen.HEADER)
                    showQuestion();
                else
                    closePopup();
            }
        });

        view.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        view.findViewById(R.id.backOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOther();
            }
        });

        view.findViewById(R.id.sendOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBtn();
            }
        });

        // The root takes focus so its key listener receives the back key. Back is consumed only in
        // FULL (closes the popup) or OTHER (returns to the list); in other states it returns false
        // and passes through.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (stateOpen == StateOpen.FULL) {
                        closePopup();
                        return true;
                    } else if (stateOpen == StateOpen.OTHER) {
                        closeOther();
                        return true;
                    }
                }

                return false;
            }
        });

        // INVISIBLE rather than GONE keeps the list and "other" panel laid out, so their heights
        // can drive the slide offsets used later.
        view.findViewById(R.id.background).setVisibility(View.GONE);
        view.findViewById(R.id.listLayout).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.otherView).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.othgerBtnView).setVisibility(View.GONE);
    }

    /**
     * The popup is not shown here; it appears only if the question request succeeds, and a failure
     * leaves nothing on screen.
     */
    public void showDelay() {
        if (context == null || frame == null) {
            throw new RuntimeException("Context or frameId can`t be null!");
        }

        getApiQuestion();
    }

    private void getApiQuestion() {
        EvvetoApp.getApiService().getQuestionnaire(new Callback<QuestionnaireResponse>() {
            @Override
            public void success(QuestionnaireResponse questionnaireResponse, Response response) {
                // Only a non-null response that passes validate() fills and shows the popup; any
                // other result is ignored silently.
                if (questionnaireResponse != null && questionnaireResponse.validate()) {
                    idQuestion = questionnaireResponse.data.id;
                    isMultiChoose = questionnaireResponse.data.allowMultipleAnswer;
                    isOther = questionnaireResponse.data.allowOtherAnswer;

                    // Without an "other" answer the free-text panel is removed from layout
                    // entirely.
                    if (!isOther)
                        view.findViewById(R.id.otherView).setVisibility(View.GONE);

                    ((TextView) view.findViewById(R.id.question)).setText(questionnaireResponse.data.question);

                    if (isMultiChoose)
                        addMultiChooseView(questionnaireResponse.data.answers);
                    else
                        addChooseView(questionnaireResponse.data.answers);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The multi-answer mode offers no "other" option; previous checkboxes are cleared first, so a
     * repeated load does not duplicate them.
     */
    private void addMultiChooseView(List<Answer> list) {
        LinearLayout parentView = (LinearLayout) view.findViewById(R.id.contentView);
        parentView.removeAllViews();
        checkBoxes.clear();
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.pxFromDp(context, 20f), 0, 0);

        for (Answer option : list) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            checkBox.setText(option.answer);
            // The view id is the answer id, which sendBtn sends back directly.
            checkBox.setId(option.id);
            checkBox.setPadding(Utils.pxFromDp(context, 24f), 0, 0, 0);
            parentView.addView(checkBox, params);
            checkBoxes.add(checkBox);
        }

        showPopup();
    }

    private void addChooseView(List<Answer> list) {
        LinearLayout parentView = (LinearLayout) view.findViewById(R.id.contentView);
        parentView.removeAllViews();
        radioButtons.clear();
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.pxFromDp(context, 20f), 0, 0);
        // The group makes the buttons mutually exclusive. It gets the fixed id so closeOther can
        // clear it and sendBtn can find the "other" button beside it.
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setId(IDRadioGroup.get());
        parentView.addView(radioGroup);

        for (Answer option : list) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            radioButton.setText(option.answer);
            radioButton.setId(option.id);
            radioButton.setPadding(Utils.pxFromDp(context, 24f), 0, 0, 0);
            radioGroup.addView(radioButton, params);
            radioButtons.add(radioButton);
        }

        // The "other" button is not added to radioButtons, so the plain-answer loop in sendBtn
        // never sees it; sendBtn checks it separately by its fixed id.
        if (isOther) {
            final AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
            radioButton.setId(IDOtherCheckbox.get());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            radioButton.setPadding(Utils.pxFromDp(context, 24f), 0, 0, 0);
            radioButton.setText(R.string.other);
            // Only checking opens the text panel; leaving "other" by picking another answer does
            // not close it.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        openOther(radioButton);
                }
            });
            radioGroup.addView(radioButton, params);
        }

        showPopup();
    }

    /**
     * Lifts the list by the content height minus this button's height minus 24 dp. For example,
     * with content 300 px, a 40 px button and 24 dp = 72 px, the list moves up 188 px. The text
     * panel slides down from its own height above to 0.
     */
    private void openOther(RadioButton radioButton) {
        Utils.changeVisibleWithAnimate(view.findViewById(R.id.otherView), View.VISIBLE);
        final ObjectAnimator ltvv = ObjectAnimator.ofFloat(view.findViewById(R.id.listLayout), View.TRANSLATION_Y,
                -(view.findViewById(R.id.contentView).getMeasuredHeight() - radioButton.getMeasuredHeight() - Utils.pxFromDp(context, 24f)));
        ltvv.setDuration(500);
        ltvv.start();

        view.findViewById(R.id.otherView).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final ObjectAnimator otherSlide = ObjectAnimator.ofFloat(view.findViewById(R.id.otherView), View.TRANSLATION_Y,
                -view.findViewById(R.id.otherView).getMeasuredHeight(), 0);
        otherSlide.setDuration(500);
        otherSlide.start();
        // Hides the main send button while the panel's own buttons, which also lead to sendBtn,
        // are shown.
        view.findViewById(R.id.send).setVisibility(View.GONE);
        Utils.changeVisibleWithAnimate(view.findViewById(R.id.othgerBtnView), View.VISIBLE);
        stateOpen = StateOpen.OTHER;
    }

    /**
     * Reverses openOther: the list returns to 0 and the panel slides back up by its height.
     */
    private void closeOther() {
        final ObjectAnimator ltvv = ObjectAnimator.ofFloat(view.findViewById(R.id.listLayout), View.TRANSLATION_Y, 0);
        ltvv.setDuration(500);
        ltvv.start();

        final ObjectAnimator otherSlide = ObjectAnimator.ofFloat(view.findViewById(R.id.otherView), View.TRANSLATION_Y,
                -view.findViewById(R.id.otherView).getMeasuredHeight());
        otherSlide.setDuration(500);
        otherSlide.start();
        Utils.changeVisibleWithAnimate(view.findViewById(R.id.otherView), View.INVISIBLE);
        Utils.changeVisibleWithAnimate(view.findViewById(R.id.send), View.VISIBLE);
        Utils.changeVisibleWithAnimate(view.findViewById(R.id.othgerBtnView), View.GONE);

        view.findViewById(R.id.send).setVisibility(View.VISIBLE);
        // Clearing the group unchecks "other" too, so sendBtn's "other" branch is not taken after
        // returning to the list.
        RadioGroup radioGroup = (RadioGroup) view.findViewById(IDRadioGroup.get());
        radioGroup.clearCheck();
        KeyboardUtil.hideKeyboard((Activity) context);
        stateOpen = StateOpen.FULL;
    }

    /**
     * Swaps the open icon for the close icon mid-fade (50 ms out, 50 ms in). It fades the
     * background in over 300 ms and slides the list down from minus its height over 450 ms.
     */
    private void showQuestion() {
        final ImageButton open = (ImageButton) view.findViewById(R.id.open);

        final ObjectAnimator anim = ObjectAnimator.ofFloat(open, View.ALPHA, 1, 0).setDuration(50);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                open.setImageResource(R.drawable.close_ic);
                ObjectAnimator.ofFloat(open, View.ALPHA, 0, 1).setDuration(50).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
        final ObjectAnimator backAlpha = ObjectAnimator.ofFloat(view.findViewById(R.id.background), View.ALPHA, 0, 1);
        backAlpha.setDuration(300).start();
        view.findViewById(R.id.background).setVisibility(View.VISIBLE);
        final ObjectAnimator ltvv = ObjectAnimator.ofFloat(view.findViewById(R.id.listLayout), View.TRANSLATION_Y,
                -view.findViewById(R.id.listLayout).getHeight(), 0);
        ltvv.setDuration(450);
        ltvv.start();

        view.findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        stateOpen = StateOpen.FULL;
    }

    /**
     * Removing before adding lets a repeated call re-attach the popup instead of adding it twice.
     */
    private void showPopup() {
        if (context != null) {
            frame.removeView(view);
            frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Auto-closes after 10 s only if the user never expanded it; once in FULL or OTHER the
            // timer does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stateOpen == StateOpen.HEADER)
                        closePopup();
                }
            }, 10000);
            final ObjectAnimator litv = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getMeasuredHeight(), 0);
            litv.setDuration(500);
            litv.start();
            stateOpen = StateOpen.HEADER;
        }
    }

    /**
     * The header slides up by its height and the list by list height plus header height, so both
     * leave the screen. The view is detached from the frame only when the list animation ends.
     */
    private void closePopup() {
        if (context != null) {
            KeyboardUtil.hideKeyboard((Activity) context);
            view.findViewById(R.id.shadow).setVisibility(View.GONE);
            ObjectAnimator.ofFloat(view.findViewById(R.id.topLayout), View.TRANSLATION_Y, -view.findViewById(R.id.topLayout).getMeasuredHeight())
                    .setDuration(500).start();
            final ObjectAnimator litv = ObjectAnimator.ofFloat(view.findViewById(R.id.listLayout), View.TRANSLATION_Y,
                    -view.findViewById(R.id.listLayout).getMeasuredHeight() - view.findViewById(R.id.topLayout).getMeasuredHeight());
            litv.setDuration(500);
            litv.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    frame.removeView(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            litv.start();
            ObjectAnimator.ofFloat(view.findViewById(R.id.background), View.ALPHA, 1, 0).setDuration(300).start();
            // Set at once, not at animation end, so sendBtn and the timer ignore the popup while
            // it is still sliding out.
            stateOpen = StateOpen.NONE;
        }
    }

    /**
     * Ignored once the popup is closed or closing.
     */
    private void sendBtn() {
        if (stateOpen == StateOpen.NONE)
            return;

        // Joins the checked ids with a trailing comma and then drops the last character: ids 12
        // and 15 give "12,15," and then "12,15". With none checked, a toast is shown and nothing
        // is sent.
        if (isMultiChoose) {
            StringBuilder builder = new StringBuilder();
            boolean isSelect = false;

            for (CheckBox view : checkBoxes) {
                if (view.isChecked()) {
                    isSelect = true;
                    builder.append(view.getId()).append(",");
                }
            }

            if (!isSelect) {
                Toast.makeText(context, R.string.questionnaire_multi_error, Toast.LENGTH_SHORT).show();
                return;
            }

            builder.deleteCharAt(builder.length() - 1);
            EvvetoApp.getApiService().setQuestionnaire(idQuestion, builder.toString(), null, EvvetoApp.defaultResponse);
            closePopup();
        } else {
            // With "other" checked, the text must be 1–255 characters after trimming; both
            // failures show the same hint toast. The untrimmed text is what gets sent.
            if (isOther && ((RadioButton) view.findViewById(IDOtherCheckbox.get())).isChecked()) {
                EditText editText = ((EditText) view.findViewById(R.id.editText));

                if (editText.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, R.string.questionnaire_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (editText.getText().toString().trim().length() > 255) {
                    Toast.makeText(context, R.string.questionnaire_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                EvvetoApp.getApiService().setQuestionnaire(idQuestion, null, editText.getText().toString(), EvvetoApp.defaultResponse);
                closePopup();
            } else {
                // The radio group lets at most one button be checked, so this normally yields a
                // single id such as "12".
                StringBuilder builder = new StringBuilder();
                boolean isSelect = false;

                for (RadioButton view : radioButtons) {
                    if (view.isChecked()) {
                        isSelect = true;
                        builder.append(view.getId()).append(",");
                    }
                }

                if (!isSelect) {
                    Toast.makeText(context, R.string.questionnaire_multi_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                builder.deleteCharAt(builder.length() - 1);
                EvvetoApp.getApiService().setQuestionnaire(idQuestion, builder.toString(), null, EvvetoApp.defaultResponse);
                closePopup();
            }
        }
    }
}
