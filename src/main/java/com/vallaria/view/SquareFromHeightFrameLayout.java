/*
 * Frame layout that first measures normally so its children are sized, then forces itself square
 * using the measured height of the act_profile_holder view found from the root of the hierarchy.
 */
package com.vallaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vallaria.R;

public class SquareFromHeightFrameLayout extends FrameLayout {

	public SquareFromHeightFrameLayout(Context context) {
		super(context);
	}

	public SquareFromHeightFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFromHeightFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// Profile holder hard coded
		int measuredHeight = this.getRootView().findViewById(R.id.act_profile_holder).getMeasuredHeight();
		
		// The root view must contain that id; otherwise findViewById returns null and measuring
		// throws.
		this.setMeasuredDimension(measuredHeight, measuredHeight);
	}
}
