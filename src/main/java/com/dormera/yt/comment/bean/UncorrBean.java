/*
 * Holds one entry from a teacher's list that has not yet been commented on. It is parsed from a
 * JSON object with the same keys and rules as CompLibBean but has its own nested picture type,
 * UncorrPic. parseFrom fills every field from one JSON object and keeps pictures only for format
 * 2; otherwise getPics returns null. After parsing, the fragment changes only the like flag and
 * like count, through the two setters.
 */
package com.dormera.yt.comment.bean;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师发起点评列表 未点评条目
 */
public class UncorrBean implements Serializable {

    // 以下为响应返回的JSON数据解析
    private int compId;
    private int authorId;
    private String userPic;
    private String authorName;
    private String authorGrade;
    private String compTitle;
    private String compTime;
    /**
     * Only the value 2 makes parseFrom keep a picture list.
     */
    private int format;
    private String compContent;
    private List<UncorrPic> pics;//图片列表
    private String inCorr;
    private int countLike; // 点评的点赞数
    /**
     * toggleLike in UncorrectedFragment reads 1 as liked and anything else as not liked, flipping
     * it to 0 or 1.
     */
    private int isLike; // 本用户是否点赞
    private int countComm; // 回复点评的条数

    @Override
    public String toString() {
        // Used by the debug log at the end of parseFrom; the labels follow the JSON key names.
        return "CompLibBean{" +
                "comp_id=" + compId +
                ", author_id=" + authorId +
                ", user_pic='" + userPic + '\'' +
                ", author_name='" + authorName + '\'' +
                ", author_grade='" + authorGrade + '\'' +
                ", comp_title='" + compTitle + '\'' +
                ", comp_time='" + compTime + '\'' +
                ", format=" + format +
                ", comp_content='" + compContent + '\'' +
                ", pic=" + pics +
                ", inCorr='" + inCorr + '\'' +
                ", count_like=" + countLike +
                ", isLike=" + isLike +
                ", count_comm=" + countComm +
                '}';
    }

    public int getCountLike() {
        return countLike;
    }

    /**
     * One of the two setters; UncorrectedFragment calls it from toggleLike and updatePraise to
     * mirror a like without refetching.
     */
    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getAuthorId() {
        return authorId;
    }

    public int getCompId() {
        return compId;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorGrade() {
        return authorGrade;
    }

    public String getCompTitle() {
        return compTitle;
    }

    public String getCompTime() {
        return compTime;
    }

    public int getFormat() {
        return format;
    }


    public int getIsLike() {
        return isLike;
    }

    public int getCountComm() {
        return countComm;
    }

    /**
     * Null for any format but 2; for format 2 it may be empty when every element failed.
     */
    public List<UncorrPic> getPics() {
        return pics;
    }

    public void setCountLike(int countLike) {
        this.countLike = countLike;
    }

    public String getCompContent() {
        return compContent;
    }

    /**
     * 从JSON条目解析字段，format 为 2 时解析图片列表
     *
     * @param json 条目对象
     */
    public void parseFrom(JsonObjectWrapper json) {
        // A null json leaves every field at its previous value, which is zero or null on a new
        // bean.
        if (null != json) {
            compId = json.getInt("comp_id");
            authorId = json.getInt("author_id");
            userPic = json.getString("user_pic");
            authorName = json.getString("author_name");
            authorGrade = json.getString("author_grade");
            compTitle = json.getString("comp_title");
            compTime = json.getString("comp_time");
            format = json.getInt("format");
            compContent = json.getString("comp_content");

            JsonListWrapper picArray = json.getArray("pic");
            inCorr = json.getString("inCorr");
            countLike = json.getInt("count_like");
            isLike = json.getInt("isLike");
            countComm = json.getInt("count_comm");
            // Replaced on each parse, so a second parse starts from no pictures rather than adding
            // to the old ones.
            pics = new ArrayList<>();

            if (format == 2) {
                // Each element gives one UncorrPic from its order and comp_pic keys; for example,
                // an array of two valid objects yields a list of size 2.
                for (int i = 0; i < picArray.size(); i++) {
                    try {
                        JSONObject jsonPic = picArray.getJsonObject(i);
                        int order = jsonPic.getInt("order");
                        String compPic = jsonPic.getString("comp_pic");
                        UncorrPic pic = new UncorrBean.UncorrPic(order, compPic);

                        pics.add(pic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                pics = null;
            }

			/* 测试输出 */
            LogUtils.debug("TAG--", this.toString());
        }
    }

    public static class UncorrPic implements Serializable {
        private int order;
        private String compPic;

        public String getCompPic() {
            return compPic;
        }

        /**
         * Leaves order at 0 and compPic null.
         */
        public UncorrPic() {

        }

        public UncorrPic(int order, String compPic) {
            this.order = order;
            this.compPic = compPic;
        }

        @Override
        public String toString() {
            return "Pic{" +
                    "order=" + order +
                    ", comp_pic='" + compPic + '\'' +
                    '}';
        }
    }

}
