/*
 * Callbacks asking a host to show a fragment, plainly or stacked.
 */
package com.evveto.android.listeners;

import android.support.v4.app.Fragment;

public interface IBaseFragmentManagerListener {
    void onChangeFragment(Fragment fragment);

    void onChangeFragmentStack(Fragment fragment);
}
