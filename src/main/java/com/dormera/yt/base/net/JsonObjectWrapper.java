/*
 * Wraps one JSONObject and answers every read through org.json's opt methods with an explicit
 * default, so callers never need a try block.
 */
package com.dormera.yt.base.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a server answer without checked exceptions: a missing field gives "", 0, false or an
 * empty list.
 */
public class JsonObjectWrapper {
    private JSONObject json;

    public JsonObjectWrapper(JSONObject json) {
        // A null object becomes an empty one, so every getter then returns its default instead of
        // throwing.
        this.json = json == null ? new JSONObject() : json;
    }

    public String getString(String key) {
        return json.optString(key, "");
    }

    public int getInt(String key) {
        return json.optInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key, false);
    }

    public JsonListWrapper getArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return new JsonListWrapper(array == null ? new JSONArray() : array);
    }
}
