/*
 * Image view built only in code that shows the default refresh icon, scaled to fit inside its
 * bounds, and starts the rotate animation as soon as it is constructed.
 */
package com.vallaria.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.vallaria.R;

public class RotatingRefreshItem extends ImageView {

	public RotatingRefreshItem(Context context) {
		super(context);
		this.setImageResource(R.drawable.action_refresh_default);
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		this.startAnimation(a);
	}
}
