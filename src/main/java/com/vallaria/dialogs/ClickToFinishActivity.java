/*
 * Dialog button listener that can run a wrapped listener and then always finishes the activity
 * hosting the given dialog fragment, so pressing the button also closes the screen behind the
 * dialog.
 */
package com.vallaria.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

class ClickToFinishActivity implements DialogInterface.OnClickListener {
    private final DialogFragment dialogFragment;
    private final DialogInterface.OnClickListener clickListener;

    /**
     * With no wrapped listener, a click only finishes the activity.
     */
    public ClickToFinishActivity(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
        this.clickListener = null;
    }

    public ClickToFinishActivity(DialogFragment dialogFragment, DialogInterface.OnClickListener clickListener) {
        this.dialogFragment = dialogFragment;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The wrapped listener runs first, and finish() follows whatever it did.
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
        dialogFragment.getActivity().finish();
    }
}
