/*
 * Applies a check-in response to the screen: it reads the Success flag, passes it to the venue
 * header helper along with the view, and then hands the whole JSON to the pop-up controller.
 */
package com.vallaria.activity.fragment.checkin;

import android.content.Context;

import com.vallaria.activity.fragment.popup.PopUpController;
import com.vallaria.helpers.VenueHeaderHelper;

import org.codehaus.jackson.JsonNode;

public class DefaultCheckinResponseHandler implements CheckinResponseHandler {
    private static final String SUCCESS = "Success";
    protected final Context context;
    protected final CheckinableView view;

    private final PopUpController popUpController;
    private VenueHeaderHelper venueHeaderHelper;

    public DefaultCheckinResponseHandler(Context context, CheckinableView view, VenueHeaderHelper venueHeaderHelper, PopUpController popUpController) {
        // Keeps the application context, so the handler holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.view = view;
        this.popUpController = popUpController;
        this.venueHeaderHelper = venueHeaderHelper;
    }

    @Override
    public void checkinStatusChanged(JsonNode json) {
        // findValue searches the whole tree for the first "Success" field; for example,
        // {"Data":{"Success":true}} yields true.
        boolean success = json.findValue(SUCCESS).asBoolean();
        venueHeaderHelper.onCheckin(success, view);
        popUpController.popUp(json);
    }
}
