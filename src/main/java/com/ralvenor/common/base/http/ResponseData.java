package com.ralvenor.common.base.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform server's envelope: code (0 is success), msg and data.
 */
public class ResponseData {

    private final int code;
    private final String msg;
    private final String data;

    public ResponseData(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        code = json.optInt("code", -1);
        msg = json.optString("msg");
        Object value = json.opt("data");
        data = value == null ? "" : value.toString();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * data's JSON text, "" when there is none.
     */
    public String getData() {
        return data;
    }
}
