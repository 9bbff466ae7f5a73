/*
 * Drives a three-step sign-up (gender choice, then picture, then details), each step shown as a
 * fragment in frag_container. The gender callbacks record a gender string and advance to the
 * picture step. The picture callback hands the gender and the file name to the details fragment
 * before showing it. Fragments are tagged with their class simple name, so after recreation the
 * same instances are found again, and gender and picture name survive through the saved-state
 * bundle.
 */
package com.vallaria.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vallaria.R;
import com.vallaria.activity.fragment.SignUpDetails;
import com.vallaria.activity.fragment.SignUpGender;
import com.vallaria.activity.fragment.SignUpPicture;
import com.vallaria.constants.Api;

public class SignUp extends VallaRiaFragmentActivity implements
	SignUpGender.OnSignUpGenderNextClickListener, SignUpPicture.OnSignUpPictureNextClickListener, Api.CreateUser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signup);
		loadSignUpFragments();
		// On recreation the fragment manager already restores the fragment that was showing, so
		// the first step is added only on a fresh start.
		if(savedInstanceState == null) { 
			nextFragment(null, signUpGender);
		}
	}

	private void loadSignUpFragments() {
		// The tag matches the one nextFragment passes to replace, so an existing instance is
		// reused rather than a second one being created.
		signUpGender = (SignUpGender) getSupportFragmentManager().findFragmentByTag(SignUpGender.class.getSimpleName());
		if(signUpGender == null) { 
			signUpGender = new SignUpGender();
		}
		signUpPicture = (SignUpPicture) getSupportFragmentManager().findFragmentByTag(SignUpPicture.class.getSimpleName());
		if(signUpPicture == null) { 
			signUpPicture = new SignUpPicture();
		}
		signUpDetails = (SignUpDetails) getSupportFragmentManager().findFragmentByTag(SignUpDetails.class.getSimpleName());
		if(signUpDetails == null) { 
			signUpDetails = new SignUpDetails();
		}
	}

	@Override
	public void onUndecidedGender() {
		gender = "unspecified";
		nextFragment(signUpGender, signUpPicture);
	}

	@Override
	public void onFemaleGender() {
		gender = "female";
		nextFragment(signUpGender, signUpPicture);
	}

	@Override
	public void onMaleGender() {
		gender = "male";
		nextFragment(signUpGender, signUpPicture);
	}

	@Override
	public void onSignUpPictureNext(String picFileName) {
		profilePicFileName = picFileName;
		signUpDetails.setGender(gender);
		signUpDetails.setProfilePicFileName(picFileName);
		nextFragment(signUpPicture, signUpDetails);
	}
	
	/**
	 * A null previous fragment marks the first step: nothing is detached and no back-stack entry
	 * is added, so Back from the gender step leaves the activity. Later steps push an entry named
	 * after the step they replace.
	 */
	private void nextFragment(Fragment previousFragment, Fragment nextFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(previousFragment != null) {
			ft.detach(previousFragment);
		}
		ft.replace(R.id.frag_container, nextFragment, nextFragment.getClass().getSimpleName());
		if(previousFragment != null) {
			ft.addToBackStack(previousFragment.getClass().getSimpleName());
		}
		ft.commit();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle bundle = savedInstanceState.getBundle("data");
		if(bundle != null) {
			profilePicFileName = bundle.getString("profilePicFileName");
			gender = bundle.getString("gender");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle bundle = new Bundle();
		bundle.putString("gender", gender);
		bundle.putString("profilePicFileName", profilePicFileName); 
		outState.putBundle("data", bundle);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected boolean showErrorDialogsMoreThanOnce() {
		return true;
	}

	private SignUpGender signUpGender;
	private SignUpPicture signUpPicture;
	private SignUpDetails signUpDetails;
	private String gender;
	private String profilePicFileName;


}
