/*
 * Turns server JSON answers into a composition-details bean and a user-profile bean. Both methods
 * read every field from the answer's info object through the JSON wrappers and first collect any
 * nested array into a new list. They then pass everything positionally to the bean's constructor.
 */
package com.dormera.yt.common;

import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.complib.bean.CompDetailsBean;
import com.dormera.yt.mine.model.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds beans from server answers whose fields sit in the "info" object. A missing field gives
 * "" or 0, so the beans never hold null strings.
 */
public class CompLibParser {

    /**
     * Reads one composition with its correction, under the same keys as the composition list.
     * The pictures are read only for format 2; for any other format getPics() is null.
     */
    public static CompDetailsBean parseCompDetails(JSONObject response) {
        JsonObjectWrapper info = new JsonObjectWrapper(response.optJSONObject("info"));
        List<CompDetailsBean.CompDetailsPic> pics = null;
        // Pictures are kept in array order; their order field is stored but not used for sorting.
        // For example, format 1 gives a null pics, and format 2 with an empty pic array gives an
        // empty list.
        if (info.getInt("format") == 2) {
            pics = new ArrayList<>();
            JsonListWrapper picArray = info.getArray("pic");
            for (int i = 0; i < picArray.size(); i++) {
                JsonObjectWrapper pic = picArray.getObject(i);
                pics.add(new CompDetailsBean.CompDetailsPic(pic.getInt("order"), pic.getString("comp_pic")));
            }
        }
        // The arguments are positional and many are Strings, so the key order here must follow the
        // CompDetailsBean constructor exactly. A swapped pair still compiles and puts values in
        // the wrong fields.
        return new CompDetailsBean(info.getInt("isCorr"), info.getString("teac_id"), info.getString("user_pic"),
                info.getInt("author_id"), info.getString("author_name"), info.getString("comp_title"),
                info.getString("comp_content"), pics, info.getInt("format"), info.getString("teac_pic"),
                info.getString("corr_time"), info.getString("corr_comm"), info.getString("corr_scole"),
                info.getString("teac_name"), info.getInt("isLike"), info.getString("comp_time"),
                info.getString("author_grade"));
    }

    /**
     * Reads a profile under the keys listed in UserInfo; externInfo is a list of class entries
     * with upper-case keys.
     */
    public static UserInfo parseUserInfo(JSONObject response) {
        JsonObjectWrapper info = new JsonObjectWrapper(response.optJSONObject("info"));
        // Always a new list, so the bean gets an empty list rather than null when there are no
        // class entries.
        List<UserInfo.ExternInfo> externInfo = new ArrayList<>();
        JsonListWrapper externArray = info.getArray("externInfo");
        for (int i = 0; i < externArray.size(); i++) {
            JsonObjectWrapper extern = externArray.getObject(i);
            externInfo.add(new UserInfo.ExternInfo(extern.getString("GRADE_NAME"), extern.getString("CLASS_NAME"),
                    extern.getString("SCHOOL_NAME"), extern.getString("SCHOOL_ID"), extern.getString("GRADE_ID"),
                    extern.getString("PORTRAIT_URL"), extern.getString("CLASS_ID")));
        }
        // The same positional rule applies: these thirteen values must match UserInfo's
        // constructor order, with externInfo seventh.
        return new UserInfo(info.getString("userId"), info.getString("showName"), info.getString("imgPath"),
                info.getString("sex"), info.getString("school"), info.getString("grade"), externInfo,
                info.getString("userEmail"), info.getString("province"), info.getString("city"),
                info.getString("region"), info.getString("remark"), info.getString("registType"));
    }
}
