/*
 * Collects a username and an email, sends them to the reset-password API and shows the server's
 * reply. Tapping submit checks that at least one field is filled, disables the form, starts the
 * refresh animation and calls the service. The reply arrives in one of the three listener
 * callbacks, and each of them stops the animation. The fields are bound in onCreateView, so the
 * click handler and the callbacks rely on that having run first.
 */
package com.vallaria.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;

import org.codehaus.jackson.JsonNode;

public class ResetPasswordDetails extends VallaRiaFragment implements VallaRiaApiListener, View.OnClickListener {

	/**
	 * ReturnCode value the server sends for an accepted reset; any other value is treated as a
	 * refusal.
	 */
	private static final int RP_SUCCESS = 0;
	private static final String MESSAGE = "Message";
	private static final String RETURNCODE = "ReturnCode";

	private EditText userField;
	private EditText emailField;
	private Button resetPasswordButton;

	private final Handler handler = new Handler();

	/**
	 * The instance is retained across configuration changes, and an empty arguments bundle is set
	 * so that later reads of getArguments never see null.
	 */
	public ResetPasswordDetails() {
		// marks this fragment as retained
		setRetainInstance(true);

		// Allows this fragment to have menu actions
		setHasOptionsMenu(true);

		if (getArguments() == null){
			setArguments(new Bundle());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	/**
	 * Drops any pending posts of the notification runnable from the handler when the fragment is
	 * destroyed.
	 */
	private void release() {

		handler.removeCallbacks(notification);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_reset_password, container, false);
		setupViews(view);
		return view;
	}

	/**
	 * Views must be found before they are enabled or given a listener, since both use the fields
	 * set by findViews.
	 */
	private void setupViews(final View view) {
		findViews(view);
		enableViews(true);
		resetPasswordButton.setOnClickListener(resetPasswordAction);
	}

	private void findViews(final View view) {
		userField = (EditText) view.findViewById(R.id.reset_password_user);
		emailField = (EditText) view.findViewById(R.id.reset_password_email);
		resetPasswordButton = (Button) view.findViewById(R.id.reset_password_submit);
	}

	/**
	 * Locks or unlocks both inputs and the button together, so a request cannot be resent while
	 * one is in flight.
	 */
	private void enableViews(final boolean enable) {
		userField.setEnabled(enable);
		emailField.setEnabled(enable);
		resetPasswordButton.setEnabled(enable);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View v) {
	}

	private final Runnable notification = new Runnable() {
	    @Override
	    public void run() {

	    }
	};

	private final View.OnClickListener resetPasswordAction = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final String user = userField.getText().toString().trim();
			final String email = emailField.getText().toString().trim();
			// The form is rejected only when both trimmed fields are empty; one filled field is
			// enough, for example "  alice " with a blank email is sent as "alice" and "".
			if (user == null || email == null || (user.length() <= 0 && email.length() <= 0)) {
				final VallaRiaFragmentActivity activity = getVallaRiaFragActivity();
				final String rpIncorrectDetails = getString(R.string.dialog_reset_password_incorrect_details);
				dialogManager.showAlertDialog(activity, rpIncorrectDetails);
			} else {
				performResetPasswordRequest(user, email);
			}
		}
	};
	
	void performResetPasswordRequest(String username, String email) {
		// The form stays disabled until the answer re-enables it: a non-zero ReturnCode with a
		// Message (handleResetPasswordResult), a reply without JSON, a failure or an error.
		startRefreshAnimation();
		enableViews(false);

		VallaRiaApiService vallaRiaApiService = VallaRiaApiService.getInstanceOf();
		// The call is added to disposable. Its results come back through the listener methods
		// below with request code SAO_RESETPASSWORD.
		disposable.add(vallaRiaApiService.resetPassword(username, email, FacebookSdk.getApplicationContext(), this));
	}

	public void onError() {
	}

	/**
	 * Acts only when the reply carries a non-empty Message; the ReturnCode then decides between
	 * finishing and retrying.
	 */
	private void handleResetPasswordResult(final JsonNode rpResultNode) {
		
		String toastMessage = rpResultNode.get(MESSAGE).asText();
		
		if (toastMessage != null && toastMessage.length() > 0) {
			int returnCode = rpResultNode.get(RETURNCODE).asInt();
			
			// On success the toast closes the activity once dismissed, so the form is left
			// disabled.
			if (returnCode == RP_SUCCESS) {
				new VallaRiaToast(toastMessage).showToFinishActivity(getFragmentManager());
			} else {
				// A refusal such as ReturnCode 3 with a message unlocks the form so the user can
				// correct the details and resubmit.
				enableViews(true);
				showVallaRiaToast(toastMessage);
			}
		}
	}

	@Override
	public void onVallaRiaApiSuccess(final int requestCode, final VallaRiaApiResponse response) {
		// Only results tagged SAO_RESETPASSWORD are handled. Any other request code is ignored.
		switch(requestCode){
			case VallaRiaApiObserver.SAO_RESETPASSWORD: {
				final JsonNode jsonNode = response.getJsonNode();

				if( jsonNode != null ){
					handleResetPasswordResult(jsonNode);
					stopRefreshAnimation();
				}else{
					Log.d("SAPI", "ResetPasswordDetails::onVallaRiaApiSuccess - got success but JSON node empty");
					// A success without a JSON body is treated like a failure: the form is
					// unlocked for another attempt.
					stopRefreshAnimation();
					enableViews(true);
				}
				break;
			}
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
		switch(requestCode) {
			case VallaRiaApiObserver.SAO_RESETPASSWORD: {
				// The base fragment's failure handling runs first, then this screen stops its
				// animation and unlocks the form.
				super.onVallaRiaApiFailure(requestCode, response);

				Log.d("SAPI", "ResetPasswordDetails::onVallaRiaApiFailure");
				stopRefreshAnimation();
				enableViews(true);
				break;
			}
		}
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable error) {
		switch(requestCode) {
			case VallaRiaApiObserver.SAO_RESETPASSWORD: {
				// The base fragment's error handling runs first, then the animation stops and the
				// form is unlocked for a retry.
				super.onVallaRiaApiError(requestCode, error);

				Log.d("SAPI", "ResetPasswordDetails::onVallaRiaApiError: "+ error.toString());
				stopRefreshAnimation();
				enableViews(true);
				break;
			}
		}
	}
}
