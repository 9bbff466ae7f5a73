package com.vallaria.machinecontrol;

import android.app.Activity;

import org.codehaus.jackson.JsonNode;

/**
 * WIP: signatures only; the jukebox work fills it in.
 */
public class MachineControl {

	public MachineControl(int mask) { }

	public void onNowPlayingClick(Activity activity, JsonNode item, String venueId, String venueName, String venuePromotionUrl) { }
}
