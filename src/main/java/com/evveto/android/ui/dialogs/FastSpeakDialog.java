/*
 * Shows five profile images with a rotating question the user can send as a quick message. Images
 * and questions come from the fragment arguments; the questions are shuffled once and then cycled
 * through nextQuestion, which both the next button and a tap on the text call. The send button
 * posts the currently shown question text through the API service and closes the dialog on
 * success. Analytics events mark opening, each question change, sending and closing.
 */
package com.evveto.android.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.util.AnalyticUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FastSpeakDialog extends DialogFragment {

    private TextView text;

    private List<String> questions;

    /**
     * Position of the shown question in the shuffled list, kept between 0 and size minus one by
     * nextQuestion.
     */
    private int index;

    public FastSpeakDialog() {
        index = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        View v = inflater.inflate(R.layout.dialog_fast_speak, container, false);
        // The Open event is sent before the arguments are checked, so it is logged even when the
        // dialog dismisses itself below.
        AnalyticUtils.sendEvent("FastSpeakPopUp", "Open");
        List<String> images = getArguments().getStringArrayList("images");
        questions = getArguments().getStringArrayList("questions");
        text = (TextView) v.findViewById(R.id.textFastSpeak);
        TextView title = (TextView) v.findViewById(R.id.fastTitle);
        // The title resource follows the current user's isMan flag: true selects fastTitleFemale,
        // false selects fastTitleMale.
        title.setText(EvvetoApp.getUser_2().isMan() ? R.string.fastTitleFemale : R.string.fastTitleMale);
        // five images are shown below
        if (images == null || images.size() < 5 || questions == null || questions.size() < 5) {
            // With either list missing or holding fewer than five entries, the dialog dismisses
            // itself and returns no view, because the code below reads indexes 0 to 4 of images.
            dismiss();
            return null;
        }
        // Shuffling reorders the questions each time the view is created, so the first question
        // shown is random even though index starts at 0.
        Collections.shuffle(questions);
        text.setText(questions.get(index));
        CircleImageView image1 = (CircleImageView) v.findViewById(R.id.image1);
        CircleImageView image2 = (CircleImageView) v.findViewById(R.id.image2);
        CircleImageView image3 = (CircleImageView) v.findViewById(R.id.image3);
        CircleImageView image4 = (CircleImageView) v.findViewById(R.id.image4);
        CircleImageView image5 = (CircleImageView) v.findViewById(R.id.image5);
        Picasso.with(getActivity()).load(images.get(0)).into(image1);
        Picasso.with(getActivity()).load(images.get(1)).into(image2);
        Picasso.with(getActivity()).load(images.get(2)).into(image3);
        Picasso.with(getActivity()).load(images.get(3)).into(image4);
        Picasso.with(getActivity()).load(images.get(4)).into(image5);

        Button send = (Button) v.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button while the request runs stops repeated sends; the failure
                // callback re-enables it and restores its label.
                send.setEnabled(false);
                send.setText(R.string.com_facebook_loading);
                EvvetoApp.getApiService().sendFastSpeak(text.getText().toString(), new Callback<Response>() {
                    @Override
                    public void success(Response serverResponse, Response response) {
                        // The callback can arrive after the dialog has gone; isAdded guards the
                        // calls that need the fragment attached to an activity.
                        if (isAdded()) {
                            AnalyticUtils.sendEvent("FastSpeakPopUp", "SendMessage");
                            FastSpeakDialog.this.dismiss();
                            Toast.makeText(FastSpeakDialog.this.getActivity(), R.string.fastSendMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        if (isAdded()) {
                            send.setEnabled(true);
                            send.setText(R.string.fastSend);
                        }
                    }
                });
            }
        });
        v.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
        v.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastSpeakDialog.this.dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AnalyticUtils.sendEvent("FastSpeakPopUp", "Close");
    }

    /**
     * Advances and wraps around: with five questions, index 4 becomes 5, equals the size, and
     * resets to 0.
     */
    private void nextQuestion() {
        AnalyticUtils.sendEvent("FastSpeakPopUp", "NextQuestion");
        index++;
        if (questions.size() == index) {
            index = 0;
        }
        text.setText(questions.get(index));
    }
}
