/*
 * Collects a username and password, validates them, and logs in through the API before storing the
 * account and moving on. A submit click, or the keyboard's done action on the password field, runs
 * startLoginProcess, which reads both trimmed fields into a Bundle and checks them with the
 * username and password validators. Valid details lead to login, which shows a loading dialog,
 * encrypts the password and sends the request with this fragment as listener. A successful
 * SAO_LOGIN reply stores the account and starts the forwarding intent or the dashboard; a failed
 * one shows the invalid-details dialog.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaBaseApiService;
import com.vallaria.api.base.VallaRiaBaseObserver;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.auth.validation.PasswordValidator;
import com.vallaria.auth.validation.UserNameValidator;
import com.vallaria.dialogs.DialogManager;
import com.zendetra.security.PasswordEncrypter;

import org.codehaus.jackson.JsonNode;

public class LoginDetails extends VallaRiaFragment implements VallaRiaApiListener
{
	public static final String PLAIN_PASSWORD = "plainPassword";
	public static final String USERNAME = "username";
	public static final String FORWARDING_INTENT = "forwarding_intent";
	
	/**
	 * All dialogs go through this manager; the package-private constructor lets a caller supply
	 * it, and the public one creates a fresh one.
	 */
	private final DialogManager dialogManager;
	private EditText userField;
	private EditText passwordField;
	private Button submit;
	private Button resetPassword; 
	
	/**
	 * username and encryptedPassword are kept from the last submit so onLoginSuccessful can store
	 * them once the asynchronous reply arrives.
	 */
	private String username;
	private String encryptedPassword; 
	
	LoginDetails(DialogManager dialogManager)
	{
		this.dialogManager = dialogManager;
	}
	
	public LoginDetails()
	{
		this(new DialogManager());

		// Retaining the instance keeps username and encryptedPassword across configuration changes
		// while a login request is pending.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_login_details, container, false);
		setUpWidgets(view);
		return view;
	}
	
	private void setUpWidgets(View view)
	{
		userField = (EditText) view.findViewById(R.id.login_edit_user);
		passwordField = (EditText) view.findViewById(R.id.login_pass);
		
		passwordField.setTypeface(Typeface.DEFAULT);
		
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		// Pressing done on the keyboard while in the password field submits the form.
		passwordField.setOnEditorActionListener(passwordDoneListener);
		
		submit = (Button) view.findViewById(R.id.login_submit);
		submit.setOnClickListener(new SubmitAction());
		
		resetPassword = (Button) view.findViewById(R.id.login_forgotPassword);
		resetPassword.setOnClickListener(new ResetPasswordAction());
	}
	
	private final TextView.OnEditorActionListener passwordDoneListener = 
		new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Done simulates a click on submit, so it runs the same path as tapping the
				// button.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					submit.performClick();
				}
				// Every editor action returns true, so actions other than done are consumed
				// without doing anything.
				return true;
			}
		};
		
	private class ResetPasswordAction implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = VallaRia.getIntentFactory().getResetPassword();
			startActivity(intent);
			
		}
	}
		
	private class SubmitAction implements View.OnClickListener
	{
		public SubmitAction()
		{
		}
		
		@Override
		public void onClick(View v)
		{
			startLoginProcess();
		}
	}
	
	private Bundle getUserDetails()
	{
		// Sized for the two entries, username and plain password, that the helpers below add.
		Bundle details = new Bundle(2);
		addUsername(details);
		addPlainPassword(details);
		
		return details;
	}
	
	private void startLoginProcess()
	{
		Bundle userDetails = getUserDetails();
		if (userDetailsAreValid(userDetails))
		{
			login(userDetails);
		}
		else
		{
			showInvalidDetailsDialog();
		}
	}
	
	private void showInvalidDetailsDialog()
	{
		VallaRiaFragmentActivity activity = getVallaRiaFragActivity();
		String message = getString(R.string.dialog_login_incorrect_details);
		
		dialogManager.showAlertDialog(activity, message);
	}

	private void addPlainPassword(Bundle bundle)
	{
		String password = passwordField.getText().toString().trim();
		bundle.putString(PLAIN_PASSWORD, password);
	}

	private void addUsername(Bundle bundle)
	{
		// Also stores the trimmed name in the field, which onLoginSuccessful later writes to the
		// account.
		username = userField.getText().toString().trim();
		bundle.putString(USERNAME, username);
	}

	/**
	 * Determines if the user details pass the username and password validators.
	 */
	private boolean userDetailsAreValid(Bundle userBundle)
	{
		String username = userBundle.getString(USERNAME);
		String password = userBundle.getString(PLAIN_PASSWORD);
		
		UserNameValidator usernameValidator = new UserNameValidator(username);
		PasswordValidator passwordValidator = new PasswordValidator(password);

		// Both validators must pass; && skips the password check when the username fails.
		return usernameValidator.validate() && passwordValidator.validate();
	}
	
	private void login(Bundle userBundle)
	{
		VallaRiaFragmentActivity activity = getVallaRiaFragActivity();
		dialogManager.showLoadingDialog(activity, R.string.dialog_logging_in);
		
		String username = userBundle.getString(USERNAME);
		String password = userBundle.getString(PLAIN_PASSWORD);
		
		// Only the encrypted form is sent and kept on the fragment; the plain password stays in
		// the Bundle.
		PasswordEncrypter encrypter = new PasswordEncrypter(password);
		encryptedPassword = encrypter.encrypt();
		VallaRiaBaseApiService api = VallaRiaBaseApiService.getInstanceOf();
		// The callbacks below act only on request code SAO_LOGIN.
		disposable.add(api.login(username, encryptedPassword, FacebookSdk.getApplicationContext(), this));
	}
	
	private void onLoginSuccessful(String names, String token)
	{
		VallaRiaAccount account = new VallaRiaAccount(getContext());             
		// Saves the credentials together with the token and display name from the login reply
		// before the next screen starts.
		account.addAccount(username, encryptedPassword, token, names);
		
		Intent intent = getNextActivity();
		// The next screen gets a JustLoggedIn flag, and the login activity is finished right after
		// starting it.
		intent.putExtra("JustLoggedIn", true);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	
	private Intent getNextActivity()
	{
		Intent intent = getActivity().getIntent();
		Parcelable nextActivity = intent.getParcelableExtra(FORWARDING_INTENT);
		
		// Uses the Intent passed in the launching intent under FORWARDING_INTENT when present; any
		// other Parcelable, or none, falls back to the dashboard.
		if (nextActivity != null && nextActivity instanceof Intent)
		{
			return (Intent) nextActivity;
		}
		else
		{
			// no forwarding intent, so send us to the dashboard
			return VallaRia.getIntentFactory().getDashboard();
		}
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse result)
	{
		// Only the login request code is handled; the display name is the text of the User field,
		// and a success without a JSON body shows the general error dialog instead.
		if(requestCode == VallaRiaBaseObserver.SAO_LOGIN)
		{
			JsonNode json = result.getJsonNode();
			if (json!= null)
			{
				JsonNode node = json.get("User");
				String name = node.getTextValue();
				onLoginSuccessful(name, result.getToken());
			}
			else
			{
				Log.d("SAPI", "LoginDetails::onVallaRiaApiSuccess - got success but JSON node empty");
				dialogManager.showGeneralErrorDialog(getVallaRiaFragActivity());
			}
		}
		
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response)
	{
		// A failed login reply reuses the invalid-details dialog, the same message shown when
		// local validation fails.
		if(requestCode == VallaRiaBaseObserver.SAO_LOGIN)
		{
			showInvalidDetailsDialog();
		}
		
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable t)
	{
		// Errors are left to the superclass handling.
		super.onVallaRiaApiError(requestCode, t);
		
	}
}
