/*
 * Lets the user set their gender to female, male or unspecified with a single tap that saves it at
 * once. Each button stores its value in gender and calls saveUserGender, which disables all three
 * buttons, sets isChangingGender and sends the update with the stored account password. onResume
 * sends it again while that flag is set. onSaveGenderEnd clears the flag and re-enables the
 * buttons only after a failure, so a successful save leaves them disabled.
 */
package com.vallaria.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.auth.VallaRiaAccount;

import org.codehaus.jackson.JsonNode;

public class ProfileEditGender extends VallaRiaFragment implements VallaRiaApiListener {

    private String gender;
	private ImageButton femaleButton;
	private ImageButton maleButton;
	private Button undecidedGenderButton;

	/**
	 * True from the moment a save is sent until a success or failure response; the instance is
	 * retained, so the flag survives configuration changes.
	 */
	private boolean isChangingGender = false;
	 
    public ProfileEditGender() {
		super();

		setRetainInstance(true);
	}

    private View.OnClickListener chooseUndecidedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gender = "unspecified";
			saveUserGender();
		}
	};
	
	private View.OnClickListener chooseFemaleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gender = "female";
			saveUserGender();
		}
	};

	private View.OnClickListener chooseMaleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gender = "male";
			saveUserGender();
		}
	};

	private void saveUserGender() {
		// Set before the request goes out so that an interruption before the answer leads onResume
		// to send it again.
		isChangingGender = true;
		startRefreshAnimation();
		femaleButton.setEnabled(false);
		maleButton.setEnabled(false);
		undecidedGenderButton.setEnabled(false);

		// fetch the password for the API call
		String password = new VallaRiaAccount(getActivity()).getPassword();

		VallaRiaApiService apiService = VallaRiaApiService.getInstanceOf();
		this.disposable.add(apiService.updateUserGender(password, gender, FacebookSdk.getApplicationContext(), this));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_signup_gender, container, false);
		
		undecidedGenderButton = (Button) view.findViewById(R.id.signup_gender_undecided_btn);
		undecidedGenderButton.setOnClickListener(chooseUndecidedListener);

		femaleButton = (ImageButton) view.findViewById(R.id.signup_gender_female_pic);
		femaleButton.setOnClickListener(chooseFemaleListener);

		maleButton = (ImageButton) view.findViewById(R.id.signup_gender_male_pic);
		maleButton.setOnClickListener(chooseMaleListener);

		return view;
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isChangingGender)
            saveUserGender();
    }

    private void onSaveGenderEnd(boolean success) {
        stopRefreshAnimation();

        if (! success) {
            femaleButton.setEnabled(true);
            maleButton.setEnabled(true);
            undecidedGenderButton.setEnabled(true);
        }

        isChangingGender = false;
    }

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		// Called before the node is checked, so any success clears the flag and keeps the buttons
		// disabled.
		onSaveGenderEnd(true);

		JsonNode data = response.getJsonNode();
		if (data != null){
			// Only SAO_UPDATEGENDER with a non-null node shows the success toast and sets the
			// activity result; other codes are only logged.
			if (requestCode == VallaRiaApiObserver.SAO_UPDATEGENDER) {
				String success = getString(R.string.toast_profile_edit_success);
				new VallaRiaToast(success).showToFinishActivity(getFragmentManager());
	    		getActivity().setResult(10);
				Log.d("SAPI", data.toString());
			} else {
				Log.d("SAPI", "ProfileEditGender::onVallaRiaApiSuccess - got success but JSON node empty");
			}
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
		super.onVallaRiaApiFailure(requestCode, response);

        // Re-enables the buttons so the user can pick again after the server refuses the change.
        onSaveGenderEnd(false);

        dialogManager.showAlertDialog((VallaRiaFragmentActivity) getActivity(), response.getMessage());

		Log.d("SAPI", "ProfileEditGender::onVallaRiaApiFailure");
	}

	@Override
	public void onVallaRiaApiError(int requestCode, Throwable t) {
		// Errors only log; isChangingGender stays set and the buttons stay disabled, so the save
		// is sent again on the next onResume.
		super.onVallaRiaApiError(requestCode, t);

		Log.d("SAPI", "ProfileEditGender::onVallaRiaApiError: "+ t.toString());
	}
}
