/*
 * Collects a Spotify username and password and runs the login through a LoaderManager loader with
 * id SPOTIFY_LOGIN. Submitting, by the button or by the keyboard's Done action on the password
 * field, checks that both fields are non-empty, shows a loading dialog and calls initLoader;
 * onCreateLoader reads the fields at that moment. onLoadFinished destroys the loader and dismisses
 * the dialog. It then finishes the activity with RESULT_OK, shows an invalid-details toast, or
 * passes any other result to the activity's error dialog. onCreate reattaches to a loader that
 * outlived a recreation of the fragment.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vallaria.R;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.dialogs.DialogManager;
import com.vallaria.social.spotify.LoginLoader;
import com.vallaria.social.spotify.SpotifyAccount;
import com.zendetra.loader.CompletedTask;

public class SpotifyLoginDetails extends VallaRiaFragment implements LoaderManager.LoaderCallbacks<CompletedTask>
{
	private final Handler handler = new Handler();
	private final DialogManager dialogManager = new DialogManager();

	private static final int SPOTIFY_LOGIN = 101;

	private EditText usernameField;
	private EditText passwordField;
	private Button submit;

	private final View.OnClickListener submitAction =
		new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startLoginProcess();
			}
		};

	private final TextView.OnEditorActionListener passwordDoneListener =
		new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Reuses the button's click path, so validation and the loading dialog behave
					// the same.
					submit.performClick();
				}
				// Consumes every editor action, Done or not.
				return true;
			}
		};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View fragView = inflater.inflate(R.layout.frag_spotify_login_details, container, false);
		setupWidgets(fragView);
		return fragView;
	}

	private void setupWidgets(View fragView)
	{
		submit = (Button) fragView.findViewById(R.id.spotify_login_submit);
		submit.setOnClickListener(submitAction);
		usernameField = (EditText) fragView.findViewById(R.id.spotify_login_username);
		passwordField = (EditText) fragView.findViewById(R.id.spotify_login_password);
		passwordField.setOnEditorActionListener(passwordDoneListener);
	}

	private void startLoginProcess()
	{
		if (detailsAreValid())
		{
			dialogManager.showLoadingDialog(getVallaRiaFragActivity(), R.string.dialog_logging_in);
			startLogin();
		}
		else
		{
			showInvalidDetailsToast();
		}
	}

	private boolean detailsAreValid()
	{
		// Only checks for non-empty text; a lone space counts.
		return usernameField.length() > 0 && passwordField.length() > 0;
	}

	private void startLogin()
	{
		// initLoader returns an existing loader with this id instead of creating one, so a second
		// submit during a running login starts nothing new.
		getLoaderManager().initLoader(SPOTIFY_LOGIN, null, this);
	}

	private void showInvalidDetailsToast()
	{
		String incorrectDetailsMessage = getString(R.string.spotify_login_incorrect_details);
		new VallaRiaToast(incorrectDetailsMessage).show(getFragmentManager());
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A surviving loader is reconnected to this fragment so that onLoadFinished still arrives.
		// The fields are not needed yet, because onCreateLoader is not called for an existing
		// loader.
		if (loggingIn())
		{
			startLogin();
		}
	}

	private boolean loggingIn()
	{
		return getLoaderManager().<CompletedTask>getLoader(SPOTIFY_LOGIN) != null;
	}

	@Override
	public Loader<CompletedTask> onCreateLoader(int id, Bundle args)
	{
		String cacheDir = new SpotifyAccount(getVallaRia(), getVallaRia().getObjectMapper()).getCacheDirectory();
		// Field values are captured when the loader is created, not when it runs.
		return new LoginLoader(getVallaRia(), getValue(usernameField), getValue(passwordField), cacheDir);
	}

	private String getValue(EditText editText)
	{
		return editText.getText().toString();
	}

	@Override
	public void onLoadFinished(Loader<CompletedTask> loader, CompletedTask result)
	{
		// Destroyed first so that a later submit creates a fresh loader with the new field values
		// instead of reusing this finished one.
		getLoaderManager().destroyLoader(loader.getId());
		dismissLoadingDialog();
		if (result.result == CompletedTask.Result.SUCCESS)
		{
			onLoginSuccessful();
		}
		else if (result.result == CompletedTask.Result.FAILURE)
		{
			onLoginFailed();
		}
		else
		{
			// Any other result, such as OFFLINE or SERVER_FAILURE, goes to the activity's
			// showErrorDialog.
			getVallaRiaFragActivity().showErrorDialog(result.result);
		}
	}

	private void onLoginSuccessful()
	{
		Activity activity = getActivity();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	private void onLoginFailed()
	{
		// Posted to the handler so the toast is shown after onLoadFinished returns, not inside the
		// loader callback.
		handler.post(
			new Runnable()
			{
				@Override
				public void run()
				{
					showInvalidDetailsToast();
				}
			});
	}

	@Override
	public void onLoaderReset(Loader<CompletedTask> loader)
	{
		// Nothing to do.
	}
}
