/*
 * Asks the user to confirm logout. On OK, it shows a loading dialog and logs the app account out.
 * When that finishes, it clears the Facebook and SpotifyAccount credentials and starts the
 * dashboard. The two anonymous listeners share the activity field: startLoggingOut stores it and
 * the account callback reads it later, so the callback depends on the click having happened first.
 */
package com.vallaria.dialogs;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.facebook.FacebookController;
import com.vallaria.social.spotify.SpotifyAccount;

public class LogoutConfirmationDialog extends VallaRiaDialogFragment {

    /**
     * Captured at click time because showing the loading dialog dismisses this fragment, so it may
     * no longer be attached when the callback runs.
     */
    private VallaRiaFragmentActivity activity;

    private final DialogInterface.OnClickListener startLoggingOut = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            activity = (VallaRiaFragmentActivity) getActivity();
            new DialogManager().showLoadingDialog(activity, R.string.dialog_logging_out);
            // Only the application context goes to the account object; the callback continues the
            // flow once logout completes.
            new VallaRiaAccount(activity.getApplicationContext()).logOut(callback);
        }
    };

    private final AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {

        @Override
        public void run(AccountManagerFuture<Boolean> arg0) {
            // The future's result is never read, so these steps run whether or not the account
            // logout succeeded.
            logOutOfFacebook();
            logOutOfSpotify();
            Intent dashboard = VallaRia.getIntentFactory().getDashboard();
            activity.startActivity(dashboard);
        }
    };

    private void logOutOfSpotify() {
        VallaRia context = VallaRia.getContext();
        SpotifyAccount account = new SpotifyAccount(context,
                context.getObjectMapper());
        if (account.credentialsAreStored()) {
            account.clearStoredUserCredentials();
        }
    }

    private void logOutOfFacebook() {
        FacebookController facebook = VallaRia.getFacebook();
        if (facebook.isUserLoggedIn()) {
            facebook.logout();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_logout_confirmation);
        builder.setPositiveButton(android.R.string.ok, startLoggingOut);
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
