/*
 * Offers a user the chance to create a pet. newInstance stores the unskippable flag in the
 * arguments, onCreate turns it into cancelability, and onCreateView hides the close button for it.
 * Start logs an analytics event, launches SplashPetActivity from the host activity and dismisses
 * the dialog; close logs and dismisses.
 */
package com.evveto.android.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evveto.android.R;
import com.evveto.android.ui.activities.pet.SplashPetActivity;
import com.evveto.android.util.AnalyticUtils;

/**
 * Invites a user without a pet to create one. Its start button opens SplashPetActivity for the
 * host activity with request code 11, which MainActivity reads. The unskippable form has no close
 * button and cannot be cancelled.
 */
public class PromoPetDialog extends BaseDialogFragment {

    public static PromoPetDialog newInstance() {
        // The plain form can be skipped.
        return newInstance(false);
    }

    public static PromoPetDialog newInstance(boolean unskippable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("unskippable", unskippable);
        PromoPetDialog dialog = new PromoPetDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private boolean isUnskippable() {
        // Read from the arguments so the flag survives re-creation; without arguments the dialog
        // can be skipped.
        return getArguments() != null && getArguments().getBoolean("unskippable", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps dismiss the dialog only when it can be skipped.
        setCancelable(!isUnskippable());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        // Called here, before the dialog's content view is set from the view this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_promo_pet, container, false);

        view.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent("Pet_promo", "Start");
                // Started from the activity, not the fragment, so code 11 reaches the activity's
                // onActivityResult after this dialog is gone.
                getActivity().startActivityForResult(new Intent(getActivity(), SplashPetActivity.class), 11);
                // The state-loss variant lets the dismiss go through even after the activity's
                // state was saved.
                dismissAllowingStateLoss();
            }
        });

        View close = view.findViewById(R.id.close);
        // In the unskippable form the close button is hidden, leaving start as the dialog's only
        // way out.
        close.setVisibility(isUnskippable() ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.sendEvent("Pet_promo", "Close");
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
