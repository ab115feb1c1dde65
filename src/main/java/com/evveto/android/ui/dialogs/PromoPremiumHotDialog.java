/*
 * Builds an untitled dialog with a rounded background from the layout that getLayout returns, and
 * wires its two buttons. The main button logs an analytics event, opens PremiumDialog and then
 * closes this promo. Subclasses change only the layout and the context string passed to analytics
 * and PremiumDialog.
 */
package com.evveto.android.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evveto.android.R;
import com.evveto.android.util.AnalyticUtils;

/**
 * Promo shown to a non-VIP user who taps a top user: only Premium opens their profile or chat.
 * Its button opens PremiumDialog with the context "evveto_hot_users".
 */
public class PromoPremiumHotDialog extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        // requestFeature has to run before the dialog gets its content, which DialogFragment sets
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(getLayout(), container, false);

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the fragment manager is destroyed, a tap does nothing at all: no event is
                // sent and this promo stays open.
                if (!getFragmentManager().isDestroyed()) {
                    AnalyticUtils.sendEvent("Premium promo", "Click premium dialog with context: " + getPremiumContext());
                    PremiumDialog.newInstance(getPremiumContext()).show(getFragmentManager());
                    // PremiumDialog is shown before this promo is dismissed. The state-loss
                    // variant keeps dismissal from throwing if the host state was already saved.
                    dismissAllowingStateLoss();
                }
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    /**
     * Hook overridden by subclasses, together with getPremiumContext.
     */
    protected int getLayout() {
        return R.layout.dialog_promo_premium_hot;
    }

    protected String getPremiumContext() {
        return "evveto_hot_users";
    }
}
