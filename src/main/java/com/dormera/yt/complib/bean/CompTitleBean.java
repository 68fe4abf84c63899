/*
 * Holds a composition offered for selection, parsed from a server JSON object by parseJson, with
 * its title, author, content, format, comment text and a selected flag. Getters cover only the
 * comment, title, format and id; the other values, selected included, are reachable only through
 * toString. Pictures are parsed only when format is 2 and the list is null otherwise.
 */
package com.dormera.yt.complib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;

public class CompTitleBean implements Serializable {
    private int compId;
    private String userPic;
    private String authorName;
    private String authorGrade;
    private String compTitle;
    private String compTime;
    private int format;
    private String compContent;
    private String corrComment;   //点评的内容
    private List<CompTitlePic> pics;
    /**
     * Read from the JSON with getBoolean; there is no getter or setter for it.
     */
    private boolean selected;    //是否是被选中的作文

    @Override
    public String toString() {
        return "CompTitleBean{" +
                "user_pic='" + userPic + '\'' +
                ", author_name='" + authorName + '\'' +
                ", author_grade='" + authorGrade + '\'' +
                ", comp_title='" + compTitle + '\'' +
                ", comp_time='" + compTime + '\'' +
                ", format=" + format +
                ", comp_content='" + compContent + '\'' +
                ", corr_comm='" + corrComment + '\'' +
                ", pic=" + pics +
                ", comp_id=" + compId +
                ", selected=" + selected +
                '}';
    }

    public String getCorrComment() {
        return corrComment;
    }

    public String getCompTitle() {
        return compTitle;
    }

    public int getFormat() {
        return format;
    }

    public int getCompId() {
        return compId;
    }

    /**
     * A null wrapper changes nothing; otherwise every field is overwritten.
     */
    public void parseJson(JsonObjectWrapper wrapper) {
        if (wrapper != null) {
            compId = wrapper.getInt("comp_id");
            userPic = wrapper.getString("user_pic");
            authorName = wrapper.getString("author_name");
            corrComment = wrapper.getString("corr_comm");
            authorGrade = wrapper.getString("author_grade");
            compTitle = wrapper.getString("comp_title");
            compTime =wrapper.getString("comp_time");
            format = wrapper.getInt("format");
            selected = wrapper.getBoolean("selected");
            compContent = wrapper.getString("comp_content");
            JsonListWrapper resArray = wrapper.getArray("pic");
            // Replaced by null below unless format is 2, so an empty list means format 2 with no
            // parsable pictures.
            pics = new ArrayList<>();
            if(format ==2){  //只有format为2时解析图片列表
                for(int i=0;i<resArray.size();i++){
                    // A bad picture element is skipped and the rest are still parsed.
                    try{
                        JSONObject resourceJSonObj = resArray.getJsonObject(i);
                        int order = resourceJSonObj.getInt("order");
                        String pic = resourceJSonObj.getString("comp_pic");
                        CompTitlePic compTitlePic = new CompTitlePic(order,pic);
                        pics.add(compTitlePic);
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
     * Order and picture string of one picture; it has no getters.
     */
    public static class CompTitlePic implements Serializable{
        private int order;
        private String compPic;

        @Override
        public String toString() {
            return "Pic{" +
                    "order=" + order +
                    ", comp_pic='" + compPic + '\'' +
                    '}';
        }

        public CompTitlePic() {
        }

        public CompTitlePic(int order, String compPic) {
            this.order = order;
            this.compPic = compPic;
        }
    }
}
