package com.vallaria.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import com.vallaria.application.VallaRia;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * An activity that follows the user's location while it is shown: each fix is stored.
 */
public class VallaRiaLocationFragmentActivity extends VallaRiaFragmentActivity implements OnLocationUpdatedListener {

	private boolean updating = false;

	/**
	 * @param showErrorIfDisabled shows the location settings dialog when no location provider is on
	 */
	protected void beginLocationUpdates(boolean showErrorIfDisabled) {
		setCallUri();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (showErrorIfDisabled && !LocationManagerCompat.isLocationEnabled(locationManager)) {
			dialogManager.showLocationError(this);
		}
		SmartLocation.with(this).location().start(this);
		updating = true;
	}

	/**
	 * Sets the URI of the call that the screen makes with the location; called before updates
	 * begin.
	 */
	protected void setCallUri() {
	}

	@Override
	public void onLocationUpdated(Location location) {
		VallaRia.storeLastKnownLocation(location);
	}

	@Override
	protected void onDestroy() {
		if (updating) {
			SmartLocation.with(this).location().stop();
		}
		super.onDestroy();
	}
}
