/*
 * Shows the sign-up entry screen, launches the sign-up flow, and sends the user onward once that
 * flow reports success. A tap on the clickable area starts the sign-up activity for a result and
 * passes along any "forwarding_intent" extra from the host activity's intent. Another view opens
 * the privacy page. When an accepted result comes back, the fragment starts either the forwarded
 * intent, if it points into this app, or the logged-in user profile, and then finishes the host
 * activity.
 */
package com.vallaria.activity.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vallaria.R;
import com.vallaria.application.VallaRia;

public class SignUpNow extends Fragment {
	
	// This is the constant passed to startActivityForResult to signal to
	// this fragment who is calling the 'activity result' method.
	public static final int SIGN_UP_CODE = 1;
	
    // Result codes for Sign Up OK
    public static final int SUCCESS = 10;

    // Status Flag that represents an unsucessful attempt to upload a user avatar.
    public static final int AVATAR_UPLOAD_FAILED = 10;
	
	public SignUpNow() {
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sign_up_now, container, false);
		
		setupViewClickListener(view);
		
		return view;
    }
	
	private void setupViewClickListener(View view) {
		view.findViewById(R.id.signupnow_clickable_area)
			.setOnClickListener(signupButtonListener);
		view.findViewById(R.id.signup_privacy)
		.setOnClickListener(privacyButtonListener);
	}
	
	private View.OnClickListener signupButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The forwarding extra is handed to the factory as is, null included.
			Parcelable forwardingIntent = getActivity().getIntent().getParcelableExtra("forwarding_intent");
			Intent signUpIntent = VallaRia.getIntentFactory().getSignUp(forwardingIntent);
			
			startActivityForResult(signUpIntent, SIGN_UP_CODE);
		}
	};

	private View.OnClickListener privacyButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String url = "https://www.app-site.example/privacy";
			Intent i = VallaRia.getIntentFactory().getViewIntent(url);
            // The factory may return null, and then no activity is started.
            if ( i != null )
            {
                getActivity().startActivity(i);
            }
		}
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for other request codes are ignored, as is any result code other than the two
        // accepted ones; the user then stays on this screen.
        if (requestCode == SIGN_UP_CODE)
        {
            if ((resultCode == SUCCESS || resultCode == AVATAR_UPLOAD_FAILED))
            {
                Intent intent = getNextActivity();
                intent.putExtra("JustLoggedIn", true); //Tells the next activity that the user just logged in
                getActivity().startActivity(intent);
                // Finishing the host activity removes the sign-up entry screen from the back
                // stack, so Back does not return to it.
                getActivity().finish();
            }
        }

    }

    private Intent getNextActivity()
    {
        Parcelable forwardingIntent = getActivity().getIntent().getParcelableExtra("forwarding_intent");
        // The forwarded extra is used only when it is an Intent that resolves to an activity in
        // this same package; a missing extra, a non-Intent, or an outside target falls back to the
        // profile screen.
        if ( forwardingIntent != null && forwardingIntent instanceof Intent )
        {
            Intent forward = (Intent)forwardingIntent;
            ComponentName target = forward.resolveActivity(getActivity().getPackageManager());
            if ( target != null && getActivity().getPackageName().equals(target.getPackageName()) )
            {
                // Setting the resolved component makes the intent explicit, and clearing the URI
                // grant flags means the started activity gets no read, write, persistable or
                // prefix URI grants from it.
                forward.setComponent(target);
                forward.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                return forward;
            }
        }

        return VallaRia.getIntentFactory().getLoggedInUserProfile(getActivity());
    }

}
