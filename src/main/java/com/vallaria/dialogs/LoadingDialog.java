/*
 * Non-cancellable indeterminate progress dialog with no title. It shows the message that the base
 * class stores in the fragment arguments. DialogManager shows it while work such as logout runs.
 */
package com.vallaria.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class LoadingDialog extends VallaRiaDialogFragment {


    public LoadingDialog(String message) {
        super(message);
    }

    /**
     * No-argument constructor for re-creation by the framework; the message then comes from the
     * restored arguments.
     */
    public LoadingDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(null);
        dialog.setMessage(getMessage());
        dialog.setIndeterminate(true);
        return dialog;
    }

}
