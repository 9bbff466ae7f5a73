/*
 * A fragment used as a custom toast: it is added over the activity's content view and shows a
 * message. It removes itself when tapped, or after a delay that grows with the message's word
 * count. show first removes any earlier toast under the same tag, adds this one, then schedules
 * auto-dismissal on a handler. Dismissal cancels that timer and removes the fragment.
 * showToFinishActivity installs a listener so that dismissal also finishes the host activity.
 */
package com.vallaria.activity.fragment.popup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallaria.R;

public class VallaRiaToast extends Fragment {
	
	interface OnDismissListener {
		public void onDismiss();
	}
	
	private static final String KEY_TOAST_MESSAGE = "key toast message";
	
	private static final String TAG = VallaRiaToast.class.getSimpleName();
	
	/**
	 * Handler bound to the looper of the thread that creates the toast; both the auto-dismissal
	 * and its cancellation go through it.
	 */
	private final Handler handler = new Handler();
	private final Runnable autoDismisser = new Runnable() {
		public void run() { dismiss(); }
	};
	private final View.OnClickListener dismisser = new View.OnClickListener() {
		@Override public void onClick(View v) { dismiss(); }
	};
	private OnDismissListener activityFinisher;
	
	
	
	
	public VallaRiaToast() {
		/** Empty Default Constructor - Required */
	}
	
	
	
	public VallaRiaToast(String message) {
		Bundle arguments = new Bundle();
		arguments.putString(KEY_TOAST_MESSAGE, message);
		setArguments(arguments);
		setRetainInstance(true);
	}
	
	
	
	
	public void show(FragmentManager fragmentManager) {
		// Removing the previous toast under the shared tag keeps toasts from stacking on screen.
		removeOldToast(fragmentManager);
		showNewToast(fragmentManager);
		
		int autoDismissDelayInMillis = calculateAutoDismissDelayInMillis();
		handler.postDelayed(autoDismisser, autoDismissDelayInMillis);
	}
	


	


	private void removeOldToast(FragmentManager fragmentManager) {
		VallaRiaToast oldToast = (VallaRiaToast)fragmentManager.findFragmentByTag(TAG);
		if (oldToast != null) {
			oldToast.removeToast();
		}
	}





	private void showNewToast(FragmentManager fragmentManager) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.add(android.R.id.content, this, TAG);
		// commitAllowingStateLoss lets the toast be added or removed even after the activity has
		// saved its state, where commit would throw.
		transaction.commitAllowingStateLoss();
	}
	
	
	

	/**
	 * Auto dismiss delay grows with the number of words in the message.
	 */
	private int calculateAutoDismissDelayInMillis() {
		String message = getToastMessage();
		if (message != null && message.length() > 0) {
			// Delay = 75 milliseconds per word + 5 additional seconds.
			return 5000 + (countWords(message) * 75);	
		} 
		// Otherwise default delay is just 5 seconds.
		return 5000;
	}




	private String getToastMessage() {
		return getArguments().getString(KEY_TOAST_MESSAGE);
	}
	

	
	private int countWords(String text) {
		boolean prevCharIsLetter = false;
		int wordCount = 0;
		// Index of the last character: a letter there ends a word on its own, since no following
		// non-letter will close it. For example, "Thanks for liking" counts Thanks at the first
		// space, for at the second space, and liking at its final g. That gives 3 words and a 5225
		// ms delay.
		int textLength = text.length()-1;

		for(int k=0; k < text.length(); k++) {
			if (Character.isLetter(text.charAt(k)) && k != textLength) {
				prevCharIsLetter = true;
			} else if (!Character.isLetter(text.charAt(k)) && prevCharIsLetter) {
				wordCount ++;
				prevCharIsLetter = false;
			} else if (Character.isLetter(text.charAt(k)) && k == textLength) {
				wordCount++;
				prevCharIsLetter = true;
			}
		}
		return wordCount;
	}




	public void showToFinishActivity(FragmentManager fragmentManager) {
		activityFinisher = new OnDismissListener() {
			@Override
			public void onDismiss() {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		};
		show(fragmentManager);
	}
	




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vallaria_toast, container, false);
		
		TextView toastMessage = (TextView)view.findViewById(R.id.vallaria_toast_message);
		toastMessage.setText(getToastMessage());
		view.setOnClickListener(dismisser);
		
		return view;
	}
	
	

	
	private void dismiss() {
		removeToast();
		
		// The finisher runs after the removal is requested, so the activity is finished only once
		// the toast has been taken down.
		if (activityFinisher != null) {
			activityFinisher.onDismiss();
		}
	}
	
	

	private void removeToast() {
		handler.removeCallbacks(autoDismisser);
		// Null when the fragment is not attached, in which case there is nothing to remove.
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			transaction.remove(this);
			transaction.commitAllowingStateLoss();
		}
	}
}
