/*
 * Part of the stand-in server (see StubServer): essays. A student posts an essay as text
 * (format 1) or as pictures (format 2: the files "0", "1", ... stored and served back in that
 * order), with a title and a grade code; the essay's view carries its author, its review, its
 * likes and comments. Also the editor page that the app loads and the page that a shared link shows.
 */
package com.dormera.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EssayApi {
    /**
     * Grade code to display name, read from data/grades.json on the first gradeName call and then
     * reused for the rest of the process.
     */
    private static JSONObject gradeNames;

    public static void register(StubServer server) {
        final Store store = server.store;

        // comp/subtext: user_id, grade, title, text (both URL-encoded by the app); answers comp_id
        server.on("comp/subtext", request -> {
            JSONObject author = store.get("users", request.get("user_id"));
            // The text is checked only when check found nothing, so the first problem wins: a
            // request with no logged-in user and no text is answered "请先登录".
            String problem = check(author, request);
            if (problem == null && request.decoded("text").trim().isEmpty()) {
                problem = "请输入作文内容";
            }
            if (problem != null) {
                return Replies.fail(401, problem);
            }
            // insert hands back the stored record, whose id is the one given to the app.
            JSONObject essay = store.insert("essays", essay(request)
                    .put("format", 1).put("content", request.decoded("text")).put("pics", new JSONArray()));
            return Replies.ok().put("comp_id", String.valueOf(essay.getInt("id")));
        });

        // comp/subpic: user_id, grade, title (URL-encoded); the pictures as the files "0", "1", ...
        server.on("comp/subpic", request -> {
            JSONObject author = store.get("users", request.get("user_id"));
            String problem = check(author, request);
            if (problem == null && request.files.isEmpty()) {
                problem = "请选择作文图片";
            }
            if (problem != null) {
                return Replies.fail(401, problem);
            }
            // A TreeMap keyed by the parsed number keeps the pictures in numeric order, so the
            // files "10", "2" and "0" are stored as 0, 2, 10, where string order would put "10"
            // before "2".
            Map<Integer, String> ordered = new TreeMap<>();
            for (Map.Entry<String, String> file : request.files.entrySet()) {
                try {
                    ordered.put(Integer.parseInt(file.getKey()), file.getValue());
                } catch (NumberFormatException e) {
                    return Replies.fail(401, "图片参数错误");
                }
            }
            JSONArray pics = new JSONArray();
            // Each picture keeps its number as order and the file's stored value as comp_pic.
            for (Map.Entry<Integer, String> pic : ordered.entrySet()) {
                pics.put(new JSONObject().put("order", pic.getKey()).put("comp_pic", pic.getValue()));
            }
            JSONObject essay = store.insert("essays", essay(request).put("format", 2).put("content", "").put("pics", pics));
            return Replies.ok().put("comp_id", String.valueOf(essay.getInt("id")));
        });

        server.page("comp/editor.html", "editor.html");

        // comp/get: comp_id, user_id (whose like isLike tells), type, format
        server.on("comp/get", request -> {
            JSONObject essay = store.get("essays", request.get("comp_id"));
            // The detail carries the requester's like state, because user_id is passed to view as
            // the viewer.
            if (essay == null) {
                return Replies.fail(404, "作文不存在");
            }
            return Replies.ok().put("info", view(store, essay, request.get("user_id")));
        });

        // comp/view: comp_id; the page that a shared link opens
        server.page("comp/view", request -> {
            JSONObject essay = store.get("essays", request.get("comp_id"));
            if (essay == null) {
                return "<html><body><p>作文不存在</p></body></html>";
            }
            // An empty viewer id is passed, since a shared page has no logged-in viewer.
            JSONObject view = view(store, essay, "");
            // The stored text goes into the page as it is, followed by one image tag per picture
            // in stored order. Only the title, author, grade and review text pass through escape.
            StringBuilder body = new StringBuilder(essay.getString("content"));
            JSONArray pics = essay.getJSONArray("pics");
            for (int i = 0; i < pics.length(); i++) {
                body.append("<p><img style=\"max-width:100%\" src=\"").append(pics.getJSONObject(i).getString("comp_pic")).append("\"/></p>");
            }
            String review = "";
            // The review block appears only for a reviewed essay; otherwise the {{review}}
            // placeholder becomes empty.
            if (view.getString("isCorr").equals("1")) {
                review = "<h3>" + escape(view.getString("teac_name")) + " 老师点评</h3><p>" + escape(view.getString("corr_comm")) + "</p>";
            }
            return StubServer.data("view.html")
                    .replace("{{title}}", escape(view.getString("comp_title")))
                    .replace("{{author}}", escape(view.getString("author_name")))
                    .replace("{{grade}}", escape(view.getString("author_grade")))
                    .replace("{{time}}", view.getString("comp_time"))
                    .replace("{{body}}", body.toString())
                    .replace("{{review}}", review);
        });

        // comp/del: comp_id as "[5,9]"; a student's own essays go with all that hangs on them
        server.on("comp/del", request -> {
            // ids parses the "[5,9]" form; an empty or missing list is refused before any
            // deletion.
            List<Integer> ids = request.ids("comp_id");
            if (ids.isEmpty()) {
                return Replies.fail(401, "请选择要删除的作文");
            }
            // Ids without an essay are skipped by delete, so the reply is still ok.
            for (int id : ids) {
                delete(store, id);
            }
            return Replies.ok();
        });

        // comp/like and comp/unlike: comp_id, user_id; one like per user and essay
        server.on("comp/like", request -> {
            String problem = likeCheck(store, request);
            if (problem != null) {
                return Replies.fail(401, problem);
            }
            // At most one like per user and essay is allowed, so a second like is refused.
            if (store.findBy("likes", "comp_id", request.get("comp_id"), "user_id", request.get("user_id")) != null) {
                return Replies.fail(401, "您已经赞过了");
            }
            // Ids are stored as numbers, with 0 when the value does not parse.
            store.insert("likes", new JSONObject().put("comp_id", request.getInt("comp_id", 0))
                    .put("user_id", request.getInt("user_id", 0)).put("time", Replies.now()));
            return Replies.ok();
        });
        server.on("comp/unlike", request -> {
            String problem = likeCheck(store, request);
            if (problem != null) {
                return Replies.fail(401, problem);
            }
            // delete reports how many records it removed; 0 means this user had no like to take
            // back.
            if (store.delete("likes", "comp_id", request.get("comp_id"), "user_id", request.get("user_id")) == 0) {
                return Replies.fail(401, "您还没有赞过");
            }
            return Replies.ok();
        });

        // comp/stucedlist and comp/stunnlist: stu_id, pageNow, pageSize; a student's reviewed or
        // not yet reviewed essays
        server.on("comp/stucedlist", request -> studentList(store, request, true));
        server.on("comp/stunnlist", request -> studentList(store, request, false));
    }

    /**
     * Walks the student's essays in store order and keeps those whose review state matches: with
     * reviewed true, only essays that have a record in reviews. Replies.page then cuts the result
     * by pageNow and pageSize.
     */
    private static JSONObject studentList(Store store, StubServer.Request request, boolean reviewed) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject essay : store.where("essays", "author_id", request.get("stu_id"))) {
            // An essay counts as reviewed exactly when review finds a record for it.
            if ((review(store, essay.getInt("id")) != null) == reviewed) {
                items.add(view(store, essay, request.get("stu_id")));
            }
        }
        return Replies.page(items, request);
    }

    /** Why an essay can't be taken, or null. */
    private static String check(JSONObject author, StubServer.Request request) {
        // Checks in order: author, grade, then title, so only the first failure is reported.
        if (author == null) {
            return "请先登录";
        }
        if (request.get("grade").trim().isEmpty()) {
            return "请选择年级";
        }
        // The title arrives URL-encoded, so it is decoded before it is tested for blanks.
        if (request.decoded("title").trim().isEmpty()) {
            return "请输入作文标题";
        }
        return null;
    }

    private static JSONObject essay(StubServer.Request request) throws Exception {
        // author_id falls back to 0 when user_id is not a number.
        return new JSONObject()
                .put("author_id", request.getInt("user_id", 0))
                .put("title", request.decoded("title").trim())
                .put("grade", request.get("grade").trim())
                .put("time", Replies.now());
    }

    private static String likeCheck(Store store, StubServer.Request request) {
        // The user is checked before the essay, so a request with neither is answered "请先登录".
        if (store.get("users", request.get("user_id")) == null) {
            return "请先登录";
        }
        if (store.get("essays", request.get("comp_id")) == null) {
            return "作文不存在";
        }
        return null;
    }

    /** The review of an essay, or null. */
    static JSONObject review(Store store, int compId) {
        return store.find("reviews", "comp_id", compId);
    }

    /**
     * An essay as every list and the detail answer it, seen by the given user (isLike): author,
     * title, grade name, time, content or pictures, its review, pending invitation, likes and
     * comments.
     */
    static JSONObject view(Store store, JSONObject essay, String viewerId) throws Exception {
        int id = essay.getInt("id");
        JSONObject author = store.get("users", essay.getInt("author_id"));
        JSONObject review = review(store, id);
        // Without a review there is no teacher, and the teacher fields are built from null.
        JSONObject teacher = review == null ? null : store.get("users", review.getInt("teac_id"));
        // Only an invitation still in status "0" counts, so inCorr is 1 while a teacher has been
        // invited and has not yet answered.
        boolean invited = store.findBy("invitations", "comp_id", id, "status", "0") != null;
        return new JSONObject()
                .put("comp_id", id)
                .put("author_id", essay.getInt("author_id"))
                .put("user_pic", ProfileApi.avatar(author))
                .put("author_name", ProfileApi.name(author))
                .put("author_grade", gradeName(essay.getString("grade")))
                .put("comp_title", essay.getString("title"))
                .put("comp_time", essay.getString("time"))
                .put("format", essay.getInt("format"))
                .put("comp_content", essay.getString("content"))
                .put("pic", essay.getJSONArray("pics"))
                .put("teac_id", review == null ? 0 : review.getInt("teac_id"))
                .put("teac_pic", ProfileApi.avatar(teacher))
                .put("teac_name", ProfileApi.name(teacher))
                .put("corr_time", review == null ? "" : review.getString("time"))
                .put("corr_scole", review == null ? "" : review.getString("score"))
                .put("corr_comm", review == null ? "" : review.getString("comment"))
                .put("isCorr", review == null ? "0" : "1")
                .put("inCorr", invited ? 1 : 0)
                .put("count_like", store.where("likes", "comp_id", id).size())
                .put("isLike", store.findBy("likes", "comp_id", id, "user_id", viewerId) == null ? 0 : 1)
                .put("count_comm", store.where("comments", "comp_id", id).size())
                .put("selected", false);
    }

    /** Removes an essay with its likes, comments, recommendations, review and messages; a teacher
     * still invited to review it is told. */
    static void delete(Store store, int id) throws Exception {
        JSONObject essay = store.get("essays", id);
        // Deleting an essay that does not exist does nothing.
        if (essay == null) {
            return;
        }
        store.delete("todos", "comp_id", id);
        // Pending invitations are read and their teachers notified before the loop below removes
        // the invitations; in the other order there would be nothing left to notify from.
        for (JSONObject invitation : store.where("invitations", "comp_id", id)) {
            if (invitation.getString("status").equals("0")) {
                MessageApi.notify(store, invitation.getInt("teac_id"), "corr", "comp_expetion", essay,
                        "作文《" + essay.getString("title") + "》在邀请期间被删除");
            }
        }
        // The dependent tables are cleared before the essay itself, so no like, comment or review
        // outlives it.
        for (String table : new String[]{"likes", "comments", "recomms", "reviews", "refusals", "invitations"}) {
            store.delete(table, "comp_id", id);
        }
        store.delete("essays", "id", id);
    }

    static String gradeName(String code) throws Exception {
        // The first call reads grades.json; later calls reuse the parsed map.
        if (gradeNames == null) {
            gradeNames = new JSONObject(StubServer.data("grades.json"));
        }
        // A code missing from the map is returned unchanged, so "x" gives "x".
        return gradeNames.optString(code, code);
    }

    static String escape(String text) {
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again: "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
