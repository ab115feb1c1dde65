/*
 * Shows the general login screen with sign-up, sign-in and Facebook options. onCreate inflates the
 * layout, binds the views, loads the background without a fade and makes the links in the privacy
 * text clickable. While a Facebook login runs, the login hooks from BaseLoginActivity disable the
 * Facebook button and give it a loading label; they restore it on success, cancel or failure. Each
 * click handler either passes LoginForm.NORMAL to the inherited sign-up or sign-in starter or asks
 * the login interactor for a Facebook login.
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

public class LoginNormalActivity extends BaseLoginActivity {

	@BindView(R.id.sign_up) protected Button signupButton;
	@BindView(R.id.sign_fb) protected Button facebookButton;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new_normal);
		ButterKnife.bind(this);
		Picasso.with(this).load(R.drawable.background_test_1).noFade().into((ImageView) findViewById(R.id.main_background));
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
		if (loginType == LoginType.FACEBOOK)
			setFBButtonAvailability(false);
	}

	/**
	 * true restores the enterWithFb label and enables the button. false shows the loading label
	 * and disables the button, so further taps are ignored.
	 */
	private void setFBButtonAvailability(boolean value){


		if(value)
			facebookButton.setText(R.string.enterWithFb);
		else
			facebookButton.setText(R.string.com_facebook_loading);

		facebookButton.setEnabled( value );
	}


	@OnClick(R.id.sign_up)
	public void onSignUpClick(View v) {
		startSignUpActivity(LoginForm.NORMAL);
	}

	@OnClick(R.id.sign_fb)
	public void onSignFbClick(View v) {
		getLoginInteractor().loginByFacebook();
	}

	@OnClick(R.id.sign_in)
	public void onSignInClick(View v) {
		startSignInActivity(LoginForm.NORMAL);
	}


}
