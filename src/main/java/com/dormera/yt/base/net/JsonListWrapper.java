/*
 * Index access over a JSONArray; getObject wraps optJSONObject's result, so an entry that is
 * missing or not an object reads as an empty object with defaults.
 */
package com.dormera.yt.base.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array of objects.
 */
public class JsonListWrapper {
    private JSONArray array;

    public JsonListWrapper(JSONArray array) {
        this.array = array;
    }

    public int size() {
        return array.length();
    }

    public JSONObject getJsonObject(int index) {
        return array.optJSONObject(index);
    }

    public JsonObjectWrapper getObject(int index) {
        return new JsonObjectWrapper(array.optJSONObject(index));
    }
}
