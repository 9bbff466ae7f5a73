/*
 * No-connection dialog in which either button finishes the hosting activity. The positive button
 * first opens wireless settings through the wrapped ClickToOpenSettings, so the user leaves this
 * screen either way.
 */
package com.vallaria.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;

import com.vallaria.R;

public class WirelessSettingsDialogToFinishActivity extends VallaRiaDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_no_internet_connection);
        DialogInterface.OnClickListener openSettings = new ClickToOpenSettings(
                Settings.ACTION_WIRELESS_SETTINGS);
        builder.setPositiveButton(R.string.dialog_btn_open_settings,
				new ClickToFinishActivity(this, openSettings));
		builder.setNeutralButton(R.string.dialog_btn_not_now,
                new ClickToFinishActivity(this));
		return builder.create();
	}
}
