package com.vallaria.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.vallaria.R;
import com.vallaria.activity.fragment.ProfileDetails;
import com.vallaria.activity.fragment.header.ProfileHeaderFragment;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.helpers.ProfileHeaderHelper;
import com.vallaria.iab.helper.TopUpActionDisabler;
import com.vallaria.images.ImageInfo;

import org.codehaus.jackson.JsonNode;

/**
 * Shows one person. Details are requested on create and again when the screen comes back, so an
 * edit shows. On your own profile the menu offers Edit, and Top up when the server allows it.
 */
public class Profile extends VallaRiaFragmentActivity implements VallaRiaApiListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_profile);
		// Reads the person id from the intent data, and throws without one.
		profileHeaderHelper.init(this);
		FragmentManager fragmentMgr = getSupportFragmentManager();
		profileDetails = (ProfileDetails) fragmentMgr.findFragmentById(R.id.frag_profile_details);
		// In the split layout a separate header fragment shows the header and the details fragment
		// hides its own.
		if (shouldShowSplitLayout()) {
			profileHeaderFragment = (ProfileHeaderFragment) fragmentMgr.findFragmentById(R.id.frag_profile_header);
		}
		profileDetails.hideHeader(shouldShowSplitLayout());
		requestPersonDetails();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		requestPersonDetails();
	}

	private void requestPersonDetails() {
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().getPersonDetails(profileHeaderHelper.profileId(), getApplicationContext(), this));
	}

	private ImageInfo getProfileImageInfo() {
		return profileHeaderFragment != null ? profileHeaderFragment.profileImageInfo() : profileDetails.profileImageInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_edit_profile).setVisible(profileHeaderHelper.isYou());
		setTopUpActionNewState(menu, topUpAllowed);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit_profile) {
			startActivity(VallaRia.getIntentFactory().getProfileEdit(profileHeaderHelper.profileId())
					.putExtra(ProfileEditButtons.PROFILE_IMAGE_INFO, getProfileImageInfo()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onVallaRiaApiSuccess(int requestId, VallaRiaApiResponse apiResponse) {
		stopRefreshAnimation();
		JsonNode jsonNode = apiResponse.getJsonNode();
		if (requestId == VallaRiaApiObserver.SAO_PERSONDETAILS && jsonNode != null) {
			if (profileHeaderFragment != null) {
				profileHeaderFragment.onSuccess(jsonNode);
			}
			profileDetails.onSuccess(jsonNode);
			topUpAllowed = new TopUpActionDisabler(jsonNode).isAllowed();
			invalidateOptionsMenu();
		}
	}

	private final ProfileHeaderHelper profileHeaderHelper = new ProfileHeaderHelper();
	private ProfileHeaderFragment profileHeaderFragment;
	private ProfileDetails profileDetails;
	private boolean topUpAllowed;
}
