/*
 * Holds one composition entry from a list response, filled field by field by parseJson from a JSON
 * wrapper. Its picture list is built only when format is 2; for any other format getPics returns
 * null. selected is a client-side mark that is not read from JSON and is reset to false on each
 * parse. Pic is Serializable too, so an Article with pictures can be serialized as a whole.
 */
package com.dormera.yt.mine.model;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Serializable {

    private String userPic;
    private String authorName;//用户姓名
    private String authorGrade;
    private String compTitle;//作文名字
    private String compTime;//创建时间
    private int format;//当format=1为文字，2为图片文字
    private String compContent;//作文题目
    private List<Pic> pics;//作文纯图片，格式为{"comp_pic":"图片地址","order":"排序"}
    private int compId;//作文ID

    @Override
    public String toString() {
        return "Article{" +
                "user_pic='" + userPic + '\'' +
                ", author_name='" + authorName + '\'' +
                ", author_grade='" + authorGrade + '\'' +
                ", comp_title='" + compTitle + '\'' +
                ", comp_time='" + compTime + '\'' +
                ", format=" + format +
                ", comp_content='" + compContent + '\'' +
                ", pic=" + pics +
                ", comp_id=" + compId +
                ", corr_scole='" + corrScore + '\'' +
                ", inCorr=" + inCorr +
                ", isCorr='" + isCorr + '\'' +
                ", selected=" + selected +
                ", scoreLevel='" + scoreLevel + '\'' +
                '}';
    }

    /**
     * Read from the "corr_scole" key, the same key that parseJson also stores in scoreLevel.
     */
    private String corrScore;
    private int inCorr;
    private String isCorr;

    public int getInCorr() {
        return inCorr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Changed only through setSelected and by parseJson, which clears it.
     */
    private boolean selected;

    public String getCorrScore() {
        return corrScore;
    }

    public String getIsCorr() {
        return isCorr;
    }

    /**
     * 得分等级
     */
    private String scoreLevel;


    public String getUserPic() {
        return userPic;
    }

    public String getAuthorName() {
        return authorName;
    }


    public String getCompTitle() {
        return compTitle;
    }

    public String getCompTime() {
        return compTime;
    }

    /**
     * format=1为文字，2为图片文字
     */
    public int getFormat() {
        return format;
    }

    public String getCompContent() {
        return compContent;
    }

    public List<Pic> getPics() {
        return pics;
    }

    public String getAuthorGrade() {
        return authorGrade;
    }

    public int getCompId() {
        return compId;
    }

    /**
     * 用于转换json数据
     */
    public void parseJson(JsonObjectWrapper jo) {
        // A null wrapper leaves every field as it was, so a reused object keeps its previous
        // values.
        if (jo != null) {

            compId = jo.getInt("comp_id");
            inCorr = jo.getInt("inCorr");
            userPic = jo.getString("user_pic");
            isCorr = jo.getString("isCorr");
            corrScore = jo.getString("corr_scole");
            authorName = jo.getString("author_name");
            authorGrade = jo.getString("author_grade");
            compTitle = jo.getString("comp_title");
            compTime = jo.getString("comp_time");
            format = jo.getInt("format");
            compContent = jo.getString("comp_content");
            scoreLevel = jo.getString("corr_scole");
            selected = false;
            JsonListWrapper ja;
            ja = jo.getArray("pic");
            // A fresh list is created on every parse, so pictures from an earlier parse are not
            // carried over.
            pics = new ArrayList<Pic>();
            //format=1为文字，2为图片文字
            if (format == 2) {
                // Pictures are kept in array order; the "order" value is stored in each Pic, but
                // nothing here sorts by it.
                for (int i = 0; i < ja.size(); i++) {
                    JSONObject temp = null;
                    try {
                        temp = ja.getJsonObject(i);
                        int order = temp.getInt("order");
                        String compPic = temp.getString("comp_pic");
                        Pic pic = new Pic(order, compPic);
                        pics.add(pic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // Non-image formats end with null rather than an empty list, so callers of getPics
                // must handle null.
                pics = null;
            }
        }
    }



    /*
    *作文中的纯图片*/
    static public class Pic implements Serializable {
        private int order;
        private String picUrl;

        /**
         * The no-argument constructor leaves order at 0 and picUrl null.
         */
        public Pic() {
        }

        public Pic(int order, String pic) {
            this.order = order;
            this.picUrl = pic;
        }

        public String getPicUrl() {
            return picUrl;
        }

        @Override
        public String toString() {
            return "Pic{" +
                    "order=" + order +
                    ", comp_pic='" + picUrl + '\'' +
                    '}';
        }
    }
}
