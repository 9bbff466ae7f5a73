/*
 * Adds only the three standard view constructors to SquareImageView, so layout inflation can
 * create it while its bitmap handling and measuring come unchanged from its parents.
 */
package com.vallaria.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareFromHeightImageView extends SquareImageView {

	public SquareFromHeightImageView(Context context) {
		super(context);
	}

	public SquareFromHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFromHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
