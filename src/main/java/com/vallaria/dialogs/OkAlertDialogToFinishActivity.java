/*
 * Builds an alert from the message held by VallaRiaDialogFragment, with an OK button whose
 * listener is a ClickToFinishActivity given this fragment. The public no-argument constructor is
 * kept because the framework recreates dialog fragments through it.
 */
package com.vallaria.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vallaria.R;

/**
 * A message whose OK button also finishes the activity.
 */
public class OkAlertDialogToFinishActivity extends VallaRiaDialogFragment {

    public OkAlertDialogToFinishActivity(String message) {
        super(message);
    }

    public OkAlertDialogToFinishActivity() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getMessage());
        // Unlike OkAlertDialog's null listener, this tap runs a listener instead of only
        // dismissing the dialog.
        builder.setPositiveButton(R.string.ok, new ClickToFinishActivity(this));
        return builder.create();
    }
}
