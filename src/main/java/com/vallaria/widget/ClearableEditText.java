/*
 * Compound widget that inflates an EditText and a clear button into itself, applies a required
 * hint and inputType from XML attributes, and wires the button to empty the field. The attribute
 * constructor must inflate before init, because init finds both child views by id. Focus changes
 * post a check that shows the button only when the trimmed text is non-empty.
 */
package com.vallaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vallaria.R;

public class ClearableEditText extends LinearLayout {
	
	/**
	 * Created on the constructing thread, so posted visibility checks run on that thread's looper.
	 */
	final Handler mHandler = new Handler();
		
	public ClearableEditText(Context context) {
		super(context);
		applyAttrs(context, null, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateRes(context);
		init(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	private void inflateRes(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_clear_edittext, this);
	}

	private void init(Context context, AttributeSet attrs) {
		EditText editText = findViewById(R.id.clearable_edittext);
		Button editTextClear = findViewById(R.id.clearable_edittext_clear);
		applyAttrs(context, attrs, editText);
		editTextClear.setOnClickListener(clearField(editText));
		
		editText.setOnFocusChangeListener(addOrRemoveClearButtonListener(editText, editTextClear));
	}

	private View.OnFocusChangeListener addOrRemoveClearButtonListener(final EditText editText, final Button editTextClear) {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				addOrRemoveClearButton(editText, editTextClear);
			}
		};
	}

	private void applyAttrs(Context context, AttributeSet attrs, EditText editText) {
		TypedArray array;
		try {
			// A null pointer here is reported as missing hint and inputType attributes.
			array = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
		} catch (NullPointerException x) {
			throw new RuntimeException("Attrs of hint & inputType must be set on this component");
		}
		// Index 0 holds the hint and index 1 the inputType in the ClearableEditText styleable, and
		// if either is missing the widget throws.
		if (array.getString(0) == null) 
			throw new RuntimeException("Widget must be inflated with hint");
		editText.setHint(array.getString(0));
		
		if (array.getString(1) == null) 
			throw new RuntimeException("Widget must be inflated with inputType");
		// The inputType is checked for presence through getString but applied as its integer
		// value, with 0 as the default.
		editText.setInputType(array.getInt(1, 0));
		array.recycle();
	}

	private View.OnClickListener clearField(final EditText editText) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field and button are looked up again by id inside this layout, and clearing
				// also hides the button at once.
				EditText field = findViewById(R.id.clearable_edittext);
				field.setText("");
				Button button = findViewById(R.id.clearable_edittext_clear);
				button.setVisibility(View.GONE);
			}
		};
	}

	private void addOrRemoveClearButton(final EditText editText, final Button editTextClear) {
		Runnable doAddOrRemoveClearButton = new Runnable() {
			@Override
			public void run() {
				String value = editText.getText().toString().trim();
				if (value.equals("")) {
					editTextClear.setVisibility(View.GONE);
				} else {
					editTextClear.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Posting defers the check until the current focus callback has returned.
		mHandler.post(doAddOrRemoveClearButton);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
