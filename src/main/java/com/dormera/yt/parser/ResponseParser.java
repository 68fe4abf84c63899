/*
 * Extracts the list of school names from a school-list answer, checking the common answer code
 * before reading the info array.
 */
package com.dormera.yt.parser;

import android.content.Context;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads server answers into the plain values that the screens show.
 */
public class ResponseParser {

    /**
     * Reads the school names of a schoolListUrl answer, {"code":200,"info":[{"school_name":...}]},
     * in the order given. An answer with another code gives an empty list.
     */
    public static List<String> parseSchoolNames(Context context, JSONObject response) {
        List<String> names = new ArrayList<String>();
        // A missing or non-numeric code reads as 0 and so also gives the empty list.
        if (new ApiResponse(response).getCode() == 200) {
            JsonListWrapper schools = new JsonObjectWrapper(response).getArray("info");
            for (int i = 0; i < schools.size(); i++) {
                // Each entry's school_name is added as read, so duplicate names pass through
                // unchanged.
                names.add(schools.getObject(i).getString("school_name"));
            }
        }
        return names;
    }
}
