/*
 * Binds FeedbackFragment's input, spinner and send button views by id and wires clicks on the send
 * button to confirmCode, after the base binding has run. unbind reverses this: it clears the
 * fields, removes the click listener and then calls the base unbind. A second unbind throws
 * because target is already null.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class FeedbackFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FeedbackFragment target;

    /**
     * Kept apart from target.sendBtn so the listener can still be removed after that field is
     * nulled.
     */
    private View sendBtnView;

    @UiThread
    public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
        super(target, source);

        this.target = target;

        target.inputView = Utils.findRequiredViewAsType(source, R.id.inputView, "field 'inputView'", EditText.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
        View view;
        // Looked up once as a plain View and then cast, so the same instance serves both the field
        // and the click wiring.
        view = Utils.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'confirmCode'");
        target.sendBtn = Utils.castView(view, R.id.sendBtn, "field 'sendBtn'", Button.class);
        sendBtnView = view;
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // first one, so a quick double tap does not run confirmCode twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.confirmCode();
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputView = null;
        target.spinner = null;
        target.sendBtn = null;

        sendBtnView.setOnClickListener(null);
        sendBtnView = null;

        super.unbind();
    }
}
