/*
 * Holds one teacher who can be invited: parseFrom copies five string fields from a JSON row, and
 * setSelected records the user's pick.
 */
package com.dormera.yt.upload.model;

import com.dormera.yt.base.net.JsonObjectWrapper;

/**
 * One teacher row of the invite list. The selected flag is kept on the client only; parseFrom
 * fills the rest from the row's JSON object.
 */
public class InviteTeacher {
	private String id;
	private String name;
	private String school;
	private String avatarUrl;
	private String commentCount;
	/**
	 * False for a new row. parseFrom never changes it, so parsing a row again keeps the user's
	 * choice.
	 */
	private boolean selected;
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getSchool() {
		return school;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * A null object leaves every field as it was; otherwise each field is overwritten from its
	 * JSON key. The selected flag is left as it was.
	 */
	public void parseFrom(JsonObjectWrapper obj) {
		if (obj == null)
			return;
		
		id = obj.getString("id");
		name = obj.getString("name");
		school = obj.getString("school");
		// The avatar comes from the process_url key.
		avatarUrl = obj.getString("process_url");
		// Kept as the string that was sent, not parsed to a number.
		commentCount = obj.getString("count_comm");
	}
	
}
