/*
 * Base for the app's dialog fragments. It keeps an optional message in the arguments bundle,
 * retains the instance across configuration changes, and makes every dialog non-cancellable, so
 * back presses and outside taps do not close it.
 */
package com.vallaria.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class VallaRiaDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "key message";

    public VallaRiaDialogFragment(String message) {
        // Chaining to the no-argument constructor applies the retain and cancellable settings
        // before the arguments are set.
        this();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_MESSAGE, message);
        setArguments(arguments);
    }

    public VallaRiaDialogFragment() {
        setRetainInstance(true);
        setCancelable(false);
    }

    protected String getMessage() {
        // Reads the value stored by the message constructor; the framework restores the bundle
        // when it re-creates the fragment.
        return getArguments().getString(KEY_MESSAGE);
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed along with its view
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
