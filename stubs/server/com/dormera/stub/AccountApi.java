/*
 * Part of the stand-in server (see StubServer): accounts. Users register with a phone number as
 * account and the MD5 of their password as the app sends it, under a user type: "001010" teacher,
 * "001011" student; the type "001009" registers a platform teacher (user type "001010" with
 * reg_Tpye "001009"). Also the list of schools and the latest version, which ship under data/.
 */
package com.dormera.stub;

import cn.smssdk.SMSSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class AccountApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // user/register: type, account, password
        server.on("user/register", request -> {
            String account = request.get("account").trim();
            String type = request.get("type");
            if (account.isEmpty() || request.get("password").isEmpty()) {
                return Replies.fail(401, "请输入账号和密码");
            }
            if (!type.equals("001009") && !type.equals("001010") && !type.equals("001011")) {
                return Replies.fail(401, "用户类型错误");
            }
            if (store.find("users", "account", account) != null) {
                return Replies.fail(401, "该手机号已注册");
            }
            JSONObject user = new JSONObject()
                    .put("account", account)
                    .put("phone", account)
                    .put("password", request.get("password"))
                    .put("user_type", type.equals("001011") ? "001011" : "001010")
                    .put("reg_Tpye", type)
                    .put("real_name", "").put("sex", "").put("school", "").put("grade", "")
                    .put("email", "").put("remark", "").put("avatar", "")
                    .put("time", Replies.now());
            store.insert("users", user);
            return session(user);
        });

        // user/login: account, password
        server.on("user/login", request -> {
            JSONObject user = store.find("users", "account", request.get("account").trim());
            if (user == null || !user.getString("password").equalsIgnoreCase(request.get("password"))) {
                return Replies.fail(401, "账号或密码错误");
            }
            return session(user);
        });

        // user/findpwd: account, pass, zone and code: the SMS code, checked with the SMS service
        server.on("user/findpwd", request -> {
            JSONObject user = store.find("users", "account", request.get("account").trim());
            if (user == null) {
                return Replies.fail(401, "该账号不存在");
            }
            if (!SMSSDK.verify(request.get("zone"), request.get("account").trim(), request.get("code"))) {
                return Replies.fail(401, "验证码错误");
            }
            if (request.get("pass").isEmpty()) {
                return Replies.fail(401, "请输入新密码");
            }
            user.put("password", request.get("pass"));
            return Replies.ok();
        });

        // user/resetpwd: user_id, old_pass, new_pass
        server.on("user/resetpwd", request -> {
            JSONObject user = store.get("users", request.get("user_id"));
            if (user == null) {
                return Replies.fail(401, "用户不存在");
            }
            if (!user.getString("password").equalsIgnoreCase(request.get("old_pass"))) {
                return Replies.fail(401, "原密码错误");
            }
            if (request.get("new_pass").isEmpty()) {
                return Replies.fail(401, "请输入新密码");
            }
            user.put("password", request.get("new_pass"));
            return Replies.ok();
        });

        // user/schools: key; info = [{school_name}] of the schools whose names hold the key
        server.on("user/schools", request -> {
            JSONArray schools = new JSONObject(StubServer.data("schools.json")).getJSONArray("schools");
            JSONArray info = new JSONArray();
            for (int i = 0; i < schools.length(); i++) {
                if (schools.getString(i).contains(request.get("key").trim())) {
                    info.put(new JSONObject().put("school_name", schools.getString(i)));
                }
            }
            return Replies.ok().put("info", info);
        });

        // version/last: version and download_url of the latest version, a file shipped in data/
        final JSONObject version;
        try {
            version = new JSONObject(StubServer.data("version.json"));
        } catch (Exception e) {
            throw new IllegalStateException("data/version.json", e);
        }
        server.page(version.optString("path"), version.optString("file"));
        server.on("version/last", request -> Replies.ok()
                .put("version", version.getString("version"))
                .put("download_url", server.baseUrl() + version.getString("path")));
    }

    /** The answer of a login or registration: the user's ids, type and a new session id. */
    private static JSONObject session(JSONObject user) throws Exception {
        user.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
        return Replies.ok()
                .put("user_Id", String.valueOf(user.getInt("id")))
                .put("account", user.getString("account"))
                .put("phone", user.getString("phone"))
                .put("sessionId", user.getString("sessionId"))
                .put("user_type", user.getString("user_type"))
                .put("reg_Tpye", user.getString("reg_Tpye"));
    }
}
