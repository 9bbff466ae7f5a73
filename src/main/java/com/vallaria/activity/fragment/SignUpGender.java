package com.vallaria.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vallaria.R;

/**
 * Sign-up step that offers three gender choices and forwards the tapped one to the host activity
 * through OnSignUpGenderNextClickListener.
 */
public class SignUpGender extends Fragment {

	/**
	 * The parent activity must implement the OnSignUpGenderNextClickListener
	 * to perform action when one of the gender options present on the screen is clicked.
	 */
	private OnSignUpGenderNextClickListener listener;
	
	/**
	 * Click listener for the "Undecided" button.
	 */
	private final View.OnClickListener chooseUndecidedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onUndecidedGender();
		}
	};

	/**
	 * Click listener for the view that displays a female placeholder image.
	 */
	private final View.OnClickListener chooseFemaleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onFemaleGender();
		}
	};
	
	/**
	 * Click listener for the view that displays a male placeholder image.
	 */
	private final View.OnClickListener chooseMaleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onMaleGender();
		}
	};
	
	/**
	 * The fragment handles Gender selection for users trying to sign up.
	 * It displays a male, female, and undecided option, and reports
	 * the chosen one to the parent activity.
	 */
	public SignUpGender() {
		// The retained instance survives activity recreation, but onCreateView runs again and
		// re-reads the listener, so clicks reach the new activity.
		setRetainInstance(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View ret = inflater.inflate(R.layout.frag_signup_gender, container, false);
		
		// The host activity must implement OnSignUpGenderNextClickListener, or this cast throws
		// ClassCastException.
		listener = (OnSignUpGenderNextClickListener)getActivity();
		
		setupClickListenerOnView(R.id.signup_gender_undecided_btn, chooseUndecidedListener, ret);
    	setupClickListenerOnView(R.id.signup_gender_female_pic, chooseFemaleListener, ret);
    	setupClickListenerOnView(R.id.signup_gender_male_pic, chooseMaleListener, ret);
    	
    	getActivity().setTitle(R.string.act_title_signup1);

        return ret;
    }
    
    /**
     * viewId must exist in rootView's layout; otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    private void setupClickListenerOnView(int viewId, View.OnClickListener listener, View rootView) {
    	final View view = rootView.findViewById(viewId); 
		view.setOnClickListener(listener);
    }

	/**
	 * Interface for a parent activity to implement that will allow it to respond to user clicks.
	 */
	public interface OnSignUpGenderNextClickListener {
		void onUndecidedGender();
		void onFemaleGender();
		void onMaleGender();
	}
}
