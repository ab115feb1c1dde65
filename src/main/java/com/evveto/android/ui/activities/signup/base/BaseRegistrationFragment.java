/*
 * Abstract contract for registration step fragments: exchange a UserRegister, report whether the
 * data is valid, and enable or disable the content.
 */
package com.evveto.android.ui.activities.signup.base;

import android.support.v4.app.Fragment;

public abstract class BaseRegistrationFragment extends Fragment {

	public abstract void setUserData(UserRegister userGalleryActivity);

	public abstract UserRegister getUserData();

	public abstract boolean isDataValid();

	public abstract void setContentEnable(boolean enabled);
}
