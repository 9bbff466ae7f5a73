/*
 * Central entry point for the app's dialogs: each public method builds a VallaRiaDialogFragment
 * subclass, resolving string resources through the activity, and passes it to showDialog. Every
 * dialog is shown under the single tag "dialog". Before showing, the dialog currently found under
 * that tag is dismissed, and dismissLoadingDialog uses the same lookup, so it removes whatever
 * managed dialog is showing, not only a loading one. Nothing is shown when the activity reports
 * that it cannot add fragments.
 */
package com.vallaria.dialogs;

import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;

public class DialogManager {

    /**
     * Shared tag for every dialog this class shows; the lookup in removeCurrentlyShownDialog
     * depends on all of them using it.
     */
    private static final String DIALOG = "dialog";

    public void showLoadingDialog(VallaRiaFragmentActivity activity, String message) {
        DialogFragment dialog = new LoadingDialog(message);
        showDialog(activity, dialog);
    }

    public void showLoadingDialog(VallaRiaFragmentActivity activity, int messageId) {
        String message = activity.getString(messageId);
        showLoadingDialog(activity, message);
    }

    /**
     * Dismisses whichever dialog holds the shared tag, which may be a different kind than a
     * loading dialog.
     */
    public void dismissLoadingDialog(VallaRiaFragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        removeCurrentlyShownDialog(manager);
    }

    public void showLogoutConfirmation(VallaRiaFragmentActivity activity) {
        DialogFragment dialog = new LogoutConfirmationDialog();
        showDialog(activity, dialog);
    }

    public void showGeneralErrorDialog(VallaRiaFragmentActivity activity) {
        String message = activity.getString(R.string.dialog_general_error);
        showAlertDialog(activity, message);
    }

    public void showServerFailure(VallaRiaFragmentActivity activity) {
        String message = activity.getString(R.string.dialog_server_error);
        showAlertDialog(activity, message);
    }

    public void showNoInternet(VallaRiaFragmentActivity activity) {
        // No-connection message with a button that opens wireless settings; unlike
        // showNoInternetToFinishActivity, the activity stays open.
        showSettingsDialog(activity, R.string.dialog_no_internet_connection, Settings.ACTION_WIRELESS_SETTINGS);
    }

    /**
     * Both buttons of this dialog finish the activity afterwards.
     */
    public void showNoInternetToFinishActivity(VallaRiaFragmentActivity activity) {
        DialogFragment dialog = new WirelessSettingsDialogToFinishActivity();
        showDialog(activity, dialog);
    }

    public void showLocationError(VallaRiaFragmentActivity activity) {
        showSettingsDialog(activity, R.string.dialog_location_error, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private void showSettingsDialog(VallaRiaFragmentActivity activity, int messageId, String settingAction) {
        String message = activity.getString(messageId);
        DialogFragment dialog = new OpenSettingsDialog(message, settingAction);
        showDialog(activity, dialog);
    }

    public void showAlertDialog(VallaRiaFragmentActivity activity, String message) {
        DialogFragment dialog = new OkAlertDialog(message);
        showDialog(activity, dialog);
    }

    public void showAlertDialogToFinishActivity(VallaRiaFragmentActivity activity, int messageId) {
        String message = activity.getString(messageId);
        DialogFragment dialog = new OkAlertDialogToFinishActivity(message);
        showDialog(activity, dialog);
    }

    private void showDialog(VallaRiaFragmentActivity activity, DialogFragment dialog) {
        // When the activity cannot add fragments, the dialog is silently skipped; the caller gets
        // no indication that nothing appeared.
        if (activity.canAddFragment()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // The old dialog is dismissed before the new one takes the same tag, so a later lookup
            // targets the newest dialog.
            removeCurrentlyShownDialog(manager);
            dialog.show(manager, DIALOG);
        }
    }

    private void removeCurrentlyShownDialog(FragmentManager manager) {
        // The cast holds for everything this class adds under the tag. Null means no managed
        // dialog is currently shown.
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(DIALOG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
