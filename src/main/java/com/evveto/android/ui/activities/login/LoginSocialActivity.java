/*
 * Shows the social login screen, with Facebook and Google image buttons plus sign-up and sign-in
 * actions. onCreate inflates the layout, binds the views, loads the background and makes the links
 * in the privacy text clickable. While a Facebook login runs, the two social buttons are hidden
 * and a progress bar is shown; cancel or failure swaps them back. Clicks start a Facebook or
 * Google login through the inherited interactor, or start the inherited sign-up or sign-in flow
 * with LoginForm.SOCIAL.
 */
package com.evveto.android.ui.activities.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.R;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.login.base.BaseLoginActivity;
import com.evveto.android.ui.activities.login.interactor.LoginError;
import com.squareup.picasso.Picasso;

public class LoginSocialActivity extends BaseLoginActivity {

	@BindView(R.id.sign_fb) protected ImageButton facebookButton;
	@BindView(R.id.sign_gl) protected ImageButton googleButton;
	@BindView(R.id.progress) protected ProgressBar progressBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new_fb_and_gl);
		ButterKnife.bind(this);
		Picasso.with(this)
				.load(R.drawable.background_test_3)
				.into((ImageView) findViewById(R.id.main_background));
		final TextView skipButton = findViewById(R.id.privacy_police);
		skipButton.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * This hook is empty, so after a successful login the buttons stay hidden and the progress bar
	 * stays visible.
	 */
	@Override
	protected void onLoggedIn() {
	}

	@Override
	protected void onLoggedCanceled() {
		setButtonsAvailability(true);
	}

	@Override
	protected void onLoggedFailed(LoginError loginError) {
		setButtonsAvailability(true);
	}

	@Override
	protected void onLoggedStart(LoginType loginType) {
		// Only a Facebook start hides the buttons; starting a Google login leaves them visible.
		if (loginType == LoginType.FACEBOOK)
			setButtonsAvailability(false);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so hidden views take up no layout space.
	 */
	private void setButtonsAvailability(boolean value){
		if(value) {
			facebookButton.setVisibility(View.VISIBLE);
			googleButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		else {
			facebookButton.setVisibility(View.GONE);
			googleButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.sign_up)
	public void onSignUpClick(View v) {
		startSignUpActivity(LoginForm.SOCIAL);
	}

	@OnClick(R.id.sign_fb)
	public void onSignFbClick(View v) {
		getLoginInteractor().loginByFacebook();
	}

	@OnClick(R.id.sign_in)
	public void onSignInClick(View v) {
		startSignInActivity(LoginForm.SOCIAL);
	}

	@OnClick(R.id.sign_gl)
	public void onSignGlClick(View v) {
		getLoginInteractor().loginByGoogle();
	}

}
