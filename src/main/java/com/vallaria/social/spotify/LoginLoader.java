package com.vallaria.social.spotify;

import androidx.loader.content.AsyncTaskLoader;

import com.spotify.session.SpotifySession;
import com.vallaria.application.VallaRia;
import com.zendetra.loader.CompletedTask;

import java.io.IOException;

/**
 * Signs in to Spotify off the main thread and stores the credentials it answers with: SUCCESS once
 * stored, FAILURE when the sign-in is refused, ERROR when they cannot be stored.
 */
public class LoginLoader extends AsyncTaskLoader<CompletedTask> {

	private final VallaRia vallaRia;
	private final String user;
	private final String password;
	private final String cacheDir;

	public LoginLoader(VallaRia vallaRia, String user, String password, String cacheDir) {
		super(vallaRia);
		this.vallaRia = vallaRia;
		this.user = user;
		this.password = password;
		this.cacheDir = cacheDir;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}

	@Override
	public CompletedTask loadInBackground() {
		String credentials = new SpotifySession(cacheDir).logIn(user, password);
		if (credentials == null) {
			return new CompletedTask(CompletedTask.Result.FAILURE);
		}
		try {
			new SpotifyAccount(vallaRia, vallaRia.getObjectMapper()).storeUserCredentials(user, credentials);
			return new CompletedTask(CompletedTask.Result.SUCCESS);
		} catch (IOException e) {
			return new CompletedTask(CompletedTask.Result.ERROR, e);
		}
	}
}
