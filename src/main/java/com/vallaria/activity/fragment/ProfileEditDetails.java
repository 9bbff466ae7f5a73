/*
 * Lets a signed-in user edit first name, last name, email, username and password. On first
 * creation the form is filled from a read-user-details API call; after a configuration change the
 * retained fragment refills it from the state kept by onSaveInstanceState. Submitting reads the
 * form, checks the password fields against the stored account password, locks the form and sends
 * the update. On success the response token is kept, the account is logged out, and run re-adds it
 * with the new username, password and token. Failures and errors unlock the form, and
 * detailsBeingChanged decides whether onResume sends the update again.
 */
package com.vallaria.activity.fragment;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.auth.SignUpDetailsReader;
import com.vallaria.auth.validation.PasswordValidator;
import com.zendetra.security.PasswordEncrypter;

import org.codehaus.jackson.JsonNode;

public class ProfileEditDetails extends VallaRiaFragment implements VallaRiaApiListener, AccountManagerCallback<Boolean> {

    /**
     * Turns the form's view into a Bundle; the keys read back here are firstname, lastname, email,
     * screenname, password and confirmationpassword.
     */
    private final SignUpDetailsReader reader;

    private boolean detailsBeingChanged = false;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailAddressField;
    private EditText usernameField;
    private EditText passwordField;
    private EditText passwordConfirmationField;
    private EditText passwordOldField;
    private Button doneButton;

    /**
     * Result of the latest getUserDetails call; confirmationpassword is removed from it once
     * validation passes.
     */
    private Bundle details;
    /**
     * Set only by onSaveInstanceState. Because the instance is retained it survives a rotation,
     * and a non-null value means the form is refilled from it instead of being read again from the
     * API.
     */
    private Bundle bundle;
	
	/**
	 * String resource id chosen by signUpDetailsAreValid for the first rule that failed, shown by
	 * showInvalidDetailsDialog.
	 */
	private int invalidMessageCode;
	/**
	 * newPassword and newUserName are captured on each submit; newToken, userId and
	 * previousPassword are captured in onUpdateSuccess before logging out, so run has them when
	 * the logout callback arrives.
	 */
	private String newPassword, newToken, userId, previousPassword, newUserName;

    public ProfileEditDetails() {
        // Retaining the instance keeps bundle, the flag and the captured values across
        // configuration changes; the options menu is requested so onPrepareOptionsMenu runs.
        setRetainInstance(true);

        reader = new SignUpDetailsReader();
        setHasOptionsMenu(true);
    }

    /**
     * The raw new password and username are stored before the Bundle is built because
     * passwordHasChanged and run read these fields later.
     */
    private Bundle getUserDetails() {
        newPassword  = passwordField.getText().toString();
        newUserName = usernameField.getText().toString();
        return reader.getDetails(getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // detailsBeingChanged is set once valid details are sent and cleared when the server
        // accepts or refuses them, so only an update with no answer yet, or one that ended in an
        // error, is submitted again here.
        if (detailsBeingChanged) {
            updateUserDetails();
        }
    }

    private View.OnClickListener updateDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateUserDetails();
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_profile_edit_details, container, false);
        
        doneButton = (Button) view.findViewById(R.id.profile_edit_submit_btn);
        doneButton.setOnClickListener(updateDoneListener);
        
        firstNameField = (EditText) view.findViewById(R.id.signup_firstname);
        lastNameField = (EditText) view.findViewById(R.id.signup_lastname);
        emailAddressField = (EditText) view.findViewById(R.id.signup_email);
        usernameField = (EditText) view.findViewById(R.id.signup_username);
        passwordField = (EditText) view.findViewById(R.id.signup_password);
        // Masks the input while keeping the default typeface; the confirmation and old-password
        // fields get the same setup.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordConfirmationField = (EditText) view.findViewById(R.id.signup_password_confirmation);
        passwordConfirmationField.setTypeface(Typeface.DEFAULT);
        passwordConfirmationField.setTransformationMethod(new PasswordTransformationMethod());
        passwordOldField = (EditText) view.findViewById(R.id.profile_edit_old_password);
        passwordOldField.setTypeface(Typeface.DEFAULT);
        passwordOldField.setTransformationMethod(new PasswordTransformationMethod());
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (bundle != null) {
            // restore data after orientation change
            firstNameField.setText(bundle.getString("firstname"));
            lastNameField.setText(bundle.getString("lastname"));
            emailAddressField.setText(bundle.getString("email"));
            usernameField.setText(bundle.getString("screenname"));
            passwordField.setText(bundle.getString("password"));
            passwordConfirmationField.setText(bundle.getString("confirmationpassword"));
            passwordOldField.setText(bundle.getString("oldpassword"));
        }
        else {
            // read from API
            readUserDetails();
        }
    }

    /**
     * Locks or unlocks all seven inputs and the done button together, so the form cannot be edited
     * or resubmitted while an update is in flight.
     */
    private void setUIEnabled(boolean enabled) {
        firstNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        emailAddressField.setEnabled(enabled);
        usernameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        passwordConfirmationField.setEnabled(enabled);
        passwordOldField.setEnabled(enabled);
        doneButton.setEnabled(enabled);
    }

    /**
     * The stored account password is sent as the credential, and this fragment is the listener
     * that receives the response.
     */
    private void readUserDetails() {
        VallaRiaApiService apiService = VallaRiaApiService.getInstanceOf();
        VallaRiaAccount acc = new VallaRiaAccount(getActivity());
        String password = acc.getPassword();
        this.disposable.add(apiService.readUserDetails(password, FacebookSdk.getApplicationContext(), this));
    }

    private void updateUserDetails() {
        details = getUserDetails();

        // The flag is set only after validation passes, so an invalid form is never resubmitted by
        // onResume.
        if (signUpDetailsAreValid(details)) {
            detailsBeingChanged = true;
            setUIEnabled(false);

            dialogManager.showLoadingDialog(getVallaRiaFragActivity(), R.string.dialog_updating_user_details);

            // The confirmation is only needed for validation and is not sent.
            details.remove("confirmationpassword");
            // Stays null when the new-password field is empty, so the update is sent without a new
            // password.
            String newPepperedPassword = null;

            if (passwordHasChanged()) {
            // only encrypt a new password if one is provided
                PasswordEncrypter passwordEncrypter = new PasswordEncrypter(newPassword);
                newPepperedPassword = passwordEncrypter.encrypt();
            }

            startRefreshAnimation();

            VallaRiaApiService apiService = VallaRiaApiService.getInstanceOf();
            this.disposable.add(apiService.updateUserDetails(
                    newPepperedPassword,
                    details.getString("firstname"),
                    details.getString("lastname"),
                    details.getString("screenname"),
                    details.getString("email"),
                    FacebookSdk.getApplicationContext(), this));
        }
        else
            showInvalidDetailsDialog();
    }
    
    /**
     * Reads the new token, the user id and the stored password before logOut; logOut is given this
     * fragment as its AccountManagerCallback, so run re-adds the account afterwards. Clearing
     * detailsBeingChanged stops onResume from sending the update again.
     */
    private void onUpdateSuccess(JsonNode node) {
        String success = getString(R.string.toast_profile_edit_success);
        new VallaRiaToast(success).showToFinishActivity(getFragmentManager());
        VallaRiaAccount acc = new VallaRiaAccount(getActivity().getApplicationContext());
        newToken = node.findValue("Token").getTextValue();
        userId = acc.getUserId();
        previousPassword = acc.getPassword();
        acc.logOut(this);
        detailsBeingChanged = false;
        getActivity().setResult(10);
    }
    
	@Override
    public void run(AccountManagerFuture<Boolean> future) {
	    VallaRiaAccount acc = new VallaRiaAccount(getActivity().getApplicationContext());
        String newPepperedPassword;
        if (passwordHasChanged()) {
            PasswordEncrypter passwordEncrypter = new PasswordEncrypter(newPassword);
            newPepperedPassword = passwordEncrypter.encrypt();
        } else {
            newPepperedPassword = previousPassword;
        }
        acc.addAccount(newUserName, newPepperedPassword, newToken, userId);
	}
    
    /**
     * An empty new-password field means the password is kept; newPassword must have been set by
     * getUserDetails first.
     */
    private boolean passwordHasChanged() {
        return newPassword.length() > 0;
    }

    /**
     * First name, last name and email come from the response, while the username comes from the
     * locally stored account.
     */
    private void putCurrentUserDetailsIntoTheForm(JsonNode data) {
        String firstName = data.findValue("FirstName").getTextValue();
        String lastName = data.findValue("LastName").getTextValue();
        String emailAddress = data.findValue("Email").getTextValue();

        // add current user details into the respective fields
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        emailAddressField.setText(emailAddress);
        VallaRiaAccount acc = new VallaRiaAccount(getActivity().getApplicationContext());
        usernameField.setText(acc.getUserName());
    }

    
    /**
     * Checks run in order and the first failure sets invalidMessageCode. A password the validator
     * rejects is reported only when both it and the confirmation are non-empty; otherwise the
     * match check follows, so an empty password with an empty confirmation passes it. Example:
     * password abc with confirmation abd, if abc passes the validator, fails the match check. The
     * old password must be correct even when no new password is entered.
     */
    private boolean signUpDetailsAreValid(Bundle details) {
        String password = details.getString("password");
        String confirmationPassword = details.getString("confirmationpassword");
            
        boolean isValid = false;
        PasswordValidator validator = new PasswordValidator(password);

        // is the password sane
        if (!validator.validate()
                && password.length() > 0
                && confirmationPassword.length() > 0)
            invalidMessageCode = R.string.dialog_signup_password_not_valid;
        // do the password and its confirmation match
        else if (!isPasswordsEqual(password, confirmationPassword))
            invalidMessageCode = R.string.dialog_signup_confirmation_password_not_matching;
        // is the old password correct
        else if (!checkPasswordIsCorrect())
            invalidMessageCode = R.string.profile_edit_password_does_not_match_existing;
        else
            isValid = true;

        return isValid;
    }
    
    /**
     * The typed old password is peppered with the same encrypter used for new passwords, so it can
     * be compared directly with the peppered value stored in the account.
     */
    private boolean checkPasswordIsCorrect() {
        VallaRiaAccount acc = new VallaRiaAccount(getActivity().getApplicationContext());
        
        String currentPepperedPassword = acc.getPassword();
       
        // the password entered by the user
        EditText passwordOldField = (EditText) getActivity().findViewById(R.id.profile_edit_old_password);
        String oldPassword = passwordOldField.getText().toString();
        PasswordEncrypter passwordEncrypter = new PasswordEncrypter(oldPassword);
        String oldPepperedPassword = passwordEncrypter.encrypt();
       
        return oldPepperedPassword.equals(currentPepperedPassword);
    }

    private boolean isPasswordsEqual(String passwordToCheck, String confirmationPassword) {
        return passwordToCheck.equals(confirmationPassword);
    }
    
    private void showInvalidDetailsDialog() {
        dialogManager.showAlertDialog((VallaRiaFragmentActivity) getActivity(), getString(invalidMessageCode));
    }
    
    /**
     * With no saved state the form is being read from the API, so the refresh animation is
     * started; after a rotation the form is refilled locally and no animation is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
       if (bundle == null)
           startRefreshAnimation();

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("firstname", firstNameField.getText().toString());
        outState.putString("lastname", lastNameField.getText().toString());
        outState.putString("email", emailAddressField.getText().toString());
        outState.putString("screenname", usernameField.getText().toString());
        outState.putString("password", passwordField.getText().toString());
        outState.putString("confirmationpassword", passwordConfirmationField.getText().toString());
        outState.putString("oldpassword", passwordOldField.getText().toString());

        // Kept on the retained instance so onActivityCreated and onPrepareOptionsMenu can tell a
        // recreation from a first start.
        bundle = outState;
    }

    @Override
    public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
        // Stopped before the request code is checked, so every success ends the animation.
        stopRefreshAnimation();

        JsonNode data = response.getJsonNode();
        if (data != null){
            // Responses with request code SAO_READUSERDETAILS fill the form; SAO_UPDATEUSERDETAILS
            // is handled as the update result. A null node only dismisses the loading dialog.
            if (requestCode == VallaRiaApiObserver.SAO_READUSERDETAILS) {
                putCurrentUserDetailsIntoTheForm(data);
                Log.d("SAPI", data.toString());
            } else if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERDETAILS) {
                // the response carries the new token, so it is not logged
                onUpdateSuccess(data);
            } else {
                Log.d("SAPI", "ProfileEditDetails::onVallaRiaApiSuccess - got success but JSON node empty");
            }
        }

        // Runs for every success, including one with a null node.
        this.dismissLoadingDialog();
    }

    @Override
    public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
        super.onVallaRiaApiFailure(requestCode, response);

        stopRefreshAnimation();
        this.dismissLoadingDialog();

        dialogManager.showAlertDialog((VallaRiaFragmentActivity) getActivity(), response.getMessage());

        Log.e("VallaRia", "Failed to load user profile details for editing. " + response.getMessage());
        // Clearing the flag stops onResume from resubmitting a refused update, and the form is
        // unlocked for correction.
        detailsBeingChanged = false;
        setUIEnabled(true);
    }

    @Override
    public void onVallaRiaApiError(int requestCode, Throwable t) {
        // Unlike a failure, detailsBeingChanged is left set here, so the update is sent again on
        // the next onResume.
        super.onVallaRiaApiError(requestCode, t);

        stopRefreshAnimation();
        this.dismissLoadingDialog();
        setUIEnabled(true);
    }
}
