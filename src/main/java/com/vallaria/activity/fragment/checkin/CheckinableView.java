/*
 * Lets check-in code reach the hosting view's check-in button.
 */
package com.vallaria.activity.fragment.checkin;

import android.widget.Button;

public interface CheckinableView {
    Button getCheckinButton();
}
