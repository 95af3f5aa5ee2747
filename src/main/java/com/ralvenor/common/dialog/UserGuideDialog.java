/*
 * Builds a dialog from the config JSON text: its title and content fields fill the title and
 * message, and the two buttons hand the user's choice to the onConsentListener.
 */
package com.ralvenor.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the guide's title and content from the server's config, with agree and disagree.
 */
public class UserGuideDialog extends AlertDialog {

    public interface onConsentListener {
        void gotoGameView();

        void exitGame();
    }

    public UserGuideDialog(Activity activity, String config, onConsentListener listener) {
        super(activity);
        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (JSONException e) {
            // Unparsable config falls back to an empty object, so optString gives "" and the
            // dialog shows empty text instead of throwing.
            json = new JSONObject();
        }
        setTitle(json.optString("title"));
        setMessage(json.optString("content"));
        // Back presses and outside touches can't dismiss it, so the user must pick one of the two
        // buttons.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", (dialog, which) -> listener.gotoGameView());
        setButton(BUTTON_NEGATIVE, "不同意", (dialog, which) -> listener.exitGame());
    }
}
