/*
 * Part of the stand-in server (see StubServer): the essay library and its comments. Teachers
 * recommend essays to the library, which lists them newest recommendation first; everyone
 * comments on an essay or replies to a comment (one level: replies hang on their comment, oldest
 * first, and name whom they say to); one deletes one's own comments. The essay's author is told
 * of each comment.
 */
package com.dormera.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LibraryApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // comp/recommalt: user_id (may be empty), key (in title or text), pageNow, pageSize
        server.on("comp/recommalt", request -> {
            String key = request.get("key").trim();
            Set<Integer> ids = new LinkedHashSet<>();
            for (JSONObject recomm : store.all("recomms")) {
                ids.add(recomm.getInt("comp_id"));
            }
            List<JSONObject> items = new ArrayList<>();
            for (int id : ids) {
                JSONObject view = EssayApi.view(store, store.get("essays", id), request.get("user_id"));
                if (view.getString("comp_title").contains(key) || view.getString("comp_content").contains(key)) {
                    items.add(view);
                }
            }
            return Replies.page(items, request);
        });

        // recomm/addrecomm: comp_id, user_id (a teacher)
        server.on("recomm/addrecomm", request -> {
            JSONObject essay = store.get("essays", request.get("comp_id"));
            if (!ProfileApi.isTeacher(store.get("users", request.get("user_id")))) {
                return Replies.fail(401, "只有老师可以推荐作文");
            }
            if (essay == null) {
                return Replies.fail(404, "作文不存在");
            }
            if (store.findBy("recomms", "comp_id", request.get("comp_id"), "user_id", request.get("user_id")) != null) {
                return Replies.fail(401, "您已推荐过该作文");
            }
            store.insert("recomms", new JSONObject().put("comp_id", essay.getInt("id"))
                    .put("user_id", request.getInt("user_id", 0)).put("time", Replies.now()));
            return Replies.ok();
        });

        // recomm/list: user_id, pageNow, pageSize; the essays that the user recommended
        server.on("recomm/list", request -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject recomm : store.where("recomms", "user_id", request.get("user_id"))) {
                items.add(EssayApi.view(store, store.get("essays", recomm.getInt("comp_id")), request.get("user_id")));
            }
            return Replies.page(items, request);
        });

        // recomm/del: comp_id as "[5,9]", user_id
        server.on("recomm/del", request -> {
            List<Integer> ids = request.ids("comp_id");
            if (ids.isEmpty()) {
                return Replies.fail(401, "请选择要删除的作文");
            }
            for (int id : ids) {
                store.delete("recomms", "comp_id", id, "user_id", request.get("user_id"));
            }
            return Replies.ok();
        });

        // comm/list: comp_id, sourceType; the comments, newest first, each with its replies
        server.on("comm/list", request -> {
            JSONArray info = new JSONArray();
            for (JSONObject comment : store.where("comments", "comp_id", request.get("comp_id"))) {
                if (comment.getInt("parent") == 0) {
                    JSONArray replies = new JSONArray();
                    for (JSONObject reply : store.table("comments")) {
                        if (reply.getInt("parent") == comment.getInt("id")) {
                            replies.put(comment(store, reply)
                                    .put("rname", ProfileApi.name(store.get("users", reply.getInt("say_to"))))
                                    .put("reply_obj_id", String.valueOf(comment.getInt("id")))
                                    .put("say_to", reply.getInt("say_to")));
                        }
                    }
                    info.put(comment(store, comment).put("reply", replies));
                }
            }
            return Replies.ok().put("info", info);
        });

        // comm/add: comp_id, sourceType, content, type (0 comment, 1 reply), user_id; a reply also
        // comm_id (the comment it hangs on) and say_to (the user it answers)
        server.on("comm/add", request -> {
            JSONObject user = store.get("users", request.get("user_id"));
            JSONObject essay = store.get("essays", request.get("comp_id"));
            if (user == null) {
                return Replies.fail(401, "请先登录");
            }
            if (essay == null) {
                return Replies.fail(404, "作文不存在");
            }
            if (request.get("content").trim().isEmpty()) {
                return Replies.fail(401, "请输入评论内容");
            }
            int parent = 0;
            if (request.get("type").equals("1")) {
                JSONObject comment = store.get("comments", request.get("comm_id"));
                if (comment == null || comment.getInt("comp_id") != essay.getInt("id")) {
                    return Replies.fail(404, "评论不存在");
                }
                parent = comment.getInt("parent") == 0 ? comment.getInt("id") : comment.getInt("parent");
            }
            store.insert("comments", new JSONObject().put("comp_id", essay.getInt("id"))
                    .put("creator_id", user.getInt("id")).put("content", request.get("content").trim())
                    .put("parent", parent).put("say_to", parent == 0 ? 0 : request.getInt("say_to", 0))
                    .put("time", Replies.now()));
            if (essay.getInt("author_id") != user.getInt("id")) {
                MessageApi.notify(store, essay.getInt("author_id"), "comm", "comp_commented", essay,
                        ProfileApi.name(user) + "评论了您的作文《" + essay.getString("title") + "》：" + request.get("content").trim());
            }
            return Replies.ok();
        });

        // comm/del: comm_id, type (0 comment with its replies, 1 reply); user_id, when sent, must
        // be the comment's author
        server.on("comm/del", request -> {
            JSONObject comment = store.get("comments", request.get("comm_id"));
            if (comment == null) {
                return Replies.fail(404, "评论不存在");
            }
            if (!request.get("user_id").isEmpty() && !request.get("user_id").equals(comment.optString("creator_id"))) {
                return Replies.fail(401, "只能删除自己的评论");
            }
            store.delete("comments", "parent", comment.getInt("id"));
            store.delete("comments", "id", comment.getInt("id"));
            return Replies.ok();
        });
    }

    /** The fields that a comment and a reply share. */
    private static JSONObject comment(Store store, JSONObject comment) throws Exception {
        JSONObject user = store.get("users", comment.getInt("creator_id"));
        return new JSONObject()
                .put("id", comment.getInt("id"))
                .put("creator_id", comment.getInt("creator_id"))
                .put("name", ProfileApi.name(user))
                .put("user_type", user == null ? "" : user.getString("user_type"))
                .put("register_type", user == null ? "" : user.getString("reg_Tpye"))
                .put("process_url", ProfileApi.avatar(user))
                .put("content", comment.getString("content"))
                .put("create_time", comment.getString("time"));
    }
}
