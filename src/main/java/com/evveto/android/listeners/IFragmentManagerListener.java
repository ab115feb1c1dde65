/*
 * Extends the base fragment-swap callbacks with back navigation, clearing stack tags, access to
 * the active FragmentManager, separate ad and menu fragment slots, and a check for whether a
 * fragment class is stacked.
 */
package com.evveto.android.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface IFragmentManagerListener extends IBaseFragmentManagerListener {
    void onBack();

    void clearStackTags(String... tags);

    FragmentManager getCurrentFragmentManager();

    void onChangeAdsFragment(Fragment fragment);

    void closeAds();

    void onChangeMenuFragment(Fragment fragment);

    boolean isStackFragment(Class fragmentClass);
}
