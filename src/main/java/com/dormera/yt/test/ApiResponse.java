/*
 * Reads the code, msg and api fields of an answer once, at construction, into values that only
 * have getters.
 */
package com.dormera.yt.test;

import org.json.JSONObject;

/**
 * The common fields of a server answer: code, msg and the api that answered.
 */
public class ApiResponse {
    private int code;
    private String msg;
    private String api;

    public ApiResponse(JSONObject response) {
        // optInt gives 0 and optString gives "" when a key is missing, so a malformed answer
        // yields code 0 instead of an exception.
        code = response.optInt("code");
        msg = response.optString("msg");
        api = response.optString("api");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getApi() {
        return api;
    }
}
