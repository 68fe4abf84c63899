/*
 * Part of the stand-in server (see StubServer): invitations and reviews. Teachers are the
 * registered users of the teacher role. A student invites a teacher to review an essay
 * (invitation status "0" open, "1" reviewed, "2" refused, "3" taken off the teacher's list); a
 * teacher reviews an essay with a score code and a comment, or refuses it. The author is told.
 */
package com.dormera.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviewApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // invite/teachers: key (in name or school), user_id (left out), pageNow, pageSize
        server.on("invite/teachers", request -> {
            String key = request.get("key").trim();
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject user : store.table("users")) {
                if (ProfileApi.isTeacher(user) && !request.get("user_id").equals(user.optString("id"))
                        && (ProfileApi.name(user).contains(key) || user.optString("school").contains(key))) {
                    items.add(teacher(store, user));
                }
            }
            return Replies.page(items, request);
        });

        // invite/randomteac: limit; up to limit teachers in random order
        server.on("invite/randomteac", request -> {
            List<JSONObject> teachers = new ArrayList<>();
            for (JSONObject user : store.table("users")) {
                if (ProfileApi.isTeacher(user)) {
                    teachers.add(teacher(store, user));
                }
            }
            Collections.shuffle(teachers);
            int limit = Math.max(0, request.getInt("limit", 3));
            return Replies.ok().put("info", new JSONArray(teachers.subList(0, Math.min(limit, teachers.size()))));
        });

        // invite/send: comp_id, teacId, teacName
        server.on("invite/send", request -> {
            JSONObject essay = store.get("essays", request.get("comp_id"));
            JSONObject teacher = store.get("users", request.get("teacId"));
            if (essay == null) {
                return Replies.fail(404, "作文不存在");
            }
            if (!ProfileApi.isTeacher(teacher)) {
                return Replies.fail(401, "该老师不存在");
            }
            if (EssayApi.review(store, essay.getInt("id")) != null) {
                return Replies.fail(401, "该作文已被点评");
            }
            if (store.findBy("invitations", "comp_id", essay.getInt("id"), "teac_id", teacher.getInt("id"), "status", "0") != null) {
                return Replies.fail(401, "已经邀请过该老师");
            }
            store.insert("invitations", new JSONObject().put("comp_id", essay.getInt("id"))
                    .put("teac_id", teacher.getInt("id")).put("teac_name", request.get("teacName"))
                    .put("status", "0").put("time", Replies.now()));
            JSONObject author = store.get("users", essay.getInt("author_id"));
            MessageApi.notify(store, teacher.getInt("id"), "corr", "comp_apply_correct", essay,
                    ProfileApi.name(author) + "邀请您点评作文《" + essay.getString("title") + "》");
            return Replies.ok();
        });

        // corr/invitelist and corr/teacunclist (teac_id): the essays that a teacher is invited to
        // and hasn't answered
        server.on("corr/invitelist", request -> invited(store, request, request.get("teac_id")));
        server.on("corr/teacunclist", request -> invited(store, request, request.get("teac_id")));

        // corr/instunnlist: inst_id (a platform teacher), pageNow, pageSize; the essays that
        // nobody has reviewed yet, but for those that this teacher refused
        server.on("corr/instunnlist", request -> {
            String teacherId = request.get("inst_id");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject essay : store.all("essays")) {
                int id = essay.getInt("id");
                if (EssayApi.review(store, id) == null
                        && store.findBy("refusals", "comp_id", id, "teac_id", teacherId) == null) {
                    items.add(EssayApi.view(store, essay, teacherId));
                }
            }
            return Replies.page(items, request);
        });

        // corr/getunclist: teac_id, pageNow, pageSize; the essays open to any teacher: not
        // reviewed, no open invitation, not refused by this teacher, not this teacher's own
        server.on("corr/getunclist", request -> {
            String teacherId = request.get("teac_id");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject essay : store.all("essays")) {
                int id = essay.getInt("id");
                if (EssayApi.review(store, id) == null
                        && store.findBy("invitations", "comp_id", id, "status", "0") == null
                        && store.findBy("refusals", "comp_id", id, "teac_id", teacherId) == null
                        && !essay.optString("author_id").equals(teacherId)) {
                    items.add(EssayApi.view(store, essay, teacherId));
                }
            }
            return Replies.page(items, request);
        });

        // corr/remain: teac_id; hascorrect 1 when the user may review essays
        server.on("corr/remain", request -> Replies.ok()
                .put("hascorrect", ProfileApi.isTeacher(store.get("users", request.get("teac_id"))) ? 1 : 0));

        // corr/submit: teac_id, comp_id, commContent (URL-encoded), score_id (the score code
        // 010001..010008); content, mark and direct are sent as fixed words
        server.on("corr/submit", request -> {
            JSONObject teacher = store.get("users", request.get("teac_id"));
            JSONObject essay = store.get("essays", request.get("comp_id"));
            if (!ProfileApi.isTeacher(teacher)) {
                return Replies.fail(401, "只有老师可以点评");
            }
            if (essay == null) {
                return Replies.fail(404, "作文不存在");
            }
            if (EssayApi.review(store, essay.getInt("id")) != null) {
                return Replies.fail(401, "该作文已被点评");
            }
            String comment = request.decoded("commContent").trim();
            if (comment.isEmpty()) {
                return Replies.fail(401, "请输入点评内容");
            }
            store.insert("reviews", new JSONObject().put("comp_id", essay.getInt("id"))
                    .put("teac_id", teacher.getInt("id")).put("score", request.get("score_id"))
                    .put("comment", comment).put("time", Replies.now()).put("hidden", false));
            for (JSONObject invitation : store.where("invitations", "comp_id", essay.getInt("id"))) {
                if (invitation.getString("status").equals("0")) {
                    invitation.put("status", "1");
                }
            }
            MessageApi.notify(store, essay.getInt("author_id"), "corr", "comp_corrected", essay,
                    "您的作文《" + essay.getString("title") + "》已被" + ProfileApi.name(teacher) + "老师批改");
            return Replies.ok();
        });

        // corr/refusecorrect: comp_id, teac_id
        server.on("corr/refusecorrect", request -> {
            JSONObject teacher = store.get("users", request.get("teac_id"));
            JSONObject essay = store.get("essays", request.get("comp_id"));
            if (!ProfileApi.isTeacher(teacher)) {
                return Replies.fail(401, "只有老师可以退回作文");
            }
            if (essay == null) {
                return Replies.fail(404, "作文不存在");
            }
            if (store.findBy("refusals", "comp_id", essay.getInt("id"), "teac_id", teacher.getInt("id")) != null) {
                return Replies.fail(401, "已经退回过该作文");
            }
            store.insert("refusals", new JSONObject().put("comp_id", essay.getInt("id"))
                    .put("teac_id", teacher.getInt("id")).put("time", Replies.now()));
            JSONObject invitation = store.findBy("invitations", "comp_id", essay.getInt("id"), "teac_id", teacher.getInt("id"), "status", "0");
            if (invitation != null) {
                invitation.put("status", "2");
            }
            MessageApi.notify(store, essay.getInt("author_id"), "corr", "comp_refuse_correct", essay,
                    ProfileApi.name(teacher) + "老师拒绝点评您的作文《" + essay.getString("title") + "》");
            return Replies.ok();
        });

        // corr/teaccedlist: teac_id, pageNow, pageSize; the essays that the teacher reviewed
        server.on("corr/teaccedlist", request -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject review : store.where("reviews", "teac_id", request.get("teac_id"))) {
                JSONObject essay = store.get("essays", review.getInt("comp_id"));
                if (essay != null && !review.getBoolean("hidden")) {
                    items.add(EssayApi.view(store, essay, request.get("teac_id")));
                }
            }
            return Replies.page(items, request);
        });

        // corr/del: teac_id, comp_id as "[5,9]"; takes the essays off the teacher's lists
        server.on("corr/del", request -> {
            List<Integer> ids = request.ids("comp_id");
            if (ids.isEmpty()) {
                return Replies.fail(401, "请选择要删除的作文");
            }
            for (int id : ids) {
                JSONObject invitation = store.findBy("invitations", "comp_id", id, "teac_id", request.get("teac_id"), "status", "0");
                if (invitation != null) {
                    invitation.put("status", "3");
                }
                JSONObject review = store.findBy("reviews", "comp_id", id, "teac_id", request.get("teac_id"));
                if (review != null) {
                    review.put("hidden", true);
                }
            }
            return Replies.ok();
        });
    }

    private static JSONObject invited(Store store, StubServer.Request request, String teacherId) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject invitation : store.where("invitations", "teac_id", teacherId)) {
            JSONObject essay = store.get("essays", invitation.getInt("comp_id"));
            if (essay != null && invitation.getString("status").equals("0")) {
                items.add(EssayApi.view(store, essay, teacherId));
            }
        }
        return Replies.page(items, request);
    }

    /** A teacher as the invitation lists answer it; count_comm is the number of essays reviewed. */
    private static JSONObject teacher(Store store, JSONObject user) throws Exception {
        return new JSONObject()
                .put("id", String.valueOf(user.getInt("id")))
                .put("name", ProfileApi.name(user))
                .put("school", user.optString("school"))
                .put("process_url", ProfileApi.avatar(user))
                .put("count_comm", String.valueOf(store.where("reviews", "teac_id", user.getInt("id")).size()));
    }
}
