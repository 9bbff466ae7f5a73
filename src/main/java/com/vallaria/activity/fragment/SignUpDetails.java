package com.vallaria.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.FacebookSdk;
import com.vallaria.R;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.base.VallaRiaBaseApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.auth.SignUpDetailsReader;
import com.vallaria.auth.validation.PasswordValidator;
import com.zendetra.security.PasswordEncrypter;

import org.codehaus.jackson.JsonNode;

/**
 * SIGN UP:
 * This fragment is responsible for gathering details from the user for
 * a vallaria account.
 *
 */
public class SignUpDetails extends VallaRiaFragment implements VallaRiaApiListener {

    private final SignUpDetailsReader reader;

    private String gender;
    private String profilePicFileName;
    private String screenName;
    private String encryptedPassword;
    private int invalidMessageCode;
    private Button submit;
    private View.OnClickListener submitButtonAction = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            startSignUpProcess();
        }
    };
    /**
     * Allows up to three upload attempts in all: the first attempt plus two retries.
     */
    private static final int MAX_AVATARUPLOAD_RETRIES = 2;
    private int avatarUploadRetries;

    /**
     * The default constructor.
     */
    public SignUpDetails() {
        super();
        // The same instance survives activity recreation, so gender, the file name, the retry
        // count and the pending disposables are kept.
        setRetainInstance(true);
        reader = new SignUpDetailsReader();
    }

    /**
     * Sets the gender of the user signing up for the first time.
     *
     * @param gender The gender of the user signing up
     */
    public void setGender(String gender) {
        this.gender = gender;
    }


    /**
     * Sets the name of the profile pic file for the user of the the new
     * account.
     *
     * @param profilePicFileName The name of the profile pic file
     */
    public void setProfilePicFileName(String profilePicFileName) {
        this.profilePicFileName = profilePicFileName;
    }

    /**
     * Inflates and gets a reference to the parent layout and sets an onclick
     * listener for the sign up fragments submit button.
     *
     * @see Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sign_up_details, container, false);

        submit = (Button)view.findViewById(R.id.signup_submit_btn);
        submit.setOnClickListener(submitButtonAction);

        getActivity().setTitle(R.string.act_title_signup3);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts the sign-up process by gathering the users details, disabling
     * the sign-up button and validating the signup details before signing the
     * user up for an account on the vallaria server.
     */
    private void startSignUpProcess() {
        Bundle userDetails = getUserDetails();

        // Stays disabled while the request is pending. It is re-enabled on invalid input, or later
        // by a failure or error reply to the sign-up request.
        submit.setEnabled(false);
        if (signUpDetailsAreValid(userDetails)) {
            signUp(userDetails);
        }
        // invalid sign up data
        else {
            submit.setEnabled(true);
            showInvalidDetailsDialog();
        }
    }


    /**
     * Gets the details of the user to be signed up.
     *
     * @return A bundle containing the details of the user to be signed up.
     */
    private Bundle getUserDetails() {
        // The gender from setGender is added before the form is read. It is null if setGender was
        // never called.
        reader.addGender(gender);
        return reader.getDetails(getView());
    }

    /**
     * Validates the details the user entered in order to create an account on
     * vallaria.
     *
     * @param details A bundle containing details of the user to be signed up.
     * @return A boolean indicating whether the details are valid or not.
     */
    private boolean signUpDetailsAreValid(Bundle details) {
        // check passwords
        boolean dataIsValid;
        // The password and its confirmation are checked. invalidMessageCode is set only on
        // failure, which is the only case where it is read.
        PasswordValidator passwordValidator = new PasswordValidator(details.getString("password"));
        if (!passwordValidator.validate()) {
            dataIsValid = false;
            invalidMessageCode = R.string.dialog_signup_password_not_valid;
        } else if (!isPasswordsEqual(details.getString("password"), details.getString("confirmationpassword"))) {
            dataIsValid = false;
            invalidMessageCode = R.string.dialog_signup_confirmation_password_not_matching;
        } else {
            dataIsValid = true;
        }

        return dataIsValid;
    }

    /**
     * Determines if two passwords are equal
     *
     * @param primary The primary password entered by the user
     * @param secondary The secondary password entered by the user
     * @return boolean indicating if the passwords are equal
     */
    private boolean isPasswordsEqual(String primary, String secondary) {
        return primary.equals(secondary);
    }

    /**
     * Sends the user details to the server and request to sign up the user
     * on the server with those details.
     *
     * A loading dialog is displayed.
     *
     * @param details A bundle containing the user details to be sent to
     * the server
     */
    private void signUp(Bundle details) {

        dialogManager.showLoadingDialog(getVallaRiaFragActivity(), R.string.dialog_siging_up_a_new_user);

        // screenName and encryptedPassword are kept in fields because onSignupSuccess stores them
        // with the token once the reply arrives. Only the encrypted password is sent.
        screenName = details.getString("screenname");
        String password = details.getString("password");

        PasswordEncrypter passwordEncrypter = new PasswordEncrypter(password);
        encryptedPassword = passwordEncrypter.encrypt();

        String firstName = details.getString("firstname");
        String lastName = details.getString("lastname");
        String email = details.getString("email");
        String gender = details.getString("gender");

        VallaRiaBaseApiService apiService = VallaRiaBaseApiService.getInstanceOf();
        // The reply arrives through this fragment's callbacks, handled under request code
        // SAO_CREATEUSER.
        disposable.add(apiService.createUserWithoutAvatar(firstName, lastName, screenName, encryptedPassword, email, gender, FacebookSdk.getApplicationContext(), this));

    }

    /**
     * Displays a dialog when the details entered to sign up for a vallaria
     * account was invalid.
     */
    private void showInvalidDetailsDialog() {
        String message = getActivity().getString(invalidMessageCode);
        VallaRiaFragmentActivity vallaRiaFragActivity = getVallaRiaFragActivity();
        dialogManager.showAlertDialog(vallaRiaFragActivity, message);
    }

    // signup success - saves the account, then uploads the profile pic
    private void onSignupSuccess(JsonNode json) {

        // The reply must contain "User" and "Token". The account is saved before the avatar
        // upload, so the user stays signed up even if the upload fails.
        String user_id = json.get("User").asText();
        String token = json.get("Token").asText();
        VallaRia vallaRia = (VallaRia)getActivity().getApplicationContext();
        VallaRiaAccount account = new VallaRiaAccount(vallaRia);
        account.addAccount(screenName, encryptedPassword, token, user_id);

        // Reset for each sign-up, so retries are counted per account rather than per fragment.
        avatarUploadRetries = 0;
        attemptAvatarUpload();
    }

    private void attemptAvatarUpload() {
        // dismiss the current loading dialog and upload profile pic
        dismissLoadingDialog();

        dialogManager.showLoadingDialog(getVallaRiaFragActivity(), R.string.dialog_creating_profile_pic);

        VallaRiaApiService apiService = VallaRiaApiService.getInstanceOf();
        disposable.add(apiService.uploadUserPhoto(profilePicFileName, FacebookSdk.getApplicationContext(), this));
    }

    /**
     * Failures count 1 and 2, each triggering a retry; the third failure (count 3) gives up and
     * shows the toast. In both outcomes the activity finishes with the same result, since the
     * account already exists.
     */
    private void onAvatarUploadFinished(boolean save_result) {
        if (save_result != true) {
            avatarUploadRetries++;
            if (avatarUploadRetries <= MAX_AVATARUPLOAD_RETRIES) {
                // no success, try again
                String message = getString(R.string.dialog_creating_profile_pic);
                message += "\n" + "\n" + "Retry #" + avatarUploadRetries + "...";
                dialogManager.showLoadingDialog(getVallaRiaFragActivity(), message);
                attemptAvatarUpload();
                return;
            } else {
                // we've tried, out of luck, but still signed up
                String errorMessage = getString(R.string.toast_signedup_but_avatar_failed);
                VallaRiaToast toast = new VallaRiaToast(errorMessage);
                toast.showToFinishActivity(getFragmentManager());
            }
        }
        getActivity().setResult(SignUpNow.SUCCESS);
        getActivity().finish();
    }

    /**
     * errorCode tells the paths apart: 1034 is a success reply with no JSON, 1033 is a failure
     * with an empty message, and 2066 is a transport error.
     */
    private String buildUnknownErrorMsg(Integer errorCode) {
        return "Sign-up failed, no failure message available (" + errorCode + ")." +
                "\n\n"+"Please let us know and we'll fix you up." +
                "\n\n"+"Just msg us on Instagram or Twitter @sampleapp or email help@sampleapp.example";
    }

    // This method handles all VallaRia Server API Success responses
    // it will split up and dish out to the correct handlers from here
    @Override
    public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {

        // SAO_CREATEUSER is handled as the account-creation reply and SAO_UPDATEUSERPHOTO as the
        // avatar upload. Other codes are ignored, and the base handlers are not called.
        if (requestCode == VallaRiaApiObserver.SAO_CREATEUSER){
            JsonNode json = response.getJsonNode();
            if (json != null) {
                onSignupSuccess(json);
            } else {
                // got success from server, but could not do anything with response
                Log.d("SAPI", "LoginDetails::onVallaRiaApiSuccess - got success but JSON node empty");
                String errorMessage = buildUnknownErrorMsg(1034);
                VallaRiaFragmentActivity vallaRiaFragActivity = getVallaRiaFragActivity();
                dialogManager.showAlertDialog(vallaRiaFragActivity, errorMessage);
                submit.setEnabled(true);
            }
        }
        else if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERPHOTO) {
            onAvatarUploadFinished(true);
        }
    }

    // This method handles all VallaRia Server API failures
    // it will split up and dish out to the correct handlers from here
    @Override
    public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {

        if (requestCode == VallaRiaApiObserver.SAO_CREATEUSER) {
            String error_str = response.getMessage();

            // An empty server message is replaced with the generic text.
            if (TextUtils.isEmpty(error_str)) {
                error_str = buildUnknownErrorMsg(1033);
            }

            VallaRiaFragmentActivity vallaRiaFragActivity = getVallaRiaFragActivity();
            dialogManager.showAlertDialog(vallaRiaFragActivity, error_str);
            submit.setEnabled(true);
        }
        else if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERPHOTO) {
            onAvatarUploadFinished(false);
        }
    }

    // This method handles all VallaRia Server API Errors
    // it will split up and dish out to the correct handlers from here
    @Override
    public void onVallaRiaApiError(int requestCode, Throwable e) {
        // Unlike the base handler, this dereferences e, so e must be non-null here.
        if (requestCode == VallaRiaApiObserver.SAO_CREATEUSER) {
            dismissLoadingDialog();
            String message = buildUnknownErrorMsg(2066) + "\n\n" + e.toString();
            VallaRiaFragmentActivity vallaRiaFragActivity = getVallaRiaFragActivity();
            dialogManager.showAlertDialog(vallaRiaFragActivity, message);
            submit.setEnabled(true);
        }
        else if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERPHOTO) {
            onAvatarUploadFinished(false);
        }
    }
}
