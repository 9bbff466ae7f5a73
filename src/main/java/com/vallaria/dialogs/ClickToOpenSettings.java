/*
 * Dialog button listener that opens a system settings screen named by an intent action, started
 * from the application context.
 */
package com.vallaria.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.vallaria.application.VallaRia;

class ClickToOpenSettings implements DialogInterface.OnClickListener {
    private final String settingsAction;

    ClickToOpenSettings(String settingsAction) {
        this.settingsAction = settingsAction;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        Intent intent = new Intent(settingsAction);
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an activity; NO_HISTORY keeps the settings screen off the back stack once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VallaRia vallaRia = VallaRia.getContext();
        vallaRia.startActivity(intent);
    }
}
