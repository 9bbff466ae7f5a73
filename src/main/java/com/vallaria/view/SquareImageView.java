/*
 * Image view that can replace an incoming bitmap with a blurred composite when its tag asks for
 * one; otherwise bitmaps pass through unchanged.
 */
package com.vallaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.novoda.imageloader.core.model.ImageTag;
import com.vallaria.R;
import com.vallaria.images.ImageCompositer;

public class SquareImageView extends AppCompatImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void setImageBitmap(Bitmap bitmap) {
		// The cast requires any tag to be an ImageTag; a tag of another type throws
		// ClassCastException.
		ImageTag tag = (ImageTag) getTag();
		boolean tagsEligibleForCompositeImage = tag != null && bitmap != null;
		
		if (tagsEligibleForCompositeImage && tag.getCompositeImageRequired()) {
			// Both limits are integer strings in resources, parsed on every composite request, and
			// a non-numeric value throws NumberFormatException.
			int realImagePercent = Integer.parseInt(getResources().getString(R.string.real_image_percent));
			int minSizeForFullWidthImage = Integer.parseInt(getResources().getString(R.string.min_size_for_full_width_image));
			
			Bitmap finalBitmap = new ImageCompositer().compositeBlurredBitmap(bitmap, minSizeForFullWidthImage, realImagePercent);

			super.setImageBitmap(finalBitmap);
		} else {
			super.setImageBitmap(bitmap);
		}
	}
	
}
