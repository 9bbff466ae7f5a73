package com.vallaria.activity;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;
import com.vallaria.R;
import com.vallaria.activity.controller.DirectionsMapController;
import com.vallaria.application.VallaRia;

/**
 * Shows a venue on the map with the user's location (IntentFactory.getDirectionsIntent); the
 * camera follows each new fix.
 */
public class Directions extends VallaRiaLocationFragmentActivity {

	private DirectionsMapController mapController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_directions);
		mapController = new DirectionsMapController(this);
		mapController.updateLocation(VallaRia.getLocation());
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.directions_map)).getMapAsync(mapController);
		// Posted runnables run once the view has been laid out.
		findViewById(R.id.directions_map).post(mapController::onLayoutDrawn);
		beginLocationUpdates(false);
	}

	@Override
	public void onLocationUpdated(Location location) {
		super.onLocationUpdated(location);
		mapController.updateLocation(location);
	}
}
