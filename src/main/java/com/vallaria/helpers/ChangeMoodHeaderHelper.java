/*
 * Binds a change-mood header layout to a JSON section: it shows the title and background colour,
 * sizes a duration slider from the section's Min, Max and Granularity settings, and attaches a
 * caller-supplied click listener to the button. Calls must come in order: init, then setChildren,
 * then onChangeMoodRequested, since each later step uses the context, views and bounds set by the
 * earlier one. A request disables the slider and button and sends the chosen duration and the
 * style id through ActionHandler. The listener callbacks then finish the activity with a toast
 * result, or re-enable the controls and pass the failure to the hosting activity.
 */
package com.vallaria.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.actions.ActionHandler;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.PopUpDetailsParser;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.responses.VallaRiaApiResponse;

import io.reactivex.disposables.CompositeDisposable;

import org.codehaus.jackson.JsonNode;

public class ChangeMoodHeaderHelper implements VallaRiaApiListener
{
	public static final int ID_LOADER_CHANGE_MOOD = 0x303;

	/**
	 * Sentinel for getDurationFromProgress, telling it to read the slider's current position
	 * instead of using a given progress value.
	 */
	private static final int UNKNOWN_PROGRESS = -1;
	/**
	 * Starting duration that setChildren places the slider at; durationInMins is only read there.
	 */
	private static final int DEFAULT_DURATION_IN_MINS = 45;


	private Context context;
	private View rootView;
	private CompositeDisposable disposable;

	private JsonNode section;
	private JsonNode styleRequested;

	private SeekBar durationBar;

	private int durationInMins = DEFAULT_DURATION_IN_MINS;
	/**
	 * Slider progress is an offset from minDuration, so progress runs from 0 to maxDuration -
	 * minDuration; durationStep is the rounding unit for chosen durations.
	 */
	private int minDuration;
	private int maxDuration;
	private int durationStep;
	private Button changeMoodButton;
	private TextView hoursLabel;
	private TextView minsLabel;

	/**
	 * Fires for every progress change, both user drags and programmatic setProgress calls, so the
	 * hour and minute labels always follow the slider.
	 */
	private SeekBar.OnSeekBarChangeListener durationBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			setUIFromSliderValue(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	};

	public void init(Context context)
	{
		this.context = context;
		disposable = new CompositeDisposable();
	}

	/**
	 * Adds minDuration back to the offset, then rounds down to a multiple of durationStep by
	 * integer division; with min 15, step 15 and progress 37 this gives 52, then 45. A
	 * durationStep of zero makes the division throw ArithmeticException.
	 */
	private int getDurationFromProgress(int progress)
	{
        int duration;
		if (progress == UNKNOWN_PROGRESS)
			progress = durationBar.getProgress();

        duration = progress + minDuration;
        duration = (duration / durationStep) * durationStep;

		return duration;
	}

	private void setUIFromDuration(int duration)
	{
		// Converts a duration to a slider offset, e.g. 45 with min 15 gives progress 30. The
		// labels are also set directly because setProgress does not notify the listener when the
		// progress is already at that value.
		int value = duration - minDuration;
		durationBar.setProgress(value);
		setUIFromSliderValue(value);
	}

	private void setUIFromSliderValue(int progress)
	{
		int duration = getDurationFromProgress(progress);
		String minutes;

		// Hours come from integer division and minutes from the remainder: 105 shows 1 and 45, 120
		// shows 2 and 0, and the zero is padded to 00. Only a zero remainder is padded.
		hoursLabel.setText(String.valueOf(duration / 60));
		minutes = String.valueOf(duration % 60);
		if (minutes.equals("0"))   // mod 60 can return zero
			minutes = "00";
		minsLabel.setText(minutes);
	}

	public void setChildren(JsonNode section, View rootView, final View.OnClickListener onClickListener)
	{
		// only set up once per root view - repeated calls with the same view return immediately
		if (this.rootView == rootView)
			return;

		this.rootView = rootView;

		setJson(section);

		// findValue searches the whole section tree and returns the first field named Text that it
		// finds.
		String title = section.findValue("Text").asText();
		TextView tvTitle = (TextView) rootView.findViewById(R.id.change_mood_style_name);

		if (tvTitle != null)    // put the title in the view if the layout has one, otherwise use the Activity's title
			tvTitle.setText(title);
		else
		{
			if (context instanceof Activity)
				title = "Change Mood : " + title;

			((Activity) context).setTitle(title);
		}

		String bgCol = section.findValue("Data").findValue("BgCol").asText();
		// An empty colour string leaves the background as it is; a string that Color.parseColor
		// cannot read throws IllegalArgumentException.
		if (bgCol.length() > 0)
		{
			int color = Color.parseColor(bgCol);
			View headerContainer = rootView.findViewById(R.id.change_mood_header_container);
			if (headerContainer != null)
				headerContainer.setBackgroundColor(color);
		}

		hoursLabel = (TextView) rootView.findViewById(R.id.change_mood_hours);
		minsLabel = (TextView) rootView.findViewById(R.id.change_mood_mins);

		JsonNode timerSettings = section.findValue("Custom");

		minDuration = timerSettings.findValue("Min").asInt();
		maxDuration = timerSettings.findValue("Max").asInt();
		durationStep = timerSettings.findValue("Granularity").asInt();
		durationBar = (SeekBar) rootView.findViewById(R.id.change_mood_duration_bar);
		// The slider's max is the span of durations, so progress 0 stands for Min and the top of
		// the bar stands for Max.
		durationBar.setMax(maxDuration - minDuration);
		durationBar.setOnSeekBarChangeListener(durationBarChangeListener);
		// Must come after the bounds and labels are set, because setUIFromDuration reads
		// minDuration and durationStep and writes to both labels.
		setUIFromDuration(durationInMins);

		changeMoodButton = (Button) rootView.findViewById(R.id.change_mood_button);
		changeMoodButton.setOnClickListener(onClickListener);
	}

	public void onChangeMoodRequested(String venueId, JsonNode styleRequested)
	{
		this.styleRequested = styleRequested;

		// disable ui
		durationBar.setEnabled(false);
		changeMoodButton.setEnabled(false);

		// Reads the slider's current position and rounds it to the step, so the value sent to the
		// API always matches the labels shown.
		int duration = getDurationFromProgress(UNKNOWN_PROGRESS);
		String styleId = styleRequested.findValue("Data").findValue("Id").asText();

		// The result arrives through the VallaRiaApiListener callbacks below. The request is
		// tracked in disposable.
		ActionHandler.performApiCall(400, venueId, styleId, String.valueOf(duration), this, disposable);
    }

	/**
	 * Only a response that parses to a valid toast finishes the activity, passing RESULT_OK and
	 * the toast text under the "toast" extra. Any other response does nothing here, and the slider
	 * and button remain disabled.
	 */
	public void handleChangeMoodResult(JsonNode jsonNode)
	{
		// should return a ToastPopUp
		PopUpDetailsParser popUp = new PopUpDetailsParser(jsonNode);
		if (popUp.isToastMessageValid())
		{
			// send the toast message back to the calling activity as the result
			Intent returnIntent = new Intent();
			returnIntent.putExtra("toast", popUp.toastMessage);
			((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
			((Activity) context).finish();
		}
	}

	@Override
	public void onVallaRiaApiSuccess(int apiCall, VallaRiaApiResponse response)
	{
		JsonNode json = response.getJsonNode();
		// A null body is only logged. Only SAO_CHANGEMOOD is handled; success callbacks for any
		// other call code are ignored.
		if (json != null)
		{
			switch (apiCall)
			{
				case VallaRiaApiObserver.SAO_CHANGEMOOD:
					handleChangeMoodResult(json);
					Log.d("SAPI", json.toString());
					break;
			}
		}
		else
			Log.d("SAPI", "TuneInDetails::onVallaRiaApiSuccess - got success but JSON node empty");
	}

	@Override
	public void onVallaRiaApiFailure(int apiCall, VallaRiaApiResponse response)
	{
		Log.d("SAPI", "ChangeMoodHelper::onVallaRiaApiFailure");
		// Re-enables the controls so the user can try again, then hands the failure to the
		// context, which must be a VallaRiaFragmentActivity or the cast throws.
		durationBar.setEnabled(true);
		changeMoodButton.setEnabled(true);
		((VallaRiaFragmentActivity) context).onVallaRiaApiFailure(apiCall, response);
	}

	@Override
	public void onVallaRiaApiError(int apiCall, Throwable exception)
	{
		Log.d("SAPI", "ChangeMoodHelper::onVallaRiaApiError: " + exception.toString());
		// Same recovery as a failure response: the controls are unlocked and the exception is
		// passed to the hosting activity.
		durationBar.setEnabled(true);
		changeMoodButton.setEnabled(true);
		((VallaRiaFragmentActivity) context).onVallaRiaApiError(apiCall, exception);
	}

	public void setJson(JsonNode section)
	{
		this.section = section;
	}
}
