// Stand-in for Crashlytics Answers (not served by any registry).
package com.crashlytics.android.answers;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putItemCount(int itemCount) {
        return put("itemCount", itemCount);
    }
}
