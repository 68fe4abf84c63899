/*
 * Part of the stand-in server (see StubServer): profiles. A user's name, sex, school, grade (or
 * class), email, introduction (remark) and avatar file are set through user/infoset and
 * user/update and read through user/info.
 */
package com.dormera.stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // user/info: user_id
        server.on("user/info", request -> {
            JSONObject user = store.get("users", request.get("user_id"));
            if (user == null) {
                return Replies.fail(404, "用户不存在");
            }
            return Replies.ok().put("info", info(user));
        });

        // user/infoset and user/update: user_id and any of real_name, sex, school, grade, remark
        // (URL-encoded by the app), userEmail; the avatar as the file "Files"
        StubServer.Endpoint update = request -> {
            JSONObject user = store.get("users", request.get("user_id"));
            if (user == null) {
                return Replies.fail(401, "用户不存在");
            }
            for (String field : new String[]{"real_name", "sex", "school", "grade", "remark"}) {
                if (request.params.containsKey(field)) {
                    user.put(field, request.decoded(field).trim());
                }
            }
            if (request.params.containsKey("userEmail")) {
                user.put("email", request.get("userEmail").trim());
            }
            if (request.files.containsKey("Files")) {
                user.put("avatar", request.files.get("Files"));
            }
            return Replies.ok();
        };
        server.on("user/infoset", update);
        server.on("user/update", update);
    }

    /** The profile as user/info answers it. */
    static JSONObject info(JSONObject user) throws Exception {
        return new JSONObject()
                .put("userId", String.valueOf(user.getInt("id")))
                .put("userType", user.getString("user_type"))
                .put("showName", name(user))
                .put("imgPath", user.getString("avatar"))
                .put("sex", user.getString("sex"))
                .put("school", user.getString("school"))
                .put("grade", user.getString("grade"))
                .put("externInfo", new JSONArray())
                .put("userEmail", user.getString("email"))
                .put("province", "")
                .put("city", "")
                .put("region", "")
                .put("remark", user.getString("remark"))
                .put("registType", user.getString("reg_Tpye"));
    }

    /** The name shown for a user: the real name, or the account while none is set. */
    static String name(JSONObject user) {
        if (user == null) {
            return "";
        }
        String name = user.optString("real_name");
        return name.isEmpty() ? user.optString("account") : name;
    }

    /** The address of a user's avatar, "" when none is set. */
    static String avatar(JSONObject user) {
        return user == null ? "" : user.optString("avatar");
    }

    static boolean isTeacher(JSONObject user) {
        return user != null && !user.optString("user_type").equals("001011");
    }
}
