/*
 * Plain holder for one composition's details and its teacher correction, filled either through the
 * long constructor or through setters; it does no JSON parsing itself. Pictures sit in a list of
 * CompDetailsPic, each holding an order number and a picture string. toString labels the values
 * with the server's key names rather than the field names.
 */
package com.dormera.yt.complib.bean;

import java.io.Serializable;
import java.util.List;

public class CompDetailsBean implements Serializable {
    private String userPic;
    private int authorId;
    /**
     * A String here, unlike the int teacher id in CompLibBean.
     */
    private String teacherId;
    private String authorName;
    private String authorGrade;
    private String compTitle;
    private String compTime;
    private String compContent;
    private List<CompDetailsPic> pics;
    private int liked;
    private int format;
    private String teacherPic;
    private String teacherName;
    private String corrTime;
    private String corrComment;
    /**
     * The score is kept as text, not as a number.
     */
    private String corrScore;
    private int corrected;

    /**
     * Parameters run in a different order from the fields: isCorr and teac_id come first,
     * comp_time and grade last. Most are Strings, so passing two of them in the wrong order
     * compiles without complaint, and callers must match positions exactly.
     */
    public CompDetailsBean(int isCorr,String teac_id,String user_pic, int author_id, String author_name, String comp_title,
                           String comp_content,List<CompDetailsPic> pic, int format, String teac_pic, String corr_time,
                           String corr_comment, String corr_score, String teac_name, int isLike, String comp_time,
                           String grade) {
        this.corrected = isCorr;
        this.teacherId = teac_id;
        this.userPic = user_pic;
        this.authorId = author_id;
        this.authorName = author_name;
        this.compTitle = comp_title;
        this.compContent = comp_content;
        // Stored by reference, so later changes to the caller's list show up through getPics.
        this.pics = pic;
        this.format = format;
        this.teacherPic = teac_pic;
        this.corrTime = corr_time;
        this.corrComment = corr_comment;
        this.corrScore = corr_score;
        this.teacherName = teac_name;
        this.liked = isLike;
        this.compTime = comp_time;
        this.authorGrade = grade;
    }

    /**
     * Leaves the strings and the list null and the ints 0 until setters fill them.
     */
    public CompDetailsBean(){

    }

    @Override
    public String toString() {
        return "CompDetailsBean{" +
                "user_pic='" + userPic + '\'' +
                ", author_id=" + authorId +
                ", teac_id=" + teacherId +
                ", author_name='" + authorName + '\'' +
                ", author_grade='" + authorGrade + '\'' +
                ", comp_title='" + compTitle + '\'' +
                ", comp_time='" + compTime + '\'' +
                ", comp_content='" + compContent + '\'' +
                ", pic=" + pics +
                ", isLike=" + liked +
                ", format=" + format +
                ", teac_pic='" + teacherPic + '\'' +
                ", teac_name='" + teacherName + '\'' +
                ", corr_time='" + corrTime + '\'' +
                ", corr_comm='" + corrComment + '\'' +
                ", corr_scole='" + corrScore + '\'' +
                ", isCorr=" + corrected +
                '}';
    }

    public void setCorrected(int isCorr){
        this.corrected = isCorr;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teac_id) {
        this.teacherId = teac_id;
    }

    public void setAuthorName(String author_name) {
        this.authorName = author_name;
    }

    public void setAuthorGrade(String author_grade) {
        this.authorGrade = author_grade;
    }

    /**
     * Like the constructor, keeps the given list itself rather than a copy.
     */
    public void setPics(List<CompDetailsPic> mulCompPics) {
        this.pics = mulCompPics;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setTeacherPic(String teac_pic) {
        this.teacherPic = teac_pic;
    }

    public void setTeacherName(String teac_name) {
        this.teacherName = teac_name;
    }

    public void setCorrComment(String corr_comment) {
        this.corrComment = corr_comment;
    }

    public void setCorrScore(String corr_score) {
        this.corrScore = corr_score;
    }

    public void setCorrTime(String corr_time) {
        this.corrTime = corr_time;
    }

    public void setLiked(int isLike) {
        this.liked = isLike;
    }

    public void setCompContent(String comp_content) {
        this.compContent = comp_content;
    }

    public void setCompTime(String comp_time) {
        this.compTime = comp_time;
    }

    public void setCompTitle(String comp_title) {
        this.compTitle = comp_title;
    }

    public void setAuthorId(int author_id) {
        this.authorId = author_id;
    }

    public void setUserPic(String user_pic) {
        this.userPic = user_pic;
    }

    public String getUserPic() {

        return userPic;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorGrade() {
        return authorGrade;
    }

    public String getCompTime() {
        return compTime;
    }

    public String getCompContent() {
        return compContent;
    }

    public List<CompDetailsPic> getPics() {
        return pics;
    }

    public int getLiked() {
        return liked;
    }

    public String getTeacherPic() {
        return teacherPic;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getCorrTime() {
        return corrTime;
    }

    public String getCorrComment() {
        return corrComment;
    }

    public String getCorrScore() {
        return corrScore;
    }

    public int getFormat() {
        return format;
    }

    public int getCorrected() {
        return corrected;
    }

    public String getCompTitle() {
        return compTitle;
    }

    /**
     * One picture of a composition; only compPic has a getter, so order is visible only through
     * toString.
     */
    public static class CompDetailsPic implements Serializable{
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

        /**
         * Leaves order 0 and compPic null.
         */
        public CompDetailsPic(){

        }

        public CompDetailsPic(int order, String compPic) {
            this.order = order;
            this.compPic = compPic;
        }
    }
}
