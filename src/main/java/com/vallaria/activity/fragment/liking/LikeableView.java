/*
 * Views a liking screen exposes: the like button and two likes text fields.
 */
package com.vallaria.activity.fragment.liking;

import android.widget.Button;
import android.widget.TextView;

public interface LikeableView {
			
	public Button getLikeButton();
	public TextView getLikesLabel();
	public TextView getLikesValue();
}
