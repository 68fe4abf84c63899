/*
 * Represents one composition entry in a list, parsed from a server JSON object by parseJson:
 * author, title, content, pictures, teacher correction, and like and comment counts. Only the like
 * count, liked flag and comment count have setters, so those are the values that can change after
 * parsing. Pictures are parsed only when format is 2; for any other format the picture list ends
 * up null.
 */
package com.dormera.yt.complib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;

public class CompLibBean implements Serializable{
    private int compId;  //作文ID
    private String userPic;    //作者头像
    private int authorId;
    private String authorName;  //作者姓名
    private String authorGrade; //作者年级
    private String compTitle;   //作文标题
    private String compTime;
    private int format;
    private String compContent;
    private List<CompLibPic> pics;
    /**
     * An int here, while CompDetailsBean keeps the teacher id as a String.
     */
    private int teacherId;
    private String teacherPic; //批改老师的头像
    private String teacherName; //批改老师的姓名
    private String corrTime; //批改的时间
    /**
     * Held as text and read from the key "corr_scole".
     */
    private String corrScore;    //作文的分数
    private String corrComment;  //老师留言
    /**
     * Both correction flags are kept as strings exactly as the server sends them; inCorrection has
     * no getter and shows only in toString.
     */
    private String isCorrected;   //是否已经批改
    private String inCorrection;
    private int likeCount;
    /**
     * Exposed through getLiked and setLiked despite the field name.
     */
    private int isLiked;
    private int commentCount;

    @Override
    public String toString() {
        return "CompLibBean{" +
                "comp_id=" + compId +
                ", author_id=" + authorId +
                ", teac_id=" + teacherId +
                ", user_pic='" + userPic + '\'' +
                ", author_name='" + authorName + '\'' +
                ", author_grade='" + authorGrade + '\'' +
                ", comp_title='" + compTitle + '\'' +
                ", comp_time='" + compTime + '\'' +
                ", format=" + format +
                ", comp_content='" + compContent + '\'' +
                ", pic=" + pics +
                ", teac_pic='" + teacherPic + '\'' +
                ", teac_name='" + teacherName + '\'' +
                ", corr_time='" + corrTime + '\'' +
                ", corr_scole='" + corrScore + '\'' +
                ", corr_comm='" + corrComment + '\'' +
                ", isCorr='" + isCorrected + '\'' +
                ", inCorr='" + inCorrection + '\'' +
                ", count_like=" + likeCount +
                ", isLike=" + isLiked +
                ", count_comm=" + commentCount +
                '}';
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getAuthorId() {
        return authorId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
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

    public String getTeacherPic() {
        return teacherPic;
    }

    public String getCorrTime() {
        return corrTime;
    }

    public String getCorrComment() {
        return corrComment;
    }

    public String getIsCorrected() {
        return isCorrected;
    }

    public int getLiked() {
        return isLiked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCorrScore() {
        return corrScore;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public List<CompLibPic> getPics() {
        return pics;
    }

    public String getCompContent() {
        return compContent;
    }

    /**
     * A null wrapper leaves every field as it was; otherwise each call overwrites all fields,
     * including counts changed earlier through setters.
     */
    public void parseJson(JsonObjectWrapper wrapper) {
        if (wrapper != null) {
            compId= wrapper.getInt("comp_id");
            authorId = wrapper.getInt("author_id");
            teacherId = wrapper.getInt("teac_id");
            userPic = wrapper.getString("user_pic");
            authorName = wrapper.getString("author_name");
            authorGrade = wrapper.getString("author_grade");
            compTitle = wrapper.getString("comp_title");
            compTime = wrapper.getString("comp_time");
            format = wrapper.getInt("format");
            compContent = wrapper.getString("comp_content");
            // The array is fetched before format is known and used only in the format-2 branch.
            JsonListWrapper resArray = wrapper.getArray("pic");
            teacherPic = wrapper.getString("teac_pic");
            teacherName = wrapper.getString("teac_name");
            corrTime = wrapper.getString("corr_time");
            corrScore = wrapper.getString("corr_scole");
            corrComment = wrapper.getString("corr_comm");
            isCorrected = wrapper.getString("isCorr");
            inCorrection = wrapper.getString("inCorr");
            likeCount = wrapper.getInt("count_like");
            isLiked = wrapper.getInt("isLike");
            commentCount = wrapper.getInt("count_comm");

            // This list survives only when format is 2 and is otherwise replaced by null below,
            // e.g. format 1 gives getPics() == null while format 2 with an empty array gives an
            // empty list, so callers must check for null.
            pics = new ArrayList<>();

            if(format ==2){  //只有format为2时解析图片列表
                for(int i=0;i<resArray.size();i++){
                    // A JSONException, such as a missing "order" key, skips only that picture and
                    // the loop continues.
                    try{
                        JSONObject resourceJSonObj = resArray.getJsonObject(i);
                        int order = resourceJSonObj.getInt("order");
                        String pic = resourceJSonObj.getString("comp_pic");
                        CompLibPic compLibPic = new CompLibPic(order,pic);
                        pics.add(compLibPic);
                    }catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                pics = null;
            }
        }
    }
    /**
     * One picture of a list entry, its order and picture string, with only the picture string
     * exposed by a getter.
     */
    public static class CompLibPic implements Serializable{
        private int order;
        private String compPic;

        @Override
        public String toString() {
            return "Pic{" +
                    "order=" + order +
                    ", comp_pic='" + compPic + '\'' +
                    '}';
        }

        public String getCompPic() {
            return compPic;
        }

        public CompLibPic() {
        }

        public CompLibPic(int order, String compPic) {
            this.order = order;
            this.compPic = compPic;
        }
    }
}
