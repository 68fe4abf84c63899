/*
 * Part of the stand-in server (see StubServer): messages ("todo"). They come of the other
 * endpoints' work, in two groups: "corr" (an essay reviewed, refused, an invitation received, an
 * essay deleted while invited) and "comm" (an essay commented). Status "0" unread, "1" read.
 */
package com.dormera.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // todo/count: user_id; the unread messages of each group
        server.on("todo/count", request -> {
            int corr = 0;
            int comm = 0;
            for (JSONObject todo : store.where("todos", "user_id", request.get("user_id"))) {
                if (todo.getString("status").equals("0")) {
                    if (todo.getString("group_type").equals("corr")) {
                        corr++;
                    } else {
                        comm++;
                    }
                }
            }
            return Replies.ok().put("corr", corr).put("comm", comm);
        });

        // todo/list: user_id, group_type (corr or comm), pageNow, pageSize
        server.on("todo/list", request -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject todo : store.where("todos", "user_id", request.get("user_id"))) {
                if (todo.getString("group_type").equals(request.get("group_type"))) {
                    items.add(new JSONObject()
                            .put("todo_id", todo.getInt("id"))
                            .put("type", todo.getString("type"))
                            .put("comp_id", todo.getInt("comp_id"))
                            .put("format", todo.getInt("format"))
                            .put("status", todo.getString("status"))
                            .put("content", todo.getString("content"))
                            .put("create_time", todo.getString("create_time"))
                            .put("deal_timme", todo.getString("deal_time")));
                }
            }
            return Replies.page(items, request);
        });

        // todo/sign: todo_id (one id or "[5,12]"), type (sign marks read, del deletes)
        server.on("todo/sign", request -> {
            List<Integer> ids = request.ids("todo_id");
            if (ids.isEmpty()) {
                return Replies.fail(401, "请选择消息");
            }
            if (!request.get("type").equals("sign") && !request.get("type").equals("del")) {
                return Replies.fail(401, "操作类型错误");
            }
            for (int id : ids) {
                if (request.get("type").equals("del")) {
                    store.delete("todos", "id", id);
                } else {
                    JSONObject todo = store.get("todos", id);
                    if (todo != null && todo.getString("status").equals("0")) {
                        todo.put("status", "1").put("deal_time", Replies.now());
                    }
                }
            }
            return Replies.ok();
        });
    }

    /** Leaves a message about an essay for a user. */
    static void notify(Store store, int userId, String group, String type, JSONObject essay, String content) throws Exception {
        store.insert("todos", new JSONObject().put("user_id", userId).put("group_type", group).put("type", type)
                .put("comp_id", essay.getInt("id")).put("format", essay.getInt("format")).put("content", content)
                .put("status", "0").put("create_time", Replies.now()).put("deal_time", ""));
    }
}
