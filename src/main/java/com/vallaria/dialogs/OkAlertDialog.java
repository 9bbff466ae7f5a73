/*
 * Builds a plain alert from the message held by VallaRiaDialogFragment, with an OK button whose
 * null listener means a tap only dismisses it. The public no-argument constructor is the one the
 * framework uses to recreate the fragment.
 */
package com.vallaria.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vallaria.R;

/**
 * A message with an OK button that only closes the dialog.
 */
public class OkAlertDialog extends VallaRiaDialogFragment {

    public OkAlertDialog(String message) {
        super(message);
    }

    public OkAlertDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getMessage());
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
