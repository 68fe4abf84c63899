/*
 * Part of the stand-in server (see StubServer): the shapes shared by its answers. Success answers
 * carry code 200; failures another code with a Chinese msg; lists sit in "info", one page of them.
 */
package com.dormera.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Replies {

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 200).put("msg", "成功");
    }

    public static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /**
     * One page of the items under "info", with the number of all of them under "count": pageNow
     * counts from 1, pageSize is 10 when not given.
     */
    public static JSONObject page(List<JSONObject> items, StubServer.Request request) throws Exception {
        int pageSize = Math.max(1, request.getInt("pageSize", 10));
        int pageNow = Math.max(1, request.getInt("pageNow", 1));
        JSONArray info = new JSONArray();
        for (int i = (pageNow - 1) * pageSize; i < Math.min(items.size(), pageNow * pageSize); i++) {
            info.put(items.get(i));
        }
        return ok().put("info", info).put("count", items.size());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
