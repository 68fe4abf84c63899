/*
 * Holds one comment on a composition together with its replies, filled from a server JSON object
 * by parseJson. Top-level values are read through JsonObjectWrapper, while each element of the
 * "reply" array is read with plain org.json getters and copied into a CompCommentReply. Neither
 * class has setters, so values change only by calling parseJson again, which replaces the reply
 * list rather than appending to it.
 */
package com.dormera.yt.complib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;

public class CompCommentBean implements Serializable{
    private String userType;
    private String registerType;
    private String name;
    private int id;
    private int creatorId;
    private String content;
    private String createTime;
    private String processUrl;
    /**
     * Null until parseJson runs with a non-null wrapper.
     */
    private List<CompCommentReply> replies;

    @Override
    public String toString() {
        // Labels use the JSON key names rather than the field names, and the replies list prints
        // each reply through its own toString.
        return "CompCommentBean{" +
                "user_type='" + userType + '\'' +
                ", register_type='" + registerType + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", creator_id=" + creatorId +
                ", content='" + content + '\'' +
                ", create_time='" + createTime + '\'' +
                ", process_url='" + processUrl + '\'' +
                ", reply=" + replies +
                '}';
    }

    public String getUserType() {
        return userType;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getContent() {
        return content;
    }

    public String getProcessUrl() {
        return processUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<CompCommentReply> getReplies() {
        return replies;
    }

    /**
     * A null wrapper leaves every field as it was.
     */
    public void parseJson(JsonObjectWrapper wrapper) {
        if (wrapper != null) {
            userType = wrapper.getString("user_type");
            registerType = wrapper.getString("register_type");
            name = wrapper.getString("name");
            id = wrapper.getInt("id");
            creatorId = wrapper.getInt("creator_id");
            content = wrapper.getString("content");
            createTime = wrapper.getString("create_time");
            processUrl = wrapper.getString("process_url");
            JsonListWrapper resArray = wrapper.getArray("reply");

            // A fresh list on each call, so parsing twice does not duplicate replies.
            replies = new ArrayList<>();
            for(int i=0;i<resArray.size();i++){
                // org.json getters throw JSONException when a key is missing or has the wrong
                // type; the catch drops only that reply and the loop goes on, e.g. three replies
                // where the second lacks "say_to" leave a list of two.
                try {
                    JSONObject replyJSonObj = resArray.getJsonObject(i);
                    String replyUserType = replyJSonObj.getString("user_type");
                    String replyRegisterType = replyJSonObj.getString("register_type");
                    String replyName = replyJSonObj.getString("name");
                    // Replies carry "rname" as well as "name"; the top-level comment has no such
                    // field.
                    String replyRealName = replyJSonObj.getString("rname");
                    int replyId = replyJSonObj.getInt("id");
                    int replyCreatorId = replyJSonObj.getInt("creator_id");

                    String replyContent = replyJSonObj.getString("content");
                    String replyCreateTime = replyJSonObj.getString("create_time");
                    String replyProcessUrl = replyJSonObj.getString("process_url");
                    // reply_obj_id is kept as a string even though the ids above are ints.
                    String replyObjId = replyJSonObj.getString("reply_obj_id");
                    int replySayto =replyJSonObj.getInt("say_to");

                    // Arguments follow the constructor's order, which starts with sayTo and
                    // differs from the field order; several Strings sit side by side, so a swap
                    // would compile unnoticed.
                    CompCommentReply rep = new CompCommentReply(replySayto,replyObjId,replyCreateTime,replyCreatorId,replyName,replyUserType
                        ,replyRegisterType,replyId,replyRealName,replyContent,replyProcessUrl);

                    replies.add(rep);
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One reply under a comment, set once through the constructor and read through getters, except
     * registerType and replyObjId, which appear only in toString.
     */
    public static class CompCommentReply implements Serializable {
        private String userType;
        private String registerType;
        private String name;
        private String realName;
        private int id;
        private int creatorId;
        private String content;
        private String createTime;
        private String processUrl;
        private String replyObjId;
        private int sayTo;

        public CompCommentReply(int sayTo,String replyObjId,String createTime,int creatorId,String name,String userType,String registerType,int id,String realName,String content,String processUrl){
            this.sayTo = sayTo;
            this.replyObjId = replyObjId;
            this.createTime = createTime;
            this.creatorId = creatorId;
            this.name = name;
            this.userType = userType;
            this.registerType = registerType;
            this.id = id;
            this.realName = realName;
            this.content = content;
            this.processUrl = processUrl;
        }

        /**
         * Leaves every field null or 0.
         */
        public CompCommentReply(){

        }

        public int getSayTo() {
            return sayTo;
        }

        public String getProcessUrl() {
            return processUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getContent() {
            return content;
        }

        public int getCreatorId() {
            return creatorId;
        }

        public String getRealName() {
            return realName;
        }

        public int getId() {
            return id;
        }

        public String getUserType() {
            return userType;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Reply{" +
                    "user_type='" + userType + '\'' +
                    ", register_type='" + registerType + '\'' +
                    ", name='" + name + '\'' +
                    ", rname='" + realName + '\'' +
                    ", id=" + id +
                    ", creator_id=" + creatorId +
                    ", content='" + content + '\'' +
                    ", create_time='" + createTime + '\'' +
                    ", process_url='" + processUrl + '\'' +
                    ", reply_obj_id='" + replyObjId + '\'' +
                    ", say_to=" + sayTo +
                    '}';
        }
    }
}
