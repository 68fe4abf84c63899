/*
 * Holds one comment-library entry read from a JSON object. Getters serve display, and the only
 * setters are for the like flag and like count, which the list fragments change after a like or
 * unlike. parseFrom copies each scalar field by key and builds the picture list only when format
 * is 2; for any other format pics is left null. Pic carries one picture's order and image string.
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
 * 点评库条目
 */
public class CompLibBean implements Serializable {

	// 以下为响应返回的JSON数据解析
	private int compId;
	private int authorId;
	private String userPic;
	private String authorName;
	private String authorGrade;
	private String compTitle;
	private String compTime;
	/**
	 * parseFrom keeps pictures only when this is 2.
	 */
	private int format;
	private String compContent;
	private List<Pic> pics;//图片列表
	private String inCorr;
	private int countLike; // 点评的点赞数
	/**
	 * toggleLike treats 1 as liked and any other value as not liked.
	 */
	private int isLike; // 本用户是否点赞
	private int countComm; // 回复点评的条数

	@Override
	public String toString() {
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
	 * Null unless format was 2; with format 2 it can be empty, or shorter than the JSON array when
	 * elements fail to parse.
	 */
	public List<Pic> getPics(){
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
		if (null != json) {
			compId = json.getInt("comp_id");
			authorId = json.getInt("author_id");
			userPic=json.getString("user_pic");
			authorName=json.getString("author_name");
			authorGrade=json.getString("author_grade");
			compTitle= json.getString("comp_title");
			compTime = json.getString("comp_time");
			format  =  json.getInt("format");
			compContent= json.getString("comp_content");

			JsonListWrapper picArray = json.getArray("pic");
			inCorr = json.getString("inCorr");
			countLike = json.getInt("count_like");
			isLike = json.getInt("isLike");
			countComm = json.getInt("count_comm");
			// A fresh list on every parse, so parsing the same bean again never appends to earlier
			// pictures.
			pics = new ArrayList<>();

			// For example, format 1 yields pics null, while format 2 with three well-formed
			// elements yields three Pic objects in array order.
			if (format==2){
				for (int i= 0; i < picArray.size(); i++){
					try {
						JSONObject jsonPic = picArray.getJsonObject(i);
						int order = jsonPic.getInt("order");
						String compPic = jsonPic.getString("comp_pic");
						Pic pic = new CompLibBean.Pic(order,compPic);

						pics.add(pic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else{
				pics = null;
			}

			/* 测试输出 */
			LogUtils.debug("TAG--",this.toString());
		}
	}

	/**
	 * Pictures stay in array order; order is stored but has no getter, and nothing here sorts by
	 * it.
	 */
	public static class Pic implements Serializable{
		private int order;
		private String compPic;

		public String getCompPic() {
			return compPic;
		}

		public Pic(){

		}

		public Pic(int order, String compPic){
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
