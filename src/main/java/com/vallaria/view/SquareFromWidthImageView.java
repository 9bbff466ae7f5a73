package com.vallaria.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareFromWidthImageView extends SquareImageView {

	public SquareFromWidthImageView(Context context) {
		super(context);
	}

	public SquareFromWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFromWidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Measure with the width spec for both dimensions to keep the view square
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// The incoming height spec is ignored, so the height follows the width constraints.
		super.onMeasure(widthSpec, widthSpec);
	}

}
