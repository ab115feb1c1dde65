package com.evveto.android.ui.dialogs;

import com.evveto.android.R;

/**
 * Promo behind the message list's premium button. Its button opens PremiumDialog with the context
 * "evveto_messages".
 */
public class PromoPremiumMessageDialog extends PromoPremiumHotDialog {

    @Override
    protected int getLayout() {
        return R.layout.dialog_promo_premium_message;
    }

    @Override
    protected String getPremiumContext() {
        return "evveto_messages";
    }
}
