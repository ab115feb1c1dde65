/*
 * Shows the Facebook-focused login screen. onCreate inflates the layout, binds the views, loads
 * the background image and makes the links in the privacy text clickable. When a Facebook login
 * starts, the login hooks switch the Facebook button to a loading, disabled state, and they
 * restore its normal, enabled state on success, cancel or failure. The click handlers pass the
 * work to the inherited login interactor or to the sign-in flow.
 */
package com.evveto.android.ui.activities.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.R;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.login.base.BaseLoginActivity;
import com.evveto.android.ui.activities.login.interactor.LoginError;
import com.squareup.picasso.Picasso;

public class LoginFacebookActivity extends BaseLoginActivity {

	@BindView(R.id.sign_fb) protected Button facebookButton;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new_fb);
		// Binding has to follow setContentView, because the view lookups search the layout it
		// inflates.
		ButterKnife.bind(this);

		Picasso.with(this)
				.load(R.drawable.background_test_2)
				.noFade().into((ImageView) findViewById(R.id.main_background));

		final TextView skipButton = findViewById(R.id.privacy_police);
		skipButton.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	protected void onLoggedIn() {
		setFBButtonAvailability(true);
	}

	@Override
	protected void onLoggedCanceled() {
		setFBButtonAvailability(true);
	}

	@Override
	protected void onLoggedFailed(LoginError loginError) {
		setFBButtonAvailability(true);
	}

	@Override
	protected void onLoggedStart(LoginType loginType) {
		// Only a Facebook start disables the button; other login types leave it as it is.
		if (loginType == LoginType.FACEBOOK)
			setFBButtonAvailability(false);
	}

	private void setFBButtonAvailability(boolean value){


		if(value)
			facebookButton.setText(R.string.enterWithFb);
		else
			facebookButton.setText(R.string.com_facebook_loading);

		facebookButton.setEnabled( value );
	}

	@OnClick(R.id.sign_fb)
	public void onSignFbClick(View v) {
		getLoginInteractor().loginByFacebook();
	}

	@OnClick(R.id.sign_in)
	public void onSignInClick(View v) {
		startSignInActivity(LoginForm.FACEBOOK);
	}



}
