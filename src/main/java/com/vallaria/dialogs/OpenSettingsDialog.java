/*
 * Alert dialog with a message and a button that opens a settings screen chosen by an intent
 * action. Both values travel in the fragment arguments, so they survive re-creation through the
 * no-argument constructor.
 */
package com.vallaria.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vallaria.R;

public class OpenSettingsDialog extends VallaRiaDialogFragment {

    private static final String KEY_SETTING_ACTION = "key setting action";

    public OpenSettingsDialog(String message, String settingAction) {
        super(message);
        // Relies on the base constructor having already created the arguments bundle, which this
        // call extends.
        getArguments().putString(KEY_SETTING_ACTION, settingAction);
    }

    public OpenSettingsDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getMessage());
        builder.setPositiveButton(R.string.dialog_btn_open_settings, new ClickToOpenSettings(getSettingAction()));
        // The neutral button has no listener and only closes the dialog; the activity stays open.
        builder.setNeutralButton(R.string.dialog_btn_not_now, null);
        return builder.create();
    }

    private String getSettingAction() {
        return getArguments().getString(KEY_SETTING_ACTION);
    }

}
