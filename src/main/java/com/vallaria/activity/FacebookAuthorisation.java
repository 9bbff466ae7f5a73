package com.vallaria.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookController;
import com.vallaria.facebook.FacebookLoadUserDetails;
import com.zendetra.loader.CompletedTask;

/**
 * Logs in to Facebook for its caller and finishes with RESULT_OK once the session is stored, or
 * RESULT_CANCELED when the login is cancelled or fails.
 */
public class FacebookAuthorisation extends VallaRiaFragmentActivity implements FacebookCallback<LoginResult>,
	LoaderManager.LoaderCallbacks<CompletedTask> {

	private static final int LOAD_USER_DETAILS = 1;

	private FacebookController facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebook = VallaRia.getFacebook();
		if (LoaderManager.getInstance(this).getLoader(LOAD_USER_DETAILS) != null) {
			loadUserDetails();
		} else if (savedInstanceState == null) {
			facebook.authorize(this, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(LoginResult result) {
		facebook.saveTokenDetails(result);
		loadUserDetails();
	}

	@Override
	public void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onError(FacebookException error) {
		onCancel();
	}

	private void loadUserDetails() {
		LoaderManager.getInstance(this).initLoader(LOAD_USER_DETAILS, null, this);
	}

	@Override
	public Loader<CompletedTask> onCreateLoader(int id, Bundle args) {
		return new FacebookLoadUserDetails(this, facebook);
	}

	/**
	 * The session is stored whether or not the user's details came, so the login counts as done.
	 */
	@Override
	public void onLoadFinished(Loader<CompletedTask> loader, CompletedTask result) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoaderReset(Loader<CompletedTask> loader) {
	}
}
