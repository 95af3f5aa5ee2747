/*
 * Sends the user guide request: the params map given at construction becomes the JSON body of a
 * POST to the server's user_guide path, and the callback gets the parsed envelope on the main
 * thread.
 */
package com.ralvenor.common.base.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.callback.TzCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user guide request: app_id and channel_id give data {"config": {...}}.
 */
public class UserGuideConfigModel {

    private final HashMap<String, String> params;
    private final TzCallback<ResponseData> callback;

    public UserGuideConfigModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        this.params = params;
        this.callback = callback;
    }

    public void executeTask() {
        TZHttpManager.getInstance().post("user_guide", new JSONObject(params), callback);
    }
}
