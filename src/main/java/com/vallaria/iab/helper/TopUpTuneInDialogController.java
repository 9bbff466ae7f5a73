/*
 * Decides whether to show a top-up dialog after a tune-in request. The intent's actionmask query
 * parameter must allow top-up, and the response's ReturnCode must be -8.
 */
package com.vallaria.iab.helper;

import android.content.Intent;
import android.net.Uri;

import com.vallaria.actions.ActionMask;

import org.codehaus.jackson.JsonNode;

public class TopUpTuneInDialogController {
    private static final String RESPONSE = "Response";
    private static final String RETURN_CODE = "ReturnCode";
    private static final int SUCCESS = 0;
    private static final int ERROR_NO_CREDITS = -8;

    private final JsonNode node;
    private final boolean isTopUpAllowed;

    public TopUpTuneInDialogController(JsonNode node, Intent intent) {
        this.node = node;
        final Uri data = intent.getData();

        // Stays empty when the intent carries no data URI; a URI without the parameter yields null
        // instead.
        String actionMask = "";
        if (data != null) {
            @SuppressWarnings("SpellCheckingInspection")
            String queryParameter = data.getQueryParameter("actionmask");
            actionMask = queryParameter;
        }
        final ActionMask am = new ActionMask(actionMask);
        isTopUpAllowed = am.allowTopup();
    }

    public boolean shouldShowTopUpDialog() {
        return isTopUpAllowed && getResultCode() == ERROR_NO_CREDITS;
    }

    private int getResultCode() {
        JsonNode resp = node.get(RESPONSE);
        // A Response that is not an object, or that has no ReturnCode, counts as 0, so no dialog
        // is shown; for example, a Response of {"ReturnCode": -8} gives -8.
        return resp.isObject() && resp.has(RETURN_CODE) ? resp.get(RETURN_CODE).asInt() : SUCCESS;
    }
}
